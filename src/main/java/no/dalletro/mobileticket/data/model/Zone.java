/*
 * Parcelable zone made of three strings, written and read back in the order zoneId, name, county.
 * Any of them may be null, since writeString and readString carry null.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fare zone, as in the zone table: its id, name and county.
 */
public class Zone implements Parcelable {
    public String zoneId;
    public String name;
    public String county;

    public Zone() {
    }

    Zone(Parcel parcel) {
        this.zoneId = parcel.readString();
        this.name = parcel.readString();
        this.county = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.zoneId);
        parcel.writeString(this.name);
        parcel.writeString(this.county);
    }

    public static final Parcelable.Creator CREATOR = new ZoneCreator();
}
