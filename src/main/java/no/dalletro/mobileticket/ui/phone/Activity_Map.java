package no.dalletro.mobileticket.ui.phone;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.model.Vehicle;
import no.dalletro.mobileticket.data.provider.BusStopColumn;
import no.dalletro.mobileticket.data.provider.BusStopTable;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.BusStopMapper;

/**
 * Map with the stops of the chosen direction and the live vehicles (request 17 every 10 s). In
 * select-stop mode (allowed_to_choose_stop, true unless the caller says otherwise) tapping a stop's
 * info window returns the stop to the caller.
 */
public class Activity_Map extends BaseActivity {

	LayoutInflater inflater;
	Map<Marker, Vehicle> vehicleMarkers = new HashMap<Marker, Vehicle>();
	Map<Marker, BusStop> stopMarkers = new HashMap<Marker, BusStop>();
	boolean selectStopMode;
	int selectedDirection;
	final Handler handler = new Handler();
	private final BusRefreshRunnable busRefreshRunnable = new BusRefreshRunnable(this);
	private GoogleMap map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_map);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.see_map);
		setActionBarIcon(R.drawable.ic_map_blue, getResources().getColor(R.color.white));

		Bundle extras = getIntent().getExtras();
		selectedDirection = extras.getInt("selected_direction", 0);
		selectStopMode = extras.getBoolean("allowed_to_choose_stop", true);
		// Same args as BusStopFragment's stop lists: route, line, product of the direction.
		String[] selectionArgs = extras.getStringArray(1 == selectedDirection
				? "selection_args_from_destination" : "selection_args_to_destination");

		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		map.setInfoWindowAdapter(new VehicleInfoWindowAdapter(this));
		map.setOnMarkerClickListener(new MapMarkerClickListener(this));
		map.setOnInfoWindowClickListener(new StopMarkerClickListener(this));

		LatLng centre = showStops(selectionArgs);
		// Opens on the last device location LocationUpdateService stored, else on the first stop.
		if (preferences.getLatitude().length() > 0 && preferences.getLongitude().length() > 0) {
			centre = new LatLng(Double.parseDouble(preferences.getLatitude()), Double.parseDouble(preferences.getLongitude()));
		}
		if (centre != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 11));
		}
	}

	/**
	 * Adds a marker for each stop of the route, line and product in selectionArgs and returns the
	 * position of the first one (null when there are none).
	 */
	private LatLng showStops(String[] selectionArgs) {
		LatLng first = null;
		if (selectionArgs == null) {
			return first;
		}
		Cursor cursor = getContentResolver().query(BusStopTable.contentUri, null, BusStopMapper.routeLineProductNotSpecialSelection,
				selectionArgs, BusStopColumn.SORT_ORDER.getName() + " ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BusStop stop = BusStopMapper.stopFromCursor(cursor);
				LatLng position = new LatLng(stop.latitude, stop.longitude);
				Marker marker = map.addMarker(new MarkerOptions().position(position).title(stop.name)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop)));
				stopMarkers.put(marker, stop);
				if (first == null) {
					first = position;
				}
			}
			cursor.close();
		}
		return first;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests saved before a restart are followed again, or dropped when they are done.
		for (Request request : new ArrayList<Request>(savedRequests)) {
			if (dataManager.isRequestInProgress(request)) {
				dataManager.addRequestListener(this, request);
			} else {
				savedRequests.remove(request);
			}
		}
		handler.post(busRefreshRunnable);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(busRefreshRunnable);
		super.onPause();
	}

	/**
	 * Asks for the vehicle positions (request 17); BusRefreshRunnable sees it pending in
	 * savedRequests until it ends.
	 */
	void requestVehicles() {
		Request request = RequestFactory.getOrCreateSagaRequest(savedRequests, getString(R.string.saga_customer_id),
				getString(R.string.saga_username), getString(R.string.saga_password));
		dataManager.execute(request, this);
		savedRequests.add(request);
	}

	/**
	 * Moves the marker of each vehicle already shown (same plate), adds markers for new ones and
	 * removes those no longer reported.
	 */
	private void showVehicles(ArrayList<Vehicle> vehicles) {
		Map<Marker, Vehicle> previous = vehicleMarkers;
		vehicleMarkers = new HashMap<Marker, Vehicle>();
		for (Vehicle vehicle : vehicles) {
			LatLng position = new LatLng(vehicle.latitude, vehicle.longitude);
			Marker marker = null;
			for (Map.Entry<Marker, Vehicle> entry : previous.entrySet()) {
				if (entry.getValue().equals(vehicle)) {
					marker = entry.getKey();
				}
			}
			if (marker != null) {
				previous.remove(marker);
				marker.setPosition(position);
			} else {
				marker = map.addMarker(new MarkerOptions().position(position).title(vehicle.plate)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_bus)));
			}
			vehicleMarkers.put(marker, vehicle);
		}
		for (Marker gone : previous.keySet()) {
			gone.remove();
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);
		savedRequests.remove(request);
		if (request.getRequestType() == 17) {
			ArrayList<Vehicle> vehicles = resultData.getParcelableArrayList("no.dalletro.mobileticket.extras.saga_result");
			if (vehicles != null) {
				showVehicles(vehicles);
			}
		}
	}

	@Override
	public void onRequestConnectionError(Request request, int errorCode) {
		savedRequests.remove(request);
		super.onRequestConnectionError(request, errorCode);
	}

	@Override
	public void onRequestDataError(Request request) {
		savedRequests.remove(request);
		super.onRequestDataError(request);
	}

	@Override
	public void onRequestCustomError(Request request, Bundle responseData) {
		savedRequests.remove(request);
		super.onRequestCustomError(request, responseData);
	}
}
