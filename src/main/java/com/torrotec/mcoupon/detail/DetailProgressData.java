/*
 * Runs one request to the coupon server off the UI thread and hands the parsed JSON reply back
 * together with the request type. The first execute argument picks the endpoint and the second is
 * the item id. Language, plus the user's email and key from GlobalVars, go with every request.
 * Values set through addLike, addFavourite and addComment are read on the background thread, so
 * they must be set before execute. The listener is called from onPostExecute, on the UI thread.
 */
package com.torrotec.mcoupon.detail;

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

public class DetailProgressData extends AsyncTask<String, Integer, JSONObject> {
	
	private HomeDataListener 		listener;
	private String			 		type;
	private String			 		like;
	private String			 		favourite;
	private String			 		comment;
	
	protected void onPreExecute(){
		
	}
	
	public void addListener(HomeDataListener aListener){
		listener = aListener;
	}
	
	public void addLike (String im){
		like		= im;
	}
	
	public void addFavourite (String im){
		favourite	= im;
	}
	
	public void addComment (String im){
		comment	= im;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// type is kept in a field so onPostExecute can report which request finished.
		type = params[0];
		final String id = params[1];
		JSONObject user = GlobalVars.user; 
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		// If the stored user has no email, the key pair is skipped too, because both reads share
		// this try. The request is still sent without them.
		try {
			nameValuePairs.add(new BasicNameValuePair("email", user.getString("email")));
			nameValuePairs.add(new BasicNameValuePair("key", user.getString("key")));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("id", id));
		JSONParser jsonParser = new JSONParser();
		
		String link = "";
		// A type not matched below leaves link empty, and it is still passed to postDataObject.
		if (type.equals("coupon")){
			link = GlobalVars.LINK_GET_DETAIL_COUPON;
		}else if (type.equals("merchant_info")){
			link = GlobalVars.LINK_GET_INFO_COUPON;
		}else if (type.equals("get_code")){
			link = GlobalVars.LINK_GET_CODE_COUPON;
		}else if (type.equals("like")){
			link = GlobalVars.LINK_GET_LIKE_COUPON;
			nameValuePairs.add(new BasicNameValuePair("like", like));
		}else if (type.equals("favourite")){
			link = GlobalVars.LINK_GET_FAVOURITE_COUPON;
			nameValuePairs.add(new BasicNameValuePair("favourite", favourite));
		}else if (type.equals("map")){
			link = GlobalVars.LINK_GET_LOCATION_COUPON;
		}else if (type.equals("get_comment")){
			link = GlobalVars.LINK_GET_COMMENTS;
		}else if (type.equals("last_comment")){
			link = GlobalVars.LINK_GET_LAST_COMMENTS;
		}else if (type.equals("post_comment")){
			link = GlobalVars.LINK_POST_COMMENTS;
			// Only post_comment sends the comment text, which is passed through postHtmlText
			// first.
			nameValuePairs.add(new BasicNameValuePair("comment", GlobalVars.postHtmlText(comment)));
		}else if (type.equals("photo")){
			link = GlobalVars.LINK_GET_GALLERY_COUPON;
		}else if (type.equals("post_share_fb")){
			link = GlobalVars.LINK_GET_SHARE_COUPON;
		}
		JSONObject json = jsonParser.postDataObject(link, nameValuePairs);
		return json;
	}
	
	protected void onProgressUpdate(Integer y) {
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		// The listener is optional; without one the reply is dropped.
		if (listener != null) listener.onPostExecute(type, result);
		super.onPostExecute(result);
	}
}
