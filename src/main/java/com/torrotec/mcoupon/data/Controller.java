package com.torrotec.mcoupon.data;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;

/**
 * The application. It keeps the push registration id, which the account requests send to the
 * server as "token", and the wake lock held while a push message shows.
 */
public class Controller extends Application {

	private PowerManager.WakeLock wakeLock;

	public void register(Context context, String regId) {
		GlobalVars.regId = regId;
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@SuppressWarnings("deprecation")
	public void acquireWakeLock(Context context) {
		releaseWakeLock();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "Mcoupon:push");
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
