/*
 * Rebuilds Ticket objects from a Parcel through Ticket's Parcel constructor, and allocates Ticket
 * arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/* package */class TicketCreator
        implements Parcelable.Creator {

    /**
     * The untyped overrides only forward to the typed methods below.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readTicket(source);
    }

    public Ticket readTicket(Parcel source) {
        return new Ticket(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newTicketArray(size);
    }

    public Ticket[] newTicketArray(int size) {
        return new Ticket[size];
    }

}
