/*
 * Parcelable colour entry with bean accessors. Its three fields go into the Parcel as string,
 * string, int and come back in the same order through the Parcel constructor.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ticket colour: hex shown from date ("yyyy-MM-dd HH:mm") for valid seconds.
 */
public class DailyColors implements Parcelable {
    private String date;
    private String hex;
    /**
     * Seconds, per the class comment; nothing here checks that the value is positive.
     */
    private int valid;

    public DailyColors() {
    }

    DailyColors(Parcel parcel) {
        this.date = parcel.readString();
        this.hex = parcel.readString();
        this.valid = parcel.readInt();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the Parcel constructor, or hex would be read as the date.
        parcel.writeString(this.date);
        parcel.writeString(this.hex);
        parcel.writeInt(this.valid);
    }

    public static final Parcelable.Creator CREATOR = new DailyColorsCreator();
}
