/*
 * Requests a page of coupons near the device for one category on a background thread and passes
 * the parsed JSON reply to a listener on the UI thread. execute takes the category id and a start
 * value. The position comes from GlobalVars.gps and the credentials from GlobalVars.user at the
 * moment the request is built. If no listener has been added by the time the task finishes, the
 * result is ignored.
 */
package com.torrotec.mcoupon.nearby;

import android.os.AsyncTask;

import com.ralrero.core.RalreroLog;
import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.HomeDataListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyProgressData extends AsyncTask<String, Integer, JSONObject>{

	private HomeDataListener listener;

	//Listener
	public void addListener(HomeDataListener listener){
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String idCategory = params[0];
		// Two arguments are required, category id then start; passing fewer throws here.
		String start = params[1];

		JSONObject user = GlobalVars.user;

		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));

		nameValuePairs.add(new BasicNameValuePair("id", idCategory));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		// Coordinates are read when the request is built and sent as decimal text, for example
		// 10.5 becomes "10.5".
		nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(GlobalVars.gps.getLatitude())));
		nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(GlobalVars.gps.getLongitude())));

		// Traced before the credentials are added so they stay out of the log
		RalreroLog.Trace(nameValuePairs);

		// A missing email or key is only printed, and the request is still posted without that
		// field.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONParser jsonParser = new JSONParser();

		return jsonParser.postDataObject(GlobalVars.LINK_GET_COUPON_NEARBY, nameValuePairs);
	}

	protected void onProgressUpdate(Integer y) {

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// With no listener added, the reply is dropped.
		if(listener != null)
			listener.onPostExecute(result);

		super.onPostExecute(result);
	}
}
