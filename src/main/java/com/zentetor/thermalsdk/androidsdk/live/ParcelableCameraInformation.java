/*
 * Serializes a CameraInformation into an Android Parcel as a fixed sequence of eleven strings and
 * two ints. It rebuilds the object through CameraInformation.Builder when the framework calls
 * CREATOR. The constructor and writeToParcel must list the fields in the same order, because the
 * positions in the stream are the only thing that ties a value to its field.
 */
package com.zentetor.thermalsdk.androidsdk.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentetor.thermalsdk.live.CameraInformation;

public class ParcelableCameraInformation implements Parcelable
{
    private CameraInformation cameraInformation;

    public ParcelableCameraInformation(CameraInformation cameraInformation)
    {
        this.cameraInformation = cameraInformation;
    }

    public CameraInformation getCameraInformation()
    {
        return cameraInformation;
    }

    ParcelableCameraInformation(Parcel in)
    {
        // Each read must sit at the same position as its write in writeToParcel, so swapping two
        // string reads would silently swap their values rather than fail.
        CameraInformation.Builder builder = new CameraInformation.Builder();
        builder.name(in.readString());
        builder.displayName(in.readString());
        builder.description(in.readString());
        builder.serialNumber(in.readString());
        builder.osImageKitName(in.readString());
        builder.swCombinationVersion(in.readString());
        builder.confKitName(in.readString());
        builder.article(in.readString());
        builder.date(in.readString());
        // width and height sit between date and firmwareRevision in the stream, so they must be
        // read with readInt at exactly this point.
        builder.width(in.readInt());
        builder.height(in.readInt());
        builder.firmwareRevision(in.readString());
        builder.hwType(in.readString());

        cameraInformation = builder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There is no null check on cameraInformation here, so it must be set before the object is
        // parceled.
        dest.writeString(cameraInformation.name);
        dest.writeString(cameraInformation.displayName);
        dest.writeString(cameraInformation.description);
        dest.writeString(cameraInformation.serialNumber);
        dest.writeString(cameraInformation.osImageKitName);
        dest.writeString(cameraInformation.swCombinationVersion);
        dest.writeString(cameraInformation.confKitName);
        dest.writeString(cameraInformation.article);
        dest.writeString(cameraInformation.date);
        dest.writeInt(cameraInformation.width);
        dest.writeInt(cameraInformation.height);
        dest.writeString(cameraInformation.firmwareRevision);
        dest.writeString(cameraInformation.hwType);
    }

    /**
     * The framework calls this to recreate instances, so it must stay a public static field named
     * CREATOR.
     */
    public static final Creator<ParcelableCameraInformation> CREATOR = new Creator<ParcelableCameraInformation>() {
        @Override
        public ParcelableCameraInformation createFromParcel(Parcel in) {
            return new ParcelableCameraInformation(in);
        }

        @Override
        public ParcelableCameraInformation[] newArray(int size) {
            return new ParcelableCameraInformation[size];
        }
    };
}
