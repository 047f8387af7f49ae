/*
 * Rebuilds Vehicle objects from a Parcel through Vehicle's package-private Parcel constructor, and
 * allocates Vehicle arrays of the requested size.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class VehicleCreator implements Parcelable.Creator {
    /**
     * The untyped overrides forward to the typed methods.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readVehicle(source);
    }

    public Vehicle readVehicle(Parcel source) {
        return new Vehicle(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newVehicleArray(size);
    }

    public Vehicle[] newVehicleArray(int size) {
        return new Vehicle[size];
    }
}
