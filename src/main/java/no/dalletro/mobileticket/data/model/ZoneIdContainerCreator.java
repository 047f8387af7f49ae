/*
 * Rebuilds ZoneIdContainer objects from a Parcel through its Parcel constructor, and allocates
 * ZoneIdContainer arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class ZoneIdContainerCreator implements Parcelable.Creator {
    /**
     * The untyped Creator methods only forward to the typed ones.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readZoneIdContainer(source);
    }

    public ZoneIdContainer readZoneIdContainer(Parcel source) {
        return new ZoneIdContainer(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newZoneIdContainerArray(size);
    }

    public ZoneIdContainer[] newZoneIdContainerArray(int size) {
        return new ZoneIdContainer[size];
    }

}
