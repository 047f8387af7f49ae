/*
 * Rebuilds DailyColors objects from a Parcel through DailyColors' Parcel constructor, and
 * allocates DailyColors arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class DailyColorsCreator implements Parcelable.Creator {
    /**
     * The untyped Creator methods only forward to the typed methods below.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readDailyColors(source);
    }

    public DailyColors readDailyColors(Parcel source) {
        return new DailyColors(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newDailyColorsArray(size);
    }

    public DailyColors[] newDailyColorsArray(int size) {
        return new DailyColors[size];
    }
}
