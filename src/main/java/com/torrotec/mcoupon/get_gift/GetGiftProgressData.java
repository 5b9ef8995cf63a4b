/*
 * Posts a gift request in the background and hands the JSON response to a HomeDataListener on the
 * UI thread, tagged with the request type. execute expects two strings: a start value and a type.
 * Type "list" posts to the gift-list link; any other type posts to the gift-post link and also
 * sends the start value as id. Language, email and key come from the shared GlobalVars state, so
 * GlobalVars.user must be set before execution.
 */
package com.torrotec.mcoupon.get_gift;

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

public class GetGiftProgressData extends AsyncTask<String, Integer, JSONObject>{
	
	private HomeDataListener listener;
	/**
	 * Saved in doInBackground and read in onPostExecute, so the listener can tell a list result
	 * from a post result.
	 */
	private String type;
	
	public void addListener(HomeDataListener listener){
		this.listener = listener;
	}

    @Override
    protected void onPreExecute() {
    }

	@Override
	protected JSONObject doInBackground(String... params) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String start = params[0];
		type = params[1];
		JSONObject user = GlobalVars.user;
		
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		// If email is missing from the user object, the exception is printed and the request goes
		// out without email or key; if only key is missing, email is still sent.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONParser jsonParser = new JSONParser();
		JSONObject json = null;
		
		if(type.equals("list")){
			json = jsonParser.postDataObject(GlobalVars.LINK_GET_LIST_GIFT, nameValuePairs);
		}
		else{
			// For non-list requests the first parameter also serves as the gift id; for example,
			// execute("42", "get") sends start=42 and id=42.
			nameValuePairs.add(new BasicNameValuePair("id", start));
			json = jsonParser.postDataObject(GlobalVars.LINK_GET_POST_GIFT, nameValuePairs);
		}
		
		return json;
	}
	
	protected void onProgressUpdate(Integer progress) {
        
    }
	
	@Override 
	protected void onPostExecute(JSONObject result) {
		// Runs on the UI thread; with no registered listener the result is dropped.
		if(listener!=null)
			listener.onPostExecute(type, result);
		super.onPostExecute(result);
	}
}
