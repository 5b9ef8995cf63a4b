/*
 * Fetches the banner list in the background. It posts the current GlobalVars.lang as "language" to
 * LINK_GET_BANNER with JSONParser. It then passes the parsed JSON object to the registered
 * BanerProgressDataEvent on the UI thread.
 */
package com.torrotec.mcoupon.banner;

import android.os.AsyncTask;

import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BanerProgressDataEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BanerProgressData extends AsyncTask<String, Integer, JSONObject> {

	private BanerProgressDataEvent listener;

	public void addEvent(BanerProgressDataEvent listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected JSONObject doInBackground(String... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		
		JSONParser jsonParser = new JSONParser();
		return jsonParser.postDataObject(GlobalVars.LINK_GET_BANNER, nameValuePairs);
	}

	protected void onProgressUpdate(Integer y) {}

	@Override
	protected void onPostExecute(JSONObject result) {
		// With no listener set, the fetched banners are dropped.
		if (listener != null) {
			listener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}
}
