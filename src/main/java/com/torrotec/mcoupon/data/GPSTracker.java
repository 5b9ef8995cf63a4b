package com.torrotec.mcoupon.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The device's position from Android's LocationManager: the newest last known fix, then every
 * update while the app runs. Both values stay 0.0 until a fix is known, also when the location
 * permission is missing.
 */
public class GPSTracker implements LocationListener {

	private volatile Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				onLocationChanged(manager.getLastKnownLocation(provider));
				manager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		if (fix != null && (location == null || fix.getTime() >= location.getTime())) {
			location = fix;
		}
	}

	public double getLatitude() {
		Location fix = location;
		return fix == null ? 0.0 : fix.getLatitude();
	}

	public double getLongitude() {
		Location fix = location;
		return fix == null ? 0.0 : fix.getLongitude();
	}
}
