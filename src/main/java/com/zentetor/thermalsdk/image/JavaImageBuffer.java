package com.zentetor.thermalsdk.image;

import com.zentetor.thermalsdk.utils.Consumer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

/**
 * Contains a buffer that is either 16 or 8 bits per pixel of an image. Different libraries and implementations
 * can choose what type of interpretation they wish to use when operating on this buffer.
 *
 */
public class JavaImageBuffer implements ImageBuffer {
    /**
     * The array is stored as given, not copied; the caller and this object share the same bytes.
     */
    public final byte[] pixelBuffer;
    public final ImageBuffer.Format format;
    public final int height;
    public final int width;
    public final int stride;

    /**
     * Placeholder dimensions of -1, a value Builder.build would reject.
     */
    private JavaImageBuffer() {
        pixelBuffer = null;
        format = null;
        height = -1;
        width = -1;
        stride = -1;
    }

    /**
     * Unlike Builder.build, nothing is checked here. Note the argument order: width before height.
     */
    JavaImageBuffer(byte[] pixelBuffer, ImageBuffer.Format format, int width, int height, int stride) {
        this.pixelBuffer = pixelBuffer;
        this.format = format;
        this.width = width;
        this.height = height;
        this.stride = stride;
    }

    /**
     * @return the Format of the buffer.
     */
    @Override
    public Format getFormat() {
        return format;
    }

    /**
     * @return the byte array in the order pixel by pixel
     */
    @Override
    public byte[] getPixelBuffer() {
        // Returns the stored array itself; writing to it changes this buffer and its equals and
        // hashCode.
        return pixelBuffer;
    }

    /**
     * @return the height of the image in pixels
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * @return the width of the image in pixels
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * @return the UInt8 stride; Note that that width of each line to be aligned for 16 byte
     */
    @Override
    public int getStride() {
        // Stride is in bytes, with each row padded to a 16-byte boundary per the doc: a 10-pixel
        // 16-bit row is 20 bytes and gets a stride of 32.
        return stride;
    }

    @Override
    public void with(Consumer<ByteBuffer> consumer) {
        // ByteBuffer.wrap shares the array, so writes through the buffer change pixelBuffer; its
        // byte order starts as big-endian.
        consumer.accept(ByteBuffer.wrap(pixelBuffer));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JavaImageBuffer that = (JavaImageBuffer) o;
        // Arrays.equals compares contents, so two buffers with equal bytes in different arrays are
        // equal.
        return height == that.height &&
                width == that.width &&
                stride == that.stride &&
                Arrays.equals(pixelBuffer, that.pixelBuffer) &&
                format == that.format;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(height, width, stride, format);
        // The array is hashed by content here because Objects.hash would use the array's identity
        // hash and disagree with equals.
        result = 31 * result + Arrays.hashCode(pixelBuffer);
        return result;
    }

    @Override
    public String toString() {
        return "JavaImageBuffer{" +
                "format=" + format +
                ", pixelBufferLength=" + pixelBuffer.length +
                ", height=" + height +
                ", width=" + width +
                ", stride=" + stride +
                '}';
    }

    /**
     * Unset int fields stay 0 and pass validation, so only format and pixelBuffer must be given.
     */
    public static class Builder {
        private byte[] pixelBuffer;
        private ImageBuffer.Format format;
        private int width;
        private int height;
        private int stride;

        /**
         * The format that the underlying buffer is in
         *
         * @param format Picks between UInt16 and UInt8 implementation
         * @return this builder
         */
        public Builder format(ImageBuffer.Format format) {
            this.format = format;
            return this;
        }

        /**
         * The byte array that can be interpreted according to the {@link Format} passed
         * to this builder.
         * This array must represent a 16 or 8 bit grey scale image data in the order pixel by pixel.
         *
         * @param pixelBuffer image data used for the format
         * @return this builder
         */
        public Builder pixelBuffer(byte[] pixelBuffer) {
            this.pixelBuffer = pixelBuffer;
            return this;
        }

        /**
         * The width of the image
         *
         * @param width pixel width of the image
         * @return this builder
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * The height of the image
         *
         * @param height pixel height of the image
         * @return this builder
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * The stride of the image
         *
         * @param stride UInt8 stride; Note that that width of each line to be aligned for 16 byte
         * @return this builder
         */
        public Builder stride(int stride) {
            this.stride = stride;
            return this;
        }

        /**
         * @return the built {@link JavaImageBuffer} instance
         * @throws IllegalStateException if pixelBuffer is null or format is null
         * @throws IllegalArgumentException if width, height or stride is negative
         */
        public JavaImageBuffer build() {
            // Null checks run first, so a missing format is reported with IllegalStateException
            // before any negative size raises IllegalArgumentException.
            throwIfNull("format", format);
            throwIfNull("pixelBuffer", pixelBuffer);
            throwIfNegative("width", width);
            throwIfNegative("height", height);
            throwIfNegative("stride", stride);
            return new JavaImageBuffer(pixelBuffer, format, width, height, stride);
        }

        private static void throwIfNull(String fieldToValidate, Object fieldToCompare) {
            if (fieldToCompare == null) {
                throw new IllegalStateException(fieldToValidate + " object is not allowed to be null");
            }
        }

        private static void throwIfNegative(String fieldToValidate, int fieldToCompare) {
            if (fieldToCompare < 0) {
                throw new IllegalArgumentException(fieldToValidate + " object is not allowed to be less than " + 0);
            }
        }
    }
}
