/*
 * Stand-in for Play services' maps BitmapDescriptor (no served package): the drawable resource a
 * marker's icon is drawn from (read by the stand-in GoogleMap).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
