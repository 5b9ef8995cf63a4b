/*
 * A background request for one page of help entries, sent with the same language, start, email and
 * key parameters as the bookmark request. The help endpoint returns a JSON array, so
 * doInBackground wraps a non-null array in an object before onPostExecute passes it to the
 * listener on the UI thread. params[0] must be present, and GlobalVars.user must be non-null, or
 * doInBackground throws.
 */
package com.torrotec.mcoupon.my_help;

import android.os.AsyncTask;

import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.HomeDataListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpProgressData extends AsyncTask<String, Integer, JSONObject>{
	private HomeDataListener listener;
	public void addListener(HomeDataListener listener) {
		this.listener = listener;
	}
	
	@Override
	 protected void onPreExecute() {
	
	 }
	
	@Override
	protected JSONObject doInBackground(String... params) {
		// This stays null when postDataArray returns null, so the listener then receives null
		// rather than an object with a false status.
		JSONObject result = null;
		// A capacity of 1 is only a starting size; four pairs are added.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String start = params[0];
		JSONObject user = GlobalVars.user;
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			// A missing email or key is only logged, and the request is still sent without those
			// pairs.
			e.printStackTrace();
		}
		
		JSONParser jsonParser = new JSONParser();
		JSONArray result_arr = jsonParser.postDataArray(GlobalVars.LINK_GET_HELP, nameValuePairs);
		// Wrap the returned array so listeners receive the same object shape as other requests
		if(result_arr!=null){
			// For example, an array of two help entries becomes
			// {"data":[entry1,entry2],"status":true}.
			result = new JSONObject();
			try {
				result.put("data", result_arr);
				result.put("status", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return result;
	}
	
	protected void onProgressUpdate(Integer y) {

	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		// With no listener the result is discarded.
		if(listener!=null){
			listener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}
}
