/*
 * Rebuilds BusStop objects from a Parcel through BusStop's Parcel constructor, and allocates
 * BusStop arrays of the requested size for Android's parceling.
 */
package no.dalletro.mobileticket.data.model;

import android.os.Parcel;
import android.os.Parcelable;

class BusStopCreator implements Parcelable.Creator
{
    /**
     * The untyped Creator methods pass straight to the typed ones below.
     */
    @Override
    public Object createFromParcel(Parcel source)
    {
        return this.readBusStop(source);
    }

    public BusStop readBusStop(Parcel source)
    {
        return new BusStop(source);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newBusStopArray(size);
    }

    public BusStop[] newBusStopArray(int size)
    {
        return new BusStop[size];
    }
}
