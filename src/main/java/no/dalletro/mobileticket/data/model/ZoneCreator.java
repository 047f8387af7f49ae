/*
 * Rebuilds Zone objects from a Parcel through Zone's Parcel constructor, and allocates Zone arrays
 * of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/* package */class ZoneCreator
        implements Parcelable.Creator {

    /**
     * The untyped overrides forward to the typed methods.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readZone(source);
    }

    public Zone readZone(Parcel source) {
        return new Zone(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newZoneArray(size);
    }

    public Zone[] newZoneArray(int size) {
        return new Zone[size];
    }

}
