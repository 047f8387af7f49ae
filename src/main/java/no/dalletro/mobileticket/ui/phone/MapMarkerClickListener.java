package no.dalletro.mobileticket.ui.phone;

/**
 * Stores the map activity. Its a method always returns false.
 */
class MapMarkerClickListener implements com.google.android.gms.maps.i {
	final Activity_Map mapActivity;

	MapMarkerClickListener(Activity_Map firstOne) {
		mapActivity = firstOne;
	}

	@Override
	public boolean a(com.google.android.gms.maps.model.i marker) {
		return false;
	}
}
