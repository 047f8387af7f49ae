/*
 * Base activity shared by the app's screens: it sets up preferences, device info and the DataDroid
 * request manager, and keeps the pending request list across recreation. It also runs a one-shot
 * location lookup in steps: onResume connects a LocationClient and disables the location button,
 * onConnected re-enables it, requestLocation asks for one update, and onLocationChanged hands the
 * fix to LocationUpdateService. Request callbacks dismiss the progress dialog and show error
 * dialogs, and BaseFragment forwards its errors here. onPause disconnects the client and onResume
 * connects it again.
 */
package no.dalletro.mobileticket;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import no.dalletro.connection.receivers.TimeChangeReceiver;
import no.dalletro.location.LocationConstants;
import no.dalletro.location.services.LocationUpdateService;
import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.dialog.ErrorDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.LogoutHelper;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.AppInfo;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.ToastHelper;

@SuppressWarnings("unchecked")
public abstract class BaseActivity extends SherlockFragmentActivity implements
		RequestManager.RequestListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener {

	final String logTag = BaseActivity.class.getSimpleName();

	protected UserPreferences preferences;

	protected RequestManager dataManager; 
	/**
	 * Restored in onCreate and saved in onSaveInstanceState under the same key,
	 * savedStateRequestList; changing the key in only one place loses the list on recreation.
	 */
	public ArrayList<Request> savedRequests;
	
	private boolean hasGeocoder;
	LocationRequest locationRequest;

	LocationClient locationClient;
	
	/**
	 * Set by onConnected and cleared by onDisconnected; requestLocation only asks for updates
	 * while it is true.
	 */
	boolean locationConnected = false;
	
	/**
	 * Remembered from the last requestLocation call so the connection callbacks can enable and
	 * disable it; null until then.
	 */
	ImageButton locationButton;
	
	TimeChangeReceiver timeChangeReceiver;

	/**
	 * When a subclass sets this to true, onResume closes the screen with a toast if there is no
	 * network.
	 */
	public boolean requiresConnection = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = new UserPreferences(this);
		preferences.setConnected(NetworkUtils
				.isConnected(this));
		
		AppInfo.init(getApplicationContext());
		// Hashing or encoding failures while reading device info are only printed, so creation
		// continues.
		try {
			DeviceInfo.readDeviceInfo(getApplicationContext());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hasGeocoder = DeviceInfo.hasGeocoder();
		// Data is handled by DataDroid
		dataManager = RequestManager.getInstance(this);
		
		// A recreated activity gets back its pending requests; a fresh one starts with an empty
		// list.
		if (savedInstanceState != null) {
			savedRequests = savedInstanceState.getParcelableArrayList("savedStateRequestList");
		} else {
			savedRequests = new ArrayList<Request>();
		}
		
	}	
	
	/**
	 * Registering is opt-in, and onDestroy unregisters only when this has run, since
	 * timeChangeReceiver stays null otherwise.
	 */
	protected void registerTimeChangeReceiver(){
		timeChangeReceiver = new TimeChangeReceiver();
		registerReceiver(timeChangeReceiver, TimeChangeReceiver.timeFilter);  
	} 
	
	public void clearCompanyCity() {
		TextView companyCityView = (TextView) findViewById(R.id.company_city);
		if (companyCityView != null) {
			companyCityView.setText("");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("savedStateRequestList", savedRequests);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The location client is connected before the connection check, so connect() is called
		// even when the activity is about to finish.
		startLocationUpdates();
		preferences.setLocationWatchEnabled(false);
		if(requiresConnection && !NetworkUtils.isConnected(this)){
			ToastHelper.showToast(this, getString(R.string.header_title_error), getString(R.string.connection_failed), null);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		preferences.setLocationWatchEnabled(true);
		// Disconnecting here pairs with the connect in onResume, so the same client is reused
		// across pause and resume rather than recreated.
		if (locationClient != null) {
			locationClient.disconnect();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_main_logout:
			LogoutHelper.logout(this, preferences);
			break;
		case android.R.id.home:
			// The Home or Up button navigates up one level in the
			// application structure.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}	

	/**
	 * Builds fragment arguments from an intent: the data URI under "_uri" plus every extra. Extras
	 * are copied after the URI, so an extra named "_uri" replaces it; a null intent gives an empty
	 * bundle.
	 */
	public static Bundle extrasFromIntent(Intent intent) {
		Bundle args = new Bundle();
		if (intent != null) {

			final Uri data = intent.getData();
			if (data != null) {
				args.putParcelable("_uri", data);
			}

			final Bundle extras = intent.getExtras();
			if (extras != null) {
				args.putAll(intent.getExtras());
			}

		}
		return args;
	}

	protected void logError() {
		Log.d("BaseFragment ERROR", "Error happened");
	}

	/**
	 * Tints the drawable resource with the given color (white if 0) and uses
	 * it as the action bar icon.
	 * 
	 * @param iconResId
	 * @param color
	 */
	protected void setActionBarIcon(int iconResId, int color) {

		if (color == 0) {
			color = Color.WHITE;
		}
		Drawable d = getResources().getDrawable(iconResId);
		// Only bitmap drawables can be tinted; any other drawable leaves the action bar icon
		// unchanged.
		if (d instanceof BitmapDrawable) {
			setActionBarIcon(color, ((BitmapDrawable) d).getBitmap());
		}
	}

	/**
	 * Tints the bitmap with the given color (white if 0) and uses it as the
	 * action bar icon.
	 * 
	 * @param color
	 * @param icon
	 */
	protected void setActionBarIcon(int color, Bitmap icon) {
		if (icon != null) {
			if (color == 0) {
				color = Color.WHITE;
			}
			final Resources res = getResources();
			final int width = icon.getWidth();
			final int height = icon.getHeight();
			// The icon is copied into a fresh ARGB_8888 bitmap, so the passed bitmap itself is not
			// drawn on.
			final Bitmap destBMap = Bitmap.createBitmap(width, height,
					Config.ARGB_8888);
			final Canvas c = new Canvas(destBMap);
			c.drawBitmap(icon, 0, 0, null);
			Paint p = new Paint();
			p.setColor(color);
			// SRC_ATOP paints the colour only where the icon already has pixels and keeps their
			// alpha, so transparent areas stay transparent and the icon becomes a flat silhouette
			// in the given colour.
			p.setXfermode(new android.graphics.PorterDuffXfermode(
					PorterDuff.Mode.SRC_ATOP));
			c.drawRect(0, 0, width, height, p);
			BitmapDrawable bmpDrawable = new BitmapDrawable(res, destBMap);
			final ActionBar actionbar = getSupportActionBar();
			actionbar.setIcon(bmpDrawable);
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		ProgressDialogs.dismissProgressDialog();
	}

	@Override
	public void onRequestConnectionError(Request request, int errorCode) {
		ProgressDialogs.dismissProgressDialog();
		ErrorDialogFragment.showConnectionError(this, dataManager, null, null, request, errorCode, false);
	}

	@Override
	public void onRequestDataError(Request request) {
		ProgressDialogs.dismissProgressDialog();
	}

	@Override
	public void onRequestCustomError(Request request, Bundle responseData) {
		ProgressDialogs.dismissProgressDialog();
		ErrorDialogFragment.showCustomError(this, dataManager, null, null, request,
				responseData, false);
		// Unlike the other error handlers, a custom error also unregisters this activity from the
		// request after showing the dialog.
		dataManager.removeRequestListener(this, request);

	}

	// ----- Location handling
	private void startLocationUpdates() {
		// The client and request are created once and kept across pauses; later calls only
		// reconnect.
		if (locationClient == null) {
			locationClient = new LocationClient(this, this, this);
		}
		if (locationRequest == null) {
			locationRequest = LocationRequest.create();
			// Balanced power accuracy with a single update, so each requestLocation call yields at
			// most one fix.
			locationRequest
					.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			locationRequest.setNumUpdates(1);
			locationRequest.setInterval(1000L);
		}
		locationClient.connect();
		if (locationButton != null) {
			locationButton.setEnabled(false);
		}
	}	

	public void requestLocation(int id) {
		locationButton = (ImageButton) findViewById(id);
		setSupportProgressBarIndeterminate(true);
		setSupportProgressBarIndeterminateVisibility(true);
		// Before the client has connected, the spinner just started is hidden again and a
		// not-ready toast is shown instead of a request being made.
		if (locationConnected) {
			locationClient.requestLocationUpdates(locationRequest, this);
		} else {
			setSupportProgressBarIndeterminate(false);
			setSupportProgressBarIndeterminateVisibility(false);
			ToastHelper.showToast(this, "",
					getString(R.string.location_not_ready_yet), null);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.d(logTag, "Location result received");
		setSupportProgressBarIndeterminate(false);
		setSupportProgressBarIndeterminateVisibility(false);
		// LocationUpdateService keeps it as the last location and map centre
		startService(new Intent(this, LocationUpdateService.class).putExtra(LocationConstants.locationExtraKey, location));
	}	

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(logTag, "Location connected");
		locationConnected = true;
		if (locationButton != null) {
			locationButton.setEnabled(true);
		}
	}

	@Override
	public void onDisconnected() {
		Log.d(logTag, "Location disconnected");
		locationConnected = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		setSupportProgressBarIndeterminate(false);
		setSupportProgressBarIndeterminateVisibility(false);
		// A missing Play Services install gets no toast; any other failure shows the
		// connection-failed message. The spinner is hidden in both cases.
		if (result.getErrorCode() != ConnectionResult.SERVICE_MISSING) {
			ToastHelper.showToast(this, "", getString(R.string.connection_failed), null);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timeChangeReceiver!=null)unregisterReceiver(timeChangeReceiver);
	}

}
