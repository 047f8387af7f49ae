/*
 * Builds info window contents for map markers: vehicle markers show their title and last GPS
 * update time, and every other marker is shown as a bus stop.
 */
package no.dalletro.mobileticket.ui.phone;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import no.dalletro.mobileticket.data.model.Vehicle;
import no.dalletro.mobileticket.konkurrenten.R;

class VehicleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	final Activity_Map owner;
	VehicleInfoWindowAdapter(Activity_Map activityMap) {
		owner = activityMap;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and makes the map call
		// getInfoContents for the contents.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The inflater is created on first use and cached on the activity.
		if (owner.inflater == null)
			owner.inflater = owner.getLayoutInflater();
		View result = null;
		// A marker missing from vehicleMarkers, or any marker while that map is null, falls
		// through to the stop layout.
		if (owner.vehicleMarkers != null && owner.vehicleMarkers.containsKey(marker)) {
			Vehicle vehicle = owner.vehicleMarkers.get(marker);
			result = owner.inflater.inflate(R.layout.info_window_map_bus, null);

			TextView title = (TextView) result.findViewById(R.id.textView_info_text);

			((TextView) result.findViewById(R.id.textView_last_updated)).setText(owner.getString(R.string.last_updated, vehicle.gpsTime));

			title.setText(marker.getTitle());

		} else {
			result = owner.inflater.inflate(R.layout.info_window_map_bus_stop, null);
			TextView textChoose = ((TextView) result.findViewById(R.id.textview_choose));
			// INVISIBLE hides the prompt outside stop-selection mode but keeps its space in the
			// layout.
			if (!owner.selectStopMode)
				textChoose.setVisibility(View.INVISIBLE);

			TextView title = ((TextView) result.findViewById(R.id.textView_info_text));
			title.setText(marker.getTitle());

		}

		result.setTag(marker);
		return result;
	}
}
