/*
 * Stand-in for Google Play services' SupportMapFragment (Maps v2), which no registry serves and
 * which draws with Google's map renderer. Its view is plain text that lists the markers and the
 * camera target the app sets on its GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setBackgroundColor(0xFFE8F5E9);
		view.setPadding(16, 16, 16, 16);
		getMap().showIn(view);
		return view;
	}
}
