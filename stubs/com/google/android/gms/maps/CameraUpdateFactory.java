/*
 * Stand-in for Google Play services' CameraUpdateFactory (Maps v2): a camera update here is the
 * camera position itself.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

	public static CameraPosition newCameraPosition(CameraPosition position) {
		return position;
	}
}
