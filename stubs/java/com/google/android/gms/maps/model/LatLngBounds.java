/*
 * Stand-in for Play services' maps LatLngBounds (no served package): the area between a
 * south-west and a north-east corner. Members the app calls only.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
