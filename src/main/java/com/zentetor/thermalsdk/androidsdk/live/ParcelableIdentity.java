/*
 * Parcels an Identity as two enum ordinals, a device id string and an optional nested
 * ParcelableIpSettings, and rebuilds it with the Identity constructor. The nested settings are
 * handled by ParcelableIpSettings, which in turn nests ParcelableAdapterInfo. Together the three
 * wrappers carry one chain of objects through a single Parcel.
 */
package com.zentetor.thermalsdk.androidsdk.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentetor.thermalsdk.live.CameraType;
import com.zentetor.thermalsdk.live.CommunicationInterface;
import com.zentetor.thermalsdk.live.Identity;
import com.zentetor.thermalsdk.live.IpSettings;

public class ParcelableIdentity implements Parcelable
{
    private Identity identity;

    public ParcelableIdentity(Identity identity)
    {
        this.identity = identity;
    }

    public Identity getIdentity()
    {
        return identity;
    }

    ParcelableIdentity(Parcel in)
    {
        // Both enums travel as ordinals, so reordering CommunicationInterface or CameraType
        // changes what stored values decode to, and an out-of-range value throws.
        CommunicationInterface communicationInterface = CommunicationInterface.values()[in.readInt()];
        CameraType cameraType = CameraType.values()[in.readInt()];
        String deviceId = in.readString();
        // Passing this class's loader lets the Parcel find the ParcelableIpSettings CREATOR, and a
        // null written by writeParcelable comes back as null here.
        ParcelableIpSettings parcelableIpSettings = in.readParcelable(ParcelableIpSettings.class.getClassLoader());
        IpSettings ipSettings = (parcelableIpSettings != null)?parcelableIpSettings.getIpSettings():null;

        identity = new Identity(communicationInterface,cameraType,deviceId,ipSettings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // communicationInterface and cameraType must be non-null, because ordinal() is called on
        // them directly.
        dest.writeInt(identity.communicationInterface.ordinal());
        dest.writeInt(identity.cameraType.ordinal());
        dest.writeString(identity.deviceId);
        // missing settings are written as null so the reader gets null back
        dest.writeParcelable(identity.ipSettings != null ? new ParcelableIpSettings(identity.ipSettings) : null, flags);
    }

    public static final Creator<ParcelableIdentity> CREATOR = new Creator<ParcelableIdentity>() {
        @Override
        public ParcelableIdentity createFromParcel(Parcel in) {
            return new ParcelableIdentity(in);
        }

        @Override
        public ParcelableIdentity[] newArray(int size) {
            return new ParcelableIdentity[size];
        }
    };
}
