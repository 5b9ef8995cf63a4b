/*
 * Sends one admin request in the background and passes the server's reply back to the UI. It takes
 * the password, code and merchant id as positional string arguments. It adds the signed-in user's
 * email and key from GlobalVars.user and posts all of them with JSONParser to LINK_POST_ADMIN. It
 * then hands the parsed JSON object to the one registered HomeDataListener on the UI thread.
 * addListener must be called before execute, or the result is dropped.
 */
package com.torrotec.mcoupon.admin_code;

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

public class AdminProgressData extends AsyncTask<String, Integer, JSONObject> {

	private HomeDataListener listener;

	public void addListener(HomeDataListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {}

	
	@Override
	protected JSONObject doInBackground(String... params) {
		// The capacity of 1 is only a starting size; the list grows to five pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String pwd = params[0];
		String code = params[1];
		String merchant_id = params[2];
		JSONObject user = GlobalVars.user;
		
		nameValuePairs.add(new BasicNameValuePair("merchant_id", merchant_id));
		nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
		nameValuePairs.add(new BasicNameValuePair("code", code));
		
		// If "email" or "key" is missing, the exception is logged and the request still goes out
		// without the pairs that failed.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email"))); 
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		JSONParser jsonParser = new JSONParser();
		return jsonParser.postDataObject(GlobalVars.LINK_POST_ADMIN, nameValuePairs);
	}

	protected void onProgressUpdate(Integer y) {}

	@Override
	protected void onPostExecute(JSONObject result) {
		// With no listener set, the result is dropped.
		if (listener != null) {
			listener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}
	
}
