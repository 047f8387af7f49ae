/*
 * Parcelable wrapper that lets a whole list of zones travel as one object. writeTypedList writes
 * each zone through its own writeToParcel, and readTypedList rebuilds them with Zone.CREATOR.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The zones whose ids map to names, as handed on under extras.zoneIdToName.
 */
public class ZoneIdContainer implements Parcelable {
    /**
     * Created empty so that readTypedList has a list to fill.
     */
    public ArrayList<Zone> zones = new ArrayList<Zone>();

    public ZoneIdContainer() {
    }

    ZoneIdContainer(Parcel parcel) {
        parcel.readTypedList(this.zones, Zone.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(this.zones);
    }

    public static final Parcelable.Creator CREATOR = new ZoneIdContainerCreator();
}
