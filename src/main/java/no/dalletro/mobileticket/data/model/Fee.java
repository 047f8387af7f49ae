/*
 * Holds one fee as public fields: ids, prices, count, validity limits and bus stop data, plus
 * static lookup maps shared by every instance. Prices are stored in hundredths of a unit, and
 * getPrice and getPriceInUnits divide by 100 with integer arithmetic. The parcel constructor and
 * writeToParcel must keep the same field order. Like feeTypeId, the routeId, productId and
 * ticketId fields are left out of the parcel.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Fee implements Parcelable {
    public int feeId;
    public int sortOrder;
    /**
     * Both prices default to 0, so a fee whose prices are never set costs nothing in getPrice.
     */
    public int priceNormal = 0;
    public int priceRoundtrip = 0;
    public int busStopOrder;
    public int flags;
    public int count;
    public int validityDays;
    public int validityHours;
    public int limit;
    public int maxCountDays;
    public int minCount;
    public int feeTypeId;
    public String code;
    public String busStopId;
    public String name;
    public String description;
    public int routeId;
    public int productId;
    public int ticketId;

    /**
     * Static and shared by every Fee, so a change made through one instance is seen by all.
     */
    public static HashMap<String,Integer> typeDescriptions = new FeeDescriptionMap();
    public static HashMap<String,Integer> typeNames = new FeeNameMap();
	
    public Fee() {

    }
	
	/**
	 * feeTypeId is never written to the parcel, so a fee restored from a parcel always has
	 * feeTypeId 0.
	 */
	Fee(Parcel parcel) {
        super();
        this.feeId = parcel.readInt();
        this.sortOrder = parcel.readInt();
        this.priceNormal = parcel.readInt();
        this.priceRoundtrip = parcel.readInt();
        this.busStopOrder = parcel.readInt();
        this.flags = parcel.readInt();
        this.name = parcel.readString();
        this.count = parcel.readInt();
        this.code = parcel.readString();
        this.busStopId = parcel.readString();
        this.validityDays = parcel.readInt();
        this.validityHours = parcel.readInt();
        this.limit = parcel.readInt();
        this.maxCountDays = parcel.readInt();
        this.minCount = parcel.readInt();
        this.description = parcel.readString();
    }

    /**
     * The multiply and divide run in int before the cast, so the result is always whole. For
     * example, 25 * 50 / 100 gives 12.0. A large price times a large count can overflow int
     * before the division.
     */
    public float getPrice(boolean roundTrip) {
        if(roundTrip) {
            return (float)(this.priceRoundtrip * this.count / 100);
        }
        else {
            return (float)(this.priceNormal * this.count / 100);
        }
    }
	
	public int getCount() {
        return count;
    }

    /**
     * Unlike getPrice, count is not applied here. Integer division drops the remainder, so a
     * priceNormal of 1250 gives 12.
     */
    public int getPriceInUnits(boolean roundTrip) {
        if(roundTrip) {
            return this.priceRoundtrip / 100;
        }
        else {
            return this.priceNormal / 100;
        }
    }

    public int getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getFeeId() {
        return feeId;
    }
	
	public int getFeeTypeId() {
		return feeTypeId;
	}

    public String getBusStopId() {
        return busStopId;
    }

    /**
     * Returns limit, the same value as getLimit; maxCountDays plays no part.
     */
    public int getMaxCount() {
        return limit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes in exactly the order the Parcel constructor reads. Adding, removing or reordering
        // a field here without the same change there shifts every later value.
        parcel.writeInt(this.feeId);
        parcel.writeInt(this.sortOrder);
        parcel.writeInt(this.priceNormal);
        parcel.writeInt(this.priceRoundtrip);
        parcel.writeInt(this.busStopOrder);
        parcel.writeInt(this.flags);
        parcel.writeString(this.name);
        parcel.writeInt(this.count);
        parcel.writeString(this.code);
        parcel.writeString(this.busStopId);
        parcel.writeInt(this.validityDays);
        parcel.writeInt(this.validityHours);
        parcel.writeInt(this.limit);
        parcel.writeInt(this.maxCountDays);
        parcel.writeInt(this.minCount);
        parcel.writeString(this.description);
    }

    /**
     * Android reads a Fee back from a parcel by looking up this public static field.
     */
    public static final Parcelable.Creator CREATOR = new FeeCreator();
}
