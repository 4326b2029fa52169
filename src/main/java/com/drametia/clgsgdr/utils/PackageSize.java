/*
 * Holds the three byte counts of an installed package (code, user data and cache) and passes them
 * between components as a Parcelable. It is filled either from a PackageStats callback, adding
 * internal and external parts, or from StorageStats on API 26 and later. getTotalSize returns the
 * sum of the three fields.
 */
package com.drametia.clgsgdr.utils;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.content.pm.PackageStats;
import android.os.Parcel;
import android.os.Parcelable;

public class PackageSize implements Parcelable
{
    public PackageSize(long appSize, long userDataSize, long cacheSize)
    {
        this.appSize = appSize;
        this.userDataSize = userDataSize;
        this.cacheSize = cacheSize;
    }

    public void set(PackageStats pStats)
    {
        // Internal and external figures are added so each field covers both locations. For
        // example, codeSize 10 MB plus externalCodeSize 2 MB gives appSize 12 MB.
        appSize = pStats.codeSize + pStats.externalCodeSize;
        userDataSize = pStats.dataSize + pStats.externalDataSize;
        cacheSize = pStats.cacheSize + pStats.externalCacheSize;
    }

    @TargetApi(26)
    public void set(StorageStats sStats)
    {
        appSize = sStats.getAppBytes();
        userDataSize = sStats.getDataBytes();
        cacheSize = sStats.getCacheBytes();
    }

    public long getTotalSize()
    {
        return appSize + userDataSize + cacheSize;
    }

    /**
     * Reads the longs in the same order that writeToParcel writes them. Changing one order without
     * the other would swap the fields.
     */
    public PackageSize(Parcel in)
    {
        appSize = in.readLong();
        userDataSize = in.readLong();
        cacheSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(appSize);
        dest.writeLong(userDataSize);
        dest.writeLong(cacheSize);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * All three fields are public and mutable, and the set overloads overwrite them in place.
     */
    public long appSize, userDataSize, cacheSize;

    public static final Creator<PackageSize> CREATOR = new Creator<PackageSize>()
    {
        @Override
        public PackageSize createFromParcel(Parcel in)
        {
            return new PackageSize(in);
        }

        @Override
        public PackageSize[] newArray(int size)
        {
            return new PackageSize[size];
        }
    };
}
