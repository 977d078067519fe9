/*
 * Carries a JavaImageBuffer across Android Parcels. It writes the pixel bytes, then format, width,
 * height and stride, and rebuilds the buffer through its builder on read. Parcel fields have no
 * names, so the Parcel constructor must read them in exactly the order writeToParcel writes them.
 */
package com.zentetor.thermalsdk.androidsdk.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentetor.thermalsdk.image.ImageBuffer;
import com.zentetor.thermalsdk.image.JavaImageBuffer;

public class ParcelableJavaImageBuffer implements Parcelable
{
    private JavaImageBuffer javaImageBuffer;

    public ParcelableJavaImageBuffer(JavaImageBuffer javaImageBuffer)
    {
        this.javaImageBuffer = javaImageBuffer;
    }

    public JavaImageBuffer getJavaImageBuffer()
    {
        return javaImageBuffer;
    }

    ParcelableJavaImageBuffer(Parcel in)
    {
        // The length written first sizes the array so that readByteArray can fill it, since
        // readByteArray expects the array length to match the stored length.
        byte[] pixelBuffer = new byte[in.readInt()];
        in.readByteArray(pixelBuffer);
        // The format travels as its enum ordinal, so reordering ImageBuffer.Format entries changes
        // what a stored value decodes to, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        ImageBuffer.Format format = ImageBuffer.Format.values()[in.readInt()];
        int width = in.readInt();
        int height = in.readInt();
        int stride = in.readInt();
        javaImageBuffer = new JavaImageBuffer.Builder()
                .pixelBuffer(pixelBuffer)
                .format(format)
                .width(width)
                .height(height)
                .stride(stride)
                .build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This explicit length comes before writeByteArray, which stores its own length as well,
        // and the reader consumes both.
        dest.writeInt(javaImageBuffer.pixelBuffer.length);
        dest.writeByteArray(javaImageBuffer.pixelBuffer);
        dest.writeInt(javaImageBuffer.format.ordinal());
        dest.writeInt(javaImageBuffer.width);
        dest.writeInt(javaImageBuffer.height);
        dest.writeInt(javaImageBuffer.stride);
    }

    /**
     * The Android framework uses this to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<ParcelableJavaImageBuffer> CREATOR = new Creator<ParcelableJavaImageBuffer>() {
        @Override
        public ParcelableJavaImageBuffer createFromParcel(Parcel in) {
            return new ParcelableJavaImageBuffer(in);
        }

        @Override
        public ParcelableJavaImageBuffer[] newArray(int size) {
            return new ParcelableJavaImageBuffer[size];
        }
    };
}
