/*
 * Loads the home coupon data in the background by posting language, email and key from GlobalVars
 * to the home coupon link, then hands the JSON object to a HomeDataListener on the UI thread. It
 * reads no execute parameters. GlobalVars.user must be set before execution, because
 * doInBackground reads its fields.
 */
package com.torrotec.mcoupon.home;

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

public class HomeGetData  extends AsyncTask<String, Integer, JSONObject>{
	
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
		JSONObject user = GlobalVars.user;
				
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		// If the user object lacks email, neither email nor key is added; if it lacks only key,
		// email is still sent. In both cases the error is printed and the post goes ahead.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONParser jsonParser = new JSONParser();
		JSONObject json = jsonParser.postDataObject(GlobalVars.LINK_GET_COUPON_HOME, nameValuePairs);
		
		return json;
	}
	
	protected void onProgressUpdate(Integer progress) {
        
    }
	
	@Override 
	protected void onPostExecute(JSONObject result) {
		// Runs on the UI thread; without a listener the result is dropped.
		if(listener!=null)
			listener.onPostExecute(result);
		super.onPostExecute(result);
	}
}
