/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (Maps v2): a marker icon here is
 * the drawable's resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static int fromResource(int resourceId) {
		return resourceId;
	}
}
