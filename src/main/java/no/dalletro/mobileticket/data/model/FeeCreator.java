/*
 * Rebuilds Fee objects from a Parcel through Fee's Parcel constructor, and allocates Fee arrays of
 * the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/* package */class FeeCreator
        implements Parcelable.Creator {

    /**
     * The untyped overrides only forward to the typed methods.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readFee(source);
    }

    public Fee readFee(Parcel source) {
        return new Fee(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newFeeArray(size);
    }

    public Fee[] newFeeArray(int size) {
        return new Fee[size];
    }

}
