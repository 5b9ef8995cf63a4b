/*
 * Stand-in for Google Play services' GoogleMap (Maps v2): it keeps the markers and the camera
 * position that the app sets and writes them as text into the fragment's view. Info windows and
 * map clicks never happen here, so the listeners are not kept.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera;
	private TextView view;

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getTitle(), options.getPosition());
		markers.add(marker);
		showIn(view);
		return marker;
	}

	public void animateCamera(CameraPosition position) {
		camera = position;
		showIn(view);
	}

	void showIn(TextView view) {
		this.view = view;
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (camera != null) {
			text.append("Camera at ").append(camera.target).append(", zoom ").append(camera.zoom).append('\n');
		}
		for (Marker marker : markers) {
			text.append(marker.getTitle()).append(" at ").append(marker.getPosition()).append('\n');
		}
		view.setText(text);
	}
}
