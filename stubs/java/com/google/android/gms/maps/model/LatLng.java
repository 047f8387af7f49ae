/*
 * Stand-in for Play services' maps LatLng (no served package): a latitude/longitude pair in
 * degrees. Members the app calls only.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
