/*
 * Stand-in for DataDroid's Request (no served package): a request type plus its parameters,
 * Parcelable, equal to another request with the same type and parameters. Members the app calls only.
 */
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class Request implements Parcelable {

    private final int mRequestType;
    private final Bundle mParams;

    public Request(int requestType) {
        this(requestType, new Bundle());
    }

    private Request(int requestType, Bundle params) {
        mRequestType = requestType;
        mParams = params;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public Request put(String name, int value) {
        mParams.putInt(name, value);
        return this;
    }

    public Request put(String name, String value) {
        mParams.putString(name, value);
        return this;
    }

    public Request put(String name, boolean value) {
        mParams.putBoolean(name, value);
        return this;
    }

    public Request put(String name, Parcelable value) {
        mParams.putParcelable(name, value);
        return this;
    }

    public int getInt(String name) {
        return mParams.getInt(name);
    }

    public String getString(String name) {
        return mParams.getString(name);
    }

    public boolean getBoolean(String name) {
        return mParams.getBoolean(name);
    }

    public Parcelable getParcelable(String name) {
        return mParams.getParcelable(name);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        if (other.mRequestType != mRequestType || !other.mParams.keySet().equals(mParams.keySet())) {
            return false;
        }
        for (String key : mParams.keySet()) {
            if (!Objects.equals(mParams.get(key), other.mParams.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = mRequestType;
        for (String key : mParams.keySet()) {
            hash += key.hashCode() ^ Objects.hashCode(mParams.get(key));
        }
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeBundle(mParams);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            int type = in.readInt();
            return new Request(type, in.readBundle(Request.class.getClassLoader()));
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
