/*
 * A background task that posts a category coupon query and returns the server's JSON to one
 * HomeDataListener. The request carries the current language, the category id, filter and start
 * offset, the GPS position and the signed-in user's email and key from GlobalVars. The result is
 * handed to the listener on the UI thread in onPostExecute.
 */
package com.torrotec.mcoupon.category;

import android.os.AsyncTask;

import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.HomeDataListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProgressData extends AsyncTask<String, Integer, JSONObject> {

	/**
	 * Set with addListener before the task finishes; if it is null, the result is dropped.
	 */
	private HomeDataListener listener;

	public void addListener(HomeDataListener listener) {
		this.listener = listener;
	}

	protected void onPreExecute() {
	}

	/**
	 * Expects at least three arguments, in the order id, filter and start.
	 */
	@Override
	protected JSONObject doInBackground(String... args) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String id = args[0];
		String filter = args[1];
		String start = args[2];
		JSONObject user = GlobalVars.user;
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		nameValuePairs.add(new BasicNameValuePair("filter", filter));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		nameValuePairs.add(new BasicNameValuePair("latitude", String
				.valueOf(GlobalVars.gps.getLatitude())));
		nameValuePairs.add(new BasicNameValuePair("longitude", String
				.valueOf(GlobalVars.gps.getLongitude())));
		// If the email lookup throws, the key is not added either; the trace is printed and the
		// request is still sent without them.
		try {
			nameValuePairs
					.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONParser jsonParser = new JSONParser();
		// The parser's result is returned as is, including null if the parser returns that.
		JSONObject json = jsonParser.postDataObject(GlobalVars.LINK_GET_COUPON_CATE,
				nameValuePairs);
		return json;
	}

	protected void onProgressUpdate(Integer progress) {
	}

	/**
	 * Runs on the UI thread, so the listener may update views directly.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}

}
