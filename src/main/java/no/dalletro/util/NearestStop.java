package no.dalletro.util;

import android.location.Location;

/**
 * Bean used by NearestStopFinder.
 */
class NearestStop {
	
	/**
	 * Holds the current best candidate while NearestStopFinder walks the cursor.
	 */
	private Location location;
	/**
	 * Metres, as written by Location.distanceBetween.
	 */
	private float distance;
	/**
	 * Row index in the bus stop cursor, not a stop id.
	 */
	private int position;
	
	/**
	 * Get the position of the bus stop nearby the user
	 * @return int
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * Set the position of the bus stop nearby the user
	 * @param position int
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Get the distance to the bus stop that is nearby the user
	 * @return float
	 */
	public float getDistance() {
		return distance;
	}
	
	/**
	 * Set the distance to the nearby bus stop
	 * @param distance float
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	/**
	 * Setter for Location object
	 * @param location Location
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

}
