/*
 * Stand-in for Play services' maps Marker (no served package): a marker on the stand-in GoogleMap,
 * which draws it and its info window. Members the app calls only.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final String title;
	private LatLng position;

	public Marker(GoogleMap map, LatLng position, String title) {
		this.map = map;
		this.position = position;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.invalidateLayout();
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public void remove() {
		map.removeMarker(this);
	}
}
