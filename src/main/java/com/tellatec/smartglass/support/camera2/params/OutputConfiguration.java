/*
 * Deprecated abstract facade over Android's camera2 OutputConfiguration. Each static create
 * factory builds a new platform object and wraps it in OutputConfigurationImpl. The abstract
 * members mirror the platform class's surface, surface-group, sharing, equality and parceling
 * methods, and parcel reading also goes through the implementation via CREATOR.
 */
package com.tellatec.smartglass.support.camera2.params;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;
import android.view.Surface;

import com.tellatec.smartglass.support.camera2.internal.impl.params.OutputConfigurationImpl;

import java.util.List;

@Deprecated
public abstract class OutputConfiguration implements Parcelable {
    /**
     * Typed to the implementation, so unparceling yields OutputConfigurationImpl instances built
     * straight from the parcel.
     */
    public static final Parcelable.Creator<OutputConfigurationImpl> CREATOR = new Parcelable.Creator<OutputConfigurationImpl>() {

        @Override // android.os.Parcelable.Creator
        public OutputConfigurationImpl createFromParcel(Parcel source) {
            return new OutputConfigurationImpl(source);
        }

        @Override // android.os.Parcelable.Creator
        public OutputConfigurationImpl[] newArray(int size) {
            return new OutputConfigurationImpl[size];
        }
    };
    /**
     * Group id -1 means the output belongs to no surface group.
     */
    public static final int SURFACE_GROUP_ID_NONE = -1;

    public static OutputConfiguration create(Surface surface) {
        // Passes false as the implementation's flag, as the group-id overload does; only the
        // size-and-class overload passes true.
        return new OutputConfigurationImpl(new android.hardware.camera2.params.OutputConfiguration(surface), false);
    }

    public static OutputConfiguration create(int surfaceGroupId, Surface surface) {
        return new OutputConfigurationImpl(new android.hardware.camera2.params.OutputConfiguration(surfaceGroupId, surface), false);
    }

    public static <T> OutputConfiguration create(Size size, Class<T> klass) {
        // Android's size-and-class constructor creates a configuration whose surface is deferred
        // and must be supplied later, for example through addSurface.
        return new OutputConfigurationImpl(new android.hardware.camera2.params.OutputConfiguration(size, klass), true);
    }

    public abstract void addSurface(Surface surface);

    @Override // android.os.Parcelable
    public abstract int describeContents();

    public abstract void enableSurfaceSharing();

    @Override // java.lang.Object
    public abstract boolean equals(Object obj);

    public abstract Surface getSurface();

    public abstract int getSurfaceGroupId();

    public abstract List<Surface> getSurfaces();

    @Override // java.lang.Object
    public abstract int hashCode();

    @Override // android.os.Parcelable
    public abstract void writeToParcel(Parcel parcel, int i);
}
