package no.dalletro.util;

import android.database.Cursor;
import android.location.Location;

import no.dalletro.mobileticket.data.model.BusStop;

public class NearestStopFinder {

	/**
	 * Returns the cursor position of the stop with the shortest straight-line distance. The cursor
	 * must hold at least one row, or busStop is still null at the return. It ends past the last
	 * row.
	 */
	public static int nearestBusStopIndex(Location current, Cursor busStops) {

		// distanceBetween writes the distance in metres into results[0]. The array is reused for
		// every stop.
		float[] results = new float[1];
		// Go through bus stops to find the nearest
		busStops.moveToFirst();
		NearestStop busStop = null;
		while (!busStops.isAfterLast()) {
			// Create a location from the current stop
			BusStop currentStop = BusStopMapper.stopFromCursor(busStops);
			Location stopLoc = new Location("");
			stopLoc.setLatitude(currentStop.latitude);
			stopLoc.setLongitude(currentStop.longitude);

			Location.distanceBetween(current.getLatitude(), current.getLongitude(),
					stopLoc.getLatitude(), stopLoc.getLongitude(), results);
			// The first row seeds the best candidate. The strict < afterwards keeps the earlier
			// row when distances tie.
			if (busStops.isFirst()) {
				busStop = new NearestStop();
				busStop.setDistance(results[0]);
				busStop.setLocation(stopLoc);
				busStop.setPosition(busStops.getPosition());

			} else {
				if (results[0] < busStop.getDistance()) {
					busStop.setDistance(results[0]);
					busStop.setLocation(stopLoc);
					busStop.setPosition(busStops.getPosition());
				}
			}

			// Proceed to next bus stop
			busStops.moveToNext();
		}

		// Return nearest bus stop
		return busStop.getPosition();
	}
}
