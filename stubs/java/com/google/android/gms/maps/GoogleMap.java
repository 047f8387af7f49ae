/*
 * Stand-in for Play services' maps GoogleMap (no served package; the tiles renderer can't be had):
 * a plain FrameLayout on which each marker is an icon view placed by a Web Mercator projection of
 * the camera, tapping a marker runs the marker click listener and else shows its info window
 * (from the InfoWindowAdapter), tapping the info window runs the info window click listener and
 * tapping the map hides it. Members the app calls only.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapCanvas canvas;
	private final Map<Marker, View> icons = new LinkedHashMap<Marker, View>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private Marker infoWindowMarker;
	private View infoWindow;

	GoogleMap(Context context) {
		canvas = new MapCanvas(context);
		canvas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInfoWindow(infoWindowMarker);
			}
		});
	}

	public final Marker addMarker(MarkerOptions options) {
		ImageView icon = new ImageView(canvas.getContext());
		if (options.getIcon() != null) {
			icon.setImageResource(options.getIcon().resourceId);
		}
		icon.setContentDescription(options.getTitle());
		final Marker marker = new Marker(this, options.getPosition(), options.getTitle());
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
			}
		});
		icons.put(marker, icon);
		canvas.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		canvas.requestLayout();
	}

	public final CameraPosition getCameraPosition() {
		return camera;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Shows the tapped marker's info window: the adapter's window, or its contents (else the title) in a frame. */
	private void showInfoWindow(final Marker marker) {
		hideInfoWindow(infoWindowMarker);
		Context context = canvas.getContext();
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
			if (contents == null) {
				TextView title = new TextView(context);
				title.setText(marker.getTitle());
				contents = title;
			}
			FrameLayout frame = new FrameLayout(context);
			frame.setBackgroundColor(Color.WHITE);
			frame.setPadding(12, 12, 12, 12);
			frame.addView(contents);
			window = frame;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindowMarker = marker;
		infoWindow = window;
		canvas.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Called by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == infoWindowMarker) {
			canvas.removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}

	/** Called by Marker.remove. */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		canvas.removeView(icons.remove(marker));
	}

	/** Called by Marker.setPosition: the views are placed again. */
	public void invalidateLayout() {
		canvas.requestLayout();
	}

	/** The map's view: places each marker icon (anchored bottom centre) and the info window above its marker. */
	final class MapCanvas extends FrameLayout {

		MapCanvas(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			for (Map.Entry<Marker, View> entry : icons.entrySet()) {
				View icon = entry.getValue();
				double[] point = project(entry.getKey().getPosition());
				place(icon, point[0], point[1]);
				if (entry.getKey() == infoWindowMarker) {
					place(infoWindow, point[0], point[1] - icon.getMeasuredHeight());
				}
			}
		}

		private void place(View child, double x, double bottom) {
			int l = (int) Math.round(x) - child.getMeasuredWidth() / 2;
			int t = (int) Math.round(bottom) - child.getMeasuredHeight();
			child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
		}

		/** Web Mercator: the point's pixel position relative to this view, the camera target at its centre. */
		private double[] project(LatLng position) {
			double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
			double[] p = mercator(position, world);
			double[] c = mercator(camera.target, world);
			return new double[] {p[0] - c[0] + getWidth() / 2.0, p[1] - c[1] + getHeight() / 2.0};
		}

		private double[] mercator(LatLng position, double world) {
			double sin = Math.sin(Math.toRadians(position.latitude));
			return new double[] {(position.longitude + 180) / 360 * world,
					(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
		}
	}
}
