/*
 * Posts a coupon search in the background and hands the parsed JSON reply to a listener on the UI
 * thread. It is executed with the search text and a start value as its two parameters, and it
 * sends them together with the language and the user's email and key.
 */
package com.torrotec.mcoupon.search;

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

public class SearchProgressData extends AsyncTask<String, Integer, JSONObject> {

	private HomeDataListener listener;

	public void addListener(HomeDataListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {

	}

	protected JSONObject doInBackground(String... params) {
		JSONObject json = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// Both parameters must be present; they are sent unchanged as "search" and "start".
		String txt = params[0];
		String start = params[1];
		
		JSONObject user = GlobalVars.user;
		
		
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("search", txt));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		
		// If the email is missing, neither pair is added; if only the key is missing, just the
		// email is added. The search is sent either way.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONParser jsonParser = new JSONParser();
		
		// getting JSON Object from URL
		json = jsonParser.postDataObject(
				GlobalVars.LINK_GET_COUPON_SEARCH, nameValuePairs);
		return json;
	}

	protected void onProgressUpdate(Integer y) {

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Unlike the profile task, this calls the one-argument onPostExecute and passes no action
		// name.
		if (listener != null) {
			listener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}
}
