/*
 * Parcelable bus stop whose fifteen public fields are written by writeToParcel and read back by
 * the Parcel constructor in the same fixed order. A Parcel carries no field names, so adding or
 * moving a field means changing both methods together; a shifted order misreads every value after
 * it.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bus stop of a product's line or of a route. stopId is the local row id, wsId the server's id.
 */
public class BusStop implements Parcelable {
    public int stopId;
    public int wsId;
    public int productWsId;
    public String name;
    public double longitude;
    public double latitude;
    public int routeId;
    public int lineWsId;
    public int zoneId;
    public String zoneName;
    public int favCounter;
    public int special;
    public int entry;
    public int exit;
    public int sortOrder;

    public BusStop() {
    }

    BusStop(Parcel parcel) {
        this.stopId = parcel.readInt();
        this.wsId = parcel.readInt();
        this.productWsId = parcel.readInt();
        // name and zoneName are the only object fields; writeString and readString carry null, so
        // either one may come back null.
        this.name = parcel.readString();
        this.longitude = parcel.readDouble();
        this.latitude = parcel.readDouble();
        this.routeId = parcel.readInt();
        this.lineWsId = parcel.readInt();
        this.zoneId = parcel.readInt();
        this.zoneName = parcel.readString();
        this.favCounter = parcel.readInt();
        this.special = parcel.readInt();
        this.entry = parcel.readInt();
        this.exit = parcel.readInt();
        this.sortOrder = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0, because none of the fields hold file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.stopId);
        parcel.writeInt(this.wsId);
        parcel.writeInt(this.productWsId);
        parcel.writeString(this.name);
        parcel.writeDouble(this.longitude);
        parcel.writeDouble(this.latitude);
        parcel.writeInt(this.routeId);
        parcel.writeInt(this.lineWsId);
        parcel.writeInt(this.zoneId);
        parcel.writeString(this.zoneName);
        parcel.writeInt(this.favCounter);
        parcel.writeInt(this.special);
        parcel.writeInt(this.entry);
        parcel.writeInt(this.exit);
        parcel.writeInt(this.sortOrder);
    }

    /**
     * The framework finds the creator by the exact field name CREATOR when it unparcels a BusStop,
     * so the name must stay.
     */
    public static final Parcelable.Creator CREATOR = new BusStopCreator();
}
