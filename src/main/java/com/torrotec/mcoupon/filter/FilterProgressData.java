/*
 * Background AsyncTask that posts a filter value and a start offset to the
 * GlobalVars.LINK_GET_COUPON_HOME_TYPE endpoint. The request also carries the current language and
 * the email and key from GlobalVars.user. The parsed JSON object goes to an optional
 * HomeDataListener on the UI thread.
 */
package com.torrotec.mcoupon.filter;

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

public class FilterProgressData extends AsyncTask<String, Integer, JSONObject> {
	private HomeDataListener listener;

	public FilterProgressData() {

	}

	public void addListener(HomeDataListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String filter = params[0];
		String start = params[1];
		
		JSONObject object = GlobalVars.user;
		
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("filter", filter));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		// If email or key is absent from the user object, the error is printed and the request is
		// still sent, lacking the fields not yet added.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", object.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", object.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.postDataObject(
				GlobalVars.LINK_GET_COUPON_HOME_TYPE, nameValuePairs);

		return jsonObject;
	}

	protected void onProgressUpdate(Integer progress) {
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}

		super.onPostExecute(result);
	}
}
