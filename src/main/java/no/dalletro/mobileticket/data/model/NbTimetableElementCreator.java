/*
 * Rebuilds NbTimetableElement objects from a Parcel through its Parcel constructor, and allocates
 * NbTimetableElement arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class NbTimetableElementCreator implements Parcelable.Creator {
    /**
     * The untyped Creator methods only forward to the typed ones.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readNbTimetableElement(source);
    }

    public NbTimetableElement readNbTimetableElement(Parcel source) {
        return new NbTimetableElement(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newNbTimetableElementArray(size);
    }

    public NbTimetableElement[] newNbTimetableElementArray(int size) {
        return new NbTimetableElement[size];
    }
}
