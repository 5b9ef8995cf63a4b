/*
 * A background request for one page of the signed-in user's bookmarked coupons. execute takes the
 * start offset as its only parameter. doInBackground posts the language, start, email and key to
 * the bookmark endpoint, and onPostExecute passes the parsed JSON to the listener on the UI
 * thread. The result is dropped if no listener has been added by the time the task finishes.
 */
package com.torrotec.mcoupon.my_bookmarks;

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

public class MyBookmarksProgressData extends AsyncTask<String, Integer, JSONObject>{
	private HomeDataListener listener;
	public void addListener(HomeDataListener listener) {
		this.listener = listener;
	}
	
	@Override
	 protected void onPreExecute() {
	
	 }
	
	@Override
	protected JSONObject doInBackground(String... params) {
		// The capacity of 1 is only a starting size; the list grows to hold all four pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// At least one argument is required; executing with none throws
		// ArrayIndexOutOfBoundsException.
		String start = params[0];
		// GlobalVars.user must already be set. A null user throws NullPointerException at
		// getString, which the JSONException catch below does not handle.
		JSONObject user = GlobalVars.user;
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONParser jsonParser = new JSONParser();
		JSONObject result = jsonParser.postDataObject(GlobalVars.LINK_GET_COUPON_BOOKMARK, nameValuePairs);
		return result;
	}
	
	protected void onProgressUpdate(Integer y) {

	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		// With no listener the result is simply discarded.
		if(listener!=null){
			listener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}
}
