package com.torrotec.mcoupon;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.torrotec.mcoupon.data.Controller;
import com.torrotec.mcoupon.data.GlobalVars;

/**
 * The push service GCM calls: the registration id goes to Controller, and a push's payload to
 * the screens through GlobalVars.displayMessage.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(GlobalVars.projectID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		((Controller) getApplicationContext()).register(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		GlobalVars.displayMessage(context, intent.getStringExtra(GlobalVars.EXTRA_MESSAGE));
	}
}
