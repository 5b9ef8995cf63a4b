/*
 * Stand-in for the GCM client helper (gcm.jar), which no registry serves and whose push service
 * is Google's. Registering makes a local registration id, keeps it, and hands it to the app's
 * GCMIntentService as GCM would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return store(context).getString("registration_id", "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = "local-" + UUID.randomUUID();
		store(context).edit().putString("registration_id", registrationId).commit();
		context.startService(new Intent().setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return store(context).getBoolean("on_server", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		store(context).edit().putBoolean("on_server", flag).commit();
	}

	public static void onDestroy(Context context) {
	}
}
