/*
 * Bundles a Ticket with a fee list so both cross a Parcel together. The ticket's own fields are
 * written first and then the fees as a typed list, and the Parcel constructor reads them back in
 * that order with Ticket.CREATOR and Fee.CREATOR.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class TicketDataContainer implements Parcelable {

    public Ticket ticket;

    public ArrayList fees;

    public TicketDataContainer() {
    }

    TicketDataContainer(Parcel in) {
        this.ticket = (Ticket) Ticket.CREATOR.createFromParcel(in);
        this.fees = in.createTypedArrayList(Fee.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // ticket must be set before writing, and this order must match the Parcel constructor.
        this.ticket.writeToParcel(out, flags);
        out.writeTypedList(fees);
    }

    public static final Parcelable.Creator CREATOR = new TicketDataContainerCreator();

}
