/*
 * Callback receiving a JSON result, either alone or tagged with a type string.
 */
package com.torrotec.mcoupon.event;

import org.json.JSONObject;

public interface HomeDataListener {
	public void onPostExecute(JSONObject data);
	public void onPostExecute(String type, JSONObject object);
}
