/*
 * Rebuilds TicketDataContainer objects from a Parcel through its Parcel constructor, and allocates
 * TicketDataContainer arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class TicketDataContainerCreator implements Parcelable.Creator {
    /**
     * The untyped Creator methods only forward to the typed methods below.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readTicketDataContainer(source);
    }

    public TicketDataContainer readTicketDataContainer(Parcel source) {
        return new TicketDataContainer(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newTicketDataContainerArray(size);
    }

    public TicketDataContainer[] newTicketDataContainerArray(int size) {
        return new TicketDataContainer[size];
    }
}
