/*
 * Stand-in for Play services' maps SupportMapFragment (no served package): a support Fragment
 * whose view is the stand-in GoogleMap's canvas. Members the app calls only.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		return map.canvas;
	}

	/** The map, or null until the fragment's view is created (as in the real API). */
	public final GoogleMap getMap() {
		return map;
	}
}
