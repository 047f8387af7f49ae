/*
 * Rebuilds User objects from a Parcel through User's Parcel constructor, and allocates User arrays
 * of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class UserCreator implements Parcelable.Creator {
    /**
     * The untyped overrides forward to the typed methods.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return this.readUser(source);
    }

    public User readUser(Parcel source) {
        return new User(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newUserArray(size);
    }

    public User[] newUserArray(int size) {
        return new User[size];
    }
}
