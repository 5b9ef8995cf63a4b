/*
 * Posts a help question to the server on a background thread and passes the parsed JSON reply to a
 * listener on the UI thread. doInBackground builds the form fields from the text given to execute,
 * plus the language and signed-in user held in GlobalVars. onPostExecute then forwards the result,
 * so addListener has to be called before the task finishes or the reply is dropped.
 */
package com.torrotec.mcoupon.my_help_post;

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

public class HelpPostProgressData extends AsyncTask<String, Integer, JSONObject>{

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
		// Only the first argument is read; calling execute with no arguments throws here.
		String txt = params[0];

		JSONObject user = GlobalVars.user;

		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		// The raw question passes through GlobalVars.postHtmlText before being sent.
		nameValuePairs.add(new BasicNameValuePair("question", GlobalVars.postHtmlText(txt)));

		// A missing email or key is only printed, and the request still goes out without that
		// field.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONParser jsonParser = new JSONParser();

		return jsonParser.postDataObject(GlobalVars.LINK_INSERT_HELP, nameValuePairs);
	}

	protected void onProgressUpdate(Integer y) {

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// With no listener added, the result is discarded.
		if(listener != null)
			listener.onPostExecute(result);

		super.onPostExecute(result);
	}
}
