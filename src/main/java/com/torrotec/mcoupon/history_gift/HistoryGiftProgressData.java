/*
 * Fetches gift history in the background and passes the JSON result to a HomeDataListener on the
 * UI thread. The single execute parameter is the start value. Language, email and key are read
 * from GlobalVars, so the user object must exist before execution.
 */
package com.torrotec.mcoupon.history_gift;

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

public class HistoryGiftProgressData extends AsyncTask<String, Integer, JSONObject>{
	
	private HomeDataListener listener;
	
	public void addListener(HomeDataListener listener){
		this.listener = listener;
	}

    @Override
    protected void onPreExecute() {
    }

	@Override
	protected JSONObject doInBackground(String... params) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// params[0] is sent unchanged as start; calling execute with no argument throws here.
		String start = params[0];
		JSONObject user = GlobalVars.user;
		
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		// A missing email or key is printed, and the request is still posted with whatever fields
		// were added before the failure.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONParser jsonParser = new JSONParser();
		JSONObject json = jsonParser.postDataObject(GlobalVars.LINK_GET_HISTORY_GIFT, nameValuePairs);
		
		return json;
	}
	
	protected void onProgressUpdate(Integer progress) {
        
    }
	
	@Override 
	protected void onPostExecute(JSONObject result) {
		// Runs on the UI thread; with no listener the result is discarded.
		if(listener!=null)
			listener.onPostExecute(result);
		super.onPostExecute(result);
	}
}
