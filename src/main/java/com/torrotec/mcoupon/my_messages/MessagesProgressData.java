/*
 * Fetches one page of the user's messages on a background thread and hands the parsed JSON reply
 * to a listener on the UI thread. The request carries the start value passed to execute, the
 * current language, and the user's email and key from GlobalVars. addListener must be called
 * before the task completes, or the result is ignored.
 */
package com.torrotec.mcoupon.my_messages;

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

public class MessagesProgressData extends AsyncTask<String, Integer, JSONObject>{

	private HomeDataListener listener;

	//Listener
	public void addListener(HomeDataListener listener){
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// The single argument is sent unchanged as the start field; execute with no arguments
		// throws here.
		String start = params[0];

		JSONObject user = GlobalVars.user;

		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("start", start));

		// If the user object lacks email or key, the error is only printed and the request is
		// posted without that field.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONParser jsonParser = new JSONParser();

		return jsonParser.postDataObject(GlobalVars.LINK_GET_MESSAGE, nameValuePairs);
	}

	protected void onProgressUpdate(Integer y) {

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// With no listener added, the reply is dropped.
		if(listener != null)
			listener.onPostExecute(result);

		super.onPostExecute(result);
	}
}
