/*
 * Callback that receives the single JSON object produced by a finished task.
 */
package com.torrotec.mcoupon.event;

import org.json.JSONObject;

public interface BanerProgressDataEvent {
	public void onPostExecute(JSONObject data);
}
