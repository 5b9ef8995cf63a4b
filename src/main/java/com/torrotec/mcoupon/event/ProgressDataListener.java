/*
 * Background task callbacks, each tagged with a type string: start, integer progress, and a result
 * as a JSON object or a JSON array.
 */
package com.torrotec.mcoupon.event;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ProgressDataListener {
	public void onPreExecute(String type);
	public void onPostExecute(String type, JSONObject result);
	public void onPostExecute(String type, JSONArray result);
	public void onProgressUpdate( String type, Integer data);
}
