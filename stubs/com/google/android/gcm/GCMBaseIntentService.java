/*
 * Stand-in for the GCM client's GCMBaseIntentService (gcm.jar): it passes a registration id to
 * onRegistered and any other intent, a push, to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		if (registrationId != null) {
			onRegistered(this, registrationId);
		} else {
			onMessage(this, intent);
		}
	}
}
