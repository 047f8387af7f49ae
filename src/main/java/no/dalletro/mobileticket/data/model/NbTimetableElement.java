/*
 * Parcelable timetable row. Nine scalar fields and then the times list travel through a Parcel in
 * one fixed order, written by writeToParcel and read back by the Parcel constructor.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One stop of the timetable with its departure times ("HH:MM") for a day type.
 */
public class NbTimetableElement implements Parcelable {
    public int id;
    public int stopId;
    public String dayType;
    public int direction;
    public String name;
    public int tripType;
    public int startIndex;
    public int nextDepartureIndex;
    public String departureTime;
    /**
     * Created here because readStringList fills a list it is given rather than making one, so the
     * Parcel constructor relies on this list existing.
     */
    public ArrayList<String> times = new ArrayList<String>();

    public NbTimetableElement() {
    }

    NbTimetableElement(Parcel parcel) {
        this.id = parcel.readInt();
        this.stopId = parcel.readInt();
        this.dayType = parcel.readString();
        this.direction = parcel.readInt();
        this.name = parcel.readString();
        this.tripType = parcel.readInt();
        this.startIndex = parcel.readInt();
        this.nextDepartureIndex = parcel.readInt();
        this.departureTime = parcel.readString();
        // Read last because writeStringList is the last write; afterwards the list holds the
        // entries from the parcel.
        parcel.readStringList(this.times);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.stopId);
        parcel.writeString(this.dayType);
        parcel.writeInt(this.direction);
        parcel.writeString(this.name);
        parcel.writeInt(this.tripType);
        parcel.writeInt(this.startIndex);
        parcel.writeInt(this.nextDepartureIndex);
        parcel.writeString(this.departureTime);
        parcel.writeStringList(this.times);
    }

    public static final Parcelable.Creator CREATOR = new NbTimetableElementCreator();
}
