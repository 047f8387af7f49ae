/*
 * Stores a location delivered in an intent extra as the user's last known position. BaseActivity
 * starts this service with the location under LocationConstants.locationExtraKey, and
 * onHandleIntent runs on the IntentService worker thread. storeLocation writes latitude, longitude
 * and the map centre to UserPreferences, then updateLocationTime records the fix time or marks
 * location as unavailable. Preferences and system services are set up in onCreate, which runs
 * before any intent is handled.
 */
package no.dalletro.location.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.Calendar;

import no.dalletro.location.LocationConstants;
import no.dalletro.mobileticket.config.UserPreferences;

public class LocationUpdateService extends IntentService {

	protected static String TAG = "LocationUpdateService";

	protected ContentResolver contentResolver;

	protected ConnectivityManager connectivityManager;

	protected UserPreferences preferences;

	public LocationUpdateService() {
		super(TAG);
		// With redelivery on, an intent whose handling is cut short by the process being killed is
		// delivered again when the service restarts, so the location is not dropped.
		setRedeliveryEnabled(true);
	}

	protected void setRedeliveryEnabled(boolean enabled) {
		setIntentRedelivery(enabled);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		contentResolver = getContentResolver();

		preferences = new UserPreferences(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Location newLocation = new Location(
				LocationConstants.constructedProviderKey);
		Calendar date = null;
		Bundle extras = intent.getExtras();
		// An intent without the extra is accepted, but nothing is stored.
		if (intent.hasExtra(LocationConstants.locationExtraKey)) {
			newLocation = (Location) extras
					.get(LocationConstants.locationExtraKey);

			storeLocation(newLocation);
			
			newLocation = (Location) extras
					.get(LocationConstants.locationExtraKey);
		}

		date = Calendar.getInstance();
		date.setTimeInMillis(System.currentTimeMillis());
	}

	
	private void storeLocation(Location location){
		preferences.saveMapCenter(String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongitude()));
		preferences.setLatitude(String.valueOf(location.getLatitude()));
		preferences.setLongitude(String.valueOf(location.getLongitude()));
		updateLocationTime(location.getTime());
	}
	
	public void updateLocationTime(long ms) {
		// Save the last time the location was updated in the shared
		// preferences
		Calendar calendar = null;
		CharSequence time = null;
		// A time of 0 is treated as no fix: location is flagged off, and the stored time and
		// milliseconds keep their previous values.
		if (ms == 0) {
			Toast.makeText(this, "Location Not Available", Toast.LENGTH_SHORT)
					.show();
			preferences.setLocationEnabled(false);
		} else {
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(ms);
			time = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					calendar.getTime());

			preferences.setLocationEnabled(true);
			preferences.setLastTime(String.valueOf(time));
			preferences.saveMilliseconds(ms);

		}
	}

}
