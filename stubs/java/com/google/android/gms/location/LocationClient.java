// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (no served
// package has it): hands location requests on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Connects asynchronously: the callbacks run later on the main thread, as the real client does. */
	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (locationManager == null) {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
				} else if (!connected) {
					connected = true;
					callbacks.onConnected(null);
				}
			}
		});
	}

	/** Stops all updates; like the real client it does not call onDisconnected. */
	public void disconnect() {
		for (android.location.LocationListener l : listeners.values()) {
			locationManager.removeUpdates(l);
		}
		listeners.clear();
		connected = false;
	}

	public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		removeLocationUpdates(listener);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
		String provider = locationManager.getBestProvider(criteria, true);
		// With no enabled provider that meets the criteria, the request is dropped without any
		// callback, and nothing arrives even if a provider is enabled later. The real client picks
		// no provider and keeps the request.
		if (provider == null) {
			return;
		}
		android.location.LocationListener forward = new android.location.LocationListener() {
			int left = request.numUpdates;

			@Override
			public void onLocationChanged(Location location) {
				if (--left <= 0) {
					removeLocationUpdates(listener);
				}
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, forward);
		locationManager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
	}

	private void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}
}
