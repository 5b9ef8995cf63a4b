/*
 * Runs in the background, posting form parameters to one of three endpoints picked by the first
 * execute argument. It then passes the parsed JSON object back to its listener together with that
 * argument.
 */
package com.torrotec.mcoupon.menu;

import android.os.AsyncTask;

import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ProgressDataListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftGetData extends
		AsyncTask<String, Integer, JSONObject> {
	
	private ProgressDataListener listener;
	private String type = "";
	
	public MenuLeftGetData() { }
	
	public void addListener(ProgressDataListener l) {
		listener = l;
	}
	
	/**
	 * type is still "" here, because it is only set in doInBackground, which runs after this
	 * callback.
	 */
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute(type);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected JSONObject doInBackground(String... params) {
		type = params[0];
		String link = "";
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// If the user record lacks email or key, the JSONException is printed. The request then
		// goes out with only the language and whatever fields were added before the failure.
		JSONObject user = GlobalVars.user;
		
		// Request data
		if (type.equals("suggested")) { // get suggested
			nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
			
			try {
				nameValuePairs.add(new BasicNameValuePair("email", user
						.getString("email")));
				nameValuePairs.add(new BasicNameValuePair("key", user
						.getString("key")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			link = GlobalVars.LINK_GET_COUPON_SUGGESTED;
		} else if (type.equals("history")) { // get history
			nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
			
			try {
				nameValuePairs.add(new BasicNameValuePair("email", user
						.getString("email")));
				nameValuePairs.add(new BasicNameValuePair("key", user
						.getString("key")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			link = GlobalVars.LINK_GET_COUPON_HISTORY;
		} else { // Get category
			nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
			
			link = GlobalVars.LINK_GET_CATEGORY;
		}
		
		// Get data
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonDt = jsonParser.postDataObject(link,
				nameValuePairs);
		return jsonDt;
	}

	protected void onProgressUpdate(Integer progress) {
		if (listener != null) {
			listener.onProgressUpdate(type, progress);
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (listener != null) {
			// Runs on the UI thread, so the listener can update views directly. type echoes the
			// execute argument, so one listener can serve several tasks.
			listener.onPostExecute(type, result);
		}
		super.onPostExecute(result);
	}
}
