/*
 * Rebuilds Payload objects from a Parcel through Payload's Parcel constructor, and allocates
 * Payload arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class PayloadCreator implements Parcelable.Creator {
    /**
     * The untyped overrides forward to the typed methods.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readPayload(source);
    }

    public Payload readPayload(Parcel source) {
        return new Payload(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPayloadArray(size);
    }

    public Payload[] newPayloadArray(int size) {
        return new Payload[size];
    }
}
