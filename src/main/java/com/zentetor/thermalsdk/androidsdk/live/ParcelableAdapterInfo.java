/*
 * Moves an AdapterInfo through Android Parcels as four strings followed by a wireless flag encoded
 * as an int, and rebuilds it with AdapterInfo.Builder on read. A null wrapped AdapterInfo is still
 * written as four null strings and a 0. That keeps the layout the same size, so whatever is read
 * next from the Parcel stays aligned.
 */
package com.zentetor.thermalsdk.androidsdk.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentetor.thermalsdk.live.AdapterInfo;

public class ParcelableAdapterInfo implements Parcelable
{
    private AdapterInfo adapterInfo;

    public ParcelableAdapterInfo(AdapterInfo adapterInfo)
    {
        this.adapterInfo = adapterInfo;
    }

    public AdapterInfo getAdapterInfo()
    {
        return adapterInfo;
    }

    ParcelableAdapterInfo(Parcel in)
    {
        AdapterInfo.Builder builder = new AdapterInfo.Builder();
        builder.name(in.readString());
        builder.macAddress(in.readString());
        builder.ipAddress(in.readString());
        builder.mask(in.readString());
        // A stored 1 means wireless, and any other value reads as false.
        builder.isWireless(in.readInt() == 1);
        adapterInfo = builder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(adapterInfo != null) {
            dest.writeString(adapterInfo.name);
            dest.writeString(adapterInfo.macAddress);
            dest.writeString(adapterInfo.ipAddress);
            dest.writeString(adapterInfo.mask);
            dest.writeInt(adapterInfo.isWireless ? 1 : 0);
        } else {
            // Reading this back yields an AdapterInfo built from null fields with isWireless
            // false, not a null AdapterInfo.
            dest.writeString(null);
            dest.writeString(null);
            dest.writeString(null);
            dest.writeString(null);
            dest.writeInt(0);
        }
    }

    public static final Creator<ParcelableAdapterInfo> CREATOR = new Creator<ParcelableAdapterInfo>() {
        @Override
        public ParcelableAdapterInfo createFromParcel(Parcel in) {
            return new ParcelableAdapterInfo(in);
        }

        @Override
        public ParcelableAdapterInfo[] newArray(int size) {
            return new ParcelableAdapterInfo[size];
        }
    };
}
