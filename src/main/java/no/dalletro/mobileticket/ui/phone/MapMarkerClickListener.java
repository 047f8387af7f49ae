package no.dalletro.mobileticket.ui.phone;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Stores the map activity. Its onMarkerClick always returns false.
 */
class MapMarkerClickListener implements GoogleMap.OnMarkerClickListener {
	final Activity_Map mapActivity;

	MapMarkerClickListener(Activity_Map activity) {
		mapActivity = activity;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
