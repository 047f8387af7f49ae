package no.dalletro.mobileticket.config;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import no.dalletro.mobileticket.data.model.NamedBounds;

public class BusZones {
	
	private static final NamedBounds[] busZones =  new NamedBounds[]{
		// Bergen airport bus zone
		new NamedBounds("Bergen - Example flybuss", new LatLngBounds(
			new LatLng(60.285784, 5.224382), new LatLng(60.400854, 5.349909))
		)
	};

	/**
	 * An empty array signifies that there are no limits
	 * @return the bus zones, or null if there are none
	 */
	public static final NamedBounds[] getBusZones() {
		return (busZones.length > 0 ? busZones : null);
	}

	public static final boolean isBusZoneFilterEnabled() {
		return false;
	}

}
