/*
 * Callback receiving a server response as an action name with its JSON payload.
 */
package com.torrotec.mcoupon.event;

import org.json.JSONObject;

public interface AccountListener {
	public void onResponseServer(String action, JSONObject data);
}
