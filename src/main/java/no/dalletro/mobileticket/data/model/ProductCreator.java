/*
 * Rebuilds Product objects from a Parcel through Product's Parcel constructor, and allocates
 * Product arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class ProductCreator implements Parcelable.Creator {
    /**
     * The untyped overrides forward to the typed methods.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readProduct(source);
    }

    public Product readProduct(Parcel source) {
        return new Product(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newProductArray(size);
    }

    public Product[] newProductArray(int size) {
        return new Product[size];
    }
}
