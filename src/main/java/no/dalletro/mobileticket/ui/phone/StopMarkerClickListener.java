/*
 * Handles taps on map info windows: in stop-selection mode a tapped stop goes back to the caller,
 * otherwise the window closes.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import no.dalletro.mobileticket.data.model.BusStop;

class StopMarkerClickListener implements GoogleMap.OnInfoWindowClickListener {
	final Activity_Map owner;

	StopMarkerClickListener(Activity_Map activityMap) {
		owner = activityMap;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		BusStop stop = owner.stopMarkers.get(marker);
		if (stop != null) {
			if (owner.selectStopMode) {
				Intent result = new Intent();
				result.putExtra("intent_bus_stop_object", stop);
				result.putExtra("selected_direction", owner.selectedDirection);
				// Sends back the spinner index the caller supplied, or -1 when the launching
				// intent had none.
				result.putExtra("selected_stop_spinner", owner.getIntent().getIntExtra("selected_stop_spinner", -1));
				owner.setResult(Activity.RESULT_OK, result);
				owner.finish();
			}
			else
				marker.hideInfoWindow();
		} else
			marker.hideInfoWindow();
	}
}
