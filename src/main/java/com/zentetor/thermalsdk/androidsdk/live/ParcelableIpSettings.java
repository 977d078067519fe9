/*
 * Parcels an IpSettings as five strings, DHCP and validity flags stored as ints, and an optional
 * nested ParcelableAdapterInfo, and restores it with IpSettings.Builder. It sits inside
 * ParcelableIdentity and nests ParcelableAdapterInfo itself. The read order in the Parcel
 * constructor must therefore mirror the write order exactly, or every later field in the enclosing
 * Parcel is misread.
 */
package com.zentetor.thermalsdk.androidsdk.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentetor.thermalsdk.live.IpSettings;

public class ParcelableIpSettings implements Parcelable
{
    private IpSettings ipSettings;

    public ParcelableIpSettings( IpSettings ipSettings)
    {
        this.ipSettings = ipSettings;
    }

    public IpSettings getIpSettings()
    {
        return ipSettings;
    }

    ParcelableIpSettings(Parcel in)
    {
        IpSettings.Builder builder = new IpSettings.Builder();
        builder.hostTarget(in.readString());
        builder.ipAddress(in.readString());
        builder.macAddress(in.readString());
        builder.defaultGateway(in.readString());
        builder.subnetMask(in.readString());
        // Booleans are stored as 1 or 0, and any value other than 1 reads as false.
        builder.isDhcpEnabled(in.readInt() == 1);
        builder.isValid(in.readInt() == 1);
        // This class's loader lets the Parcel locate ParcelableAdapterInfo.CREATOR, and a stored
        // null comes back as null, which the builder receives as no adapter info.
        ParcelableAdapterInfo parcelableAdapterInfo = (ParcelableAdapterInfo) in.readParcelable(ParcelableAdapterInfo.class.getClassLoader());
        builder.adapterInfo((parcelableAdapterInfo !=null) ? parcelableAdapterInfo.getAdapterInfo():null);

        ipSettings = builder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(ipSettings != null ) {
            dest.writeString(ipSettings.hostTarget);
            dest.writeString(ipSettings.ipAddress);
            dest.writeString(ipSettings.macAddress);
            dest.writeString(ipSettings.defaultGateway);
            dest.writeString(ipSettings.subnetMask);
            // This uses the same 1/0 encoding that the constructor decodes with == 1.
            dest.writeInt(ipSettings.isDhcpEnabled ? 1 : 0);
            dest.writeInt(ipSettings.isValid ? 1 : 0);
            // missing adapter info is written as null so the reader gets null back
            dest.writeParcelable(ipSettings.adapterInfo != null ? new ParcelableAdapterInfo(ipSettings.adapterInfo) : null, flags);
        }
    }

    /**
     * The Android framework calls this to recreate instances, including when the object is nested
     * inside ParcelableIdentity.
     */
    public static final Creator<ParcelableIpSettings> CREATOR = new Creator<ParcelableIpSettings>() {
        @Override
        public ParcelableIpSettings createFromParcel(Parcel in) {
            return new ParcelableIpSettings(in);
        }

        @Override
        public ParcelableIpSettings[] newArray(int size) {
            return new ParcelableIpSettings[size];
        }
    };

}
