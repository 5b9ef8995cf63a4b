/*
 * Sends a profile change to the server in the background and hands the parsed JSON reply to a
 * listener on the UI thread. The caller sets the listener and either the avatar (for
 * "change_avatar") or the text fields through addData (for "update"), then executes with that
 * action name as the first parameter. The action name is kept in a field so onPostExecute can pass
 * it back along with the result. Both requests carry the language plus the email and key read from
 * GlobalVars.user; the avatar goes as a multipart JPEG, the update as form pairs, and any other
 * action name sends nothing and yields null.
 */
package com.torrotec.mcoupon.profile;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.HomeDataListener;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileProgressData extends AsyncTask<String, Integer, JSONObject> {

	private HomeDataListener listener;
	
	/**
	 * Set from params[0] in doInBackground and read again in onPostExecute, so the listener can
	 * tell which action a result belongs to.
	 */
	private String type;
	private String full_name;
	private String phone;
	private String job;
	private String brithday;
	private String address;
	private String password_new;
	private String password_current;
	private Bitmap avatar;
	
	public void addListener(HomeDataListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Needed before executing with "change_avatar", because doInBackground compresses this bitmap.
	 */
	public void addAvatar(Bitmap avatar){
		this.avatar = avatar;
	}
	
	/**
	 * Needed before executing with "update"; both password strings are compared against "" in
	 * doInBackground, so they must not be null.
	 */
	public void addData(String full_name, String phone, String job, 
			String brithday, String address, String password_new, String password_current){
		this.full_name			= full_name;
		this.phone				= phone;
		this.job				= job;
		this.brithday			= brithday;
		this.address			= address;
		this.password_new		= password_new;
		this.password_current	= password_current;
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
    protected JSONObject doInBackground(String... params) {
    	JSONObject json = null;
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// params[0] picks the request: "change_avatar" or "update"; any other value leaves json
		// null and no request is made.
		type = params[0];
		
		JSONObject user = GlobalVars.user;
		
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		
		// Empty defaults mean the request still goes out, with a blank email or key, if the user
		// object lacks either field.
		String email = "";
		String key = "";
		try {
			email = user.getString("email");
			key = user.getString("key");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("key", key));
		
		JSONParser jsonParser = new JSONParser();
		String link;
		
		// The avatar upload sends a multipart body instead of nameValuePairs, so email, key and
		// language are added again below as string parts.
		if(type.equals("change_avatar")){
			link = GlobalVars.LINK_UPLOAD_AVATAR;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
    		// The whole JPEG, at quality 90, is held in memory before it is sent.
    		avatar.compress(Bitmap.CompressFormat.JPEG, 90, stream);
    		byte[] byte_arr = stream.toByteArray();
    		ByteArrayBody bab = new ByteArrayBody(byte_arr, "upload.jpg");
    		
    		MultipartEntity reqEntity = new MultipartEntity(
    				HttpMultipartMode.BROWSER_COMPATIBLE);
    		reqEntity.addPart("file", bab);
    		
    		/**
    		 * Add Email + Key
    		 */
    		try {
    			reqEntity.addPart("email", new StringBody(email));
    			reqEntity.addPart("key", new StringBody(key));
    			reqEntity.addPart("language", new StringBody(GlobalVars.lang));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		 
    		json = jsonParser.postDataObjectWithBitmapData(link, reqEntity);
    		
		}else
		if(type.equals("update")){
			link = GlobalVars.LINK_UPDATE_PROFILE;
			
			// Free-text fields pass through GlobalVars.postHtmlText, while phone and dob are sent
			// as given.
			nameValuePairs.add(new BasicNameValuePair("full_name", GlobalVars.postHtmlText(full_name)));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("job_title", GlobalVars.postHtmlText(job)));
			nameValuePairs.add(new BasicNameValuePair("dob", brithday));
			nameValuePairs.add(new BasicNameValuePair("address", GlobalVars.postHtmlText(address)));
			
			// A password field is sent only when non-empty, so leaving both blank updates the
			// profile without touching the password.
			if(!password_new.equals(""))
				nameValuePairs.add(new BasicNameValuePair("password_new", password_new));
			
			if(!password_current.equals(""))
				nameValuePairs.add(new BasicNameValuePair("password_current", password_current));
			
			json = jsonParser.postDataObject(link, nameValuePairs);
			
		}
		
		return json;
    }
    
    protected void onProgressUpdate(Integer y) { 
        
    }

    @Override
    protected void onPostExecute(JSONObject result) {           
    	// Runs on the UI thread; with no listener set, the result is dropped.
    	if (listener != null) {
			listener.onPostExecute(type, result);
		}
        super.onPostExecute(result);
    }
}
