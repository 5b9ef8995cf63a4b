/*
 * Stand-in for Google Play services' MarkerOptions (Maps v2). The icon is not drawn here.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private String title;
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(int resourceId) {
		return this;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}
}
