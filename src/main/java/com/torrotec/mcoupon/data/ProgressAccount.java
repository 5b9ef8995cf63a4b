/*
 * Runs one account request against the server on a background thread: login by password or by
 * fb_id, registration, password reset, or a user check. The caller constructs it with a Handler
 * and an optional AccountListener, calls an addData method to choose the request and store its
 * fields, then starts the thread. run dispatches on the stored type, and the chosen method posts
 * form parameters through JSONParser. It then hands the parsed response to the listener and
 * finally signals the handler through resultsData.
 */
package com.torrotec.mcoupon.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralrero.core.RalreroLog;
import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.event.AccountListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProgressAccount extends Thread {

	/**
	 * Request fields filled by the addData methods. Each request reads only the fields it sends,
	 * so the others may stay null.
	 */
	private String email;
	private String pass;
	private String full_name;
	private String key;
	private String user_name;
	/**
	 * Selects the request in run; it stays null until an addData method sets it.
	 */
	private String type;
	private String phone;
	private String fb_id;
	
	/**
	 * Receives the completion message from resultsData. It must be non-null, because it is used
	 * without a check.
	 */
	private Handler parentHandler;
	private AccountListener listener;
	
	public ProgressAccount(Handler handler, AccountListener listener) {
		// listener may be null; each request method checks it before calling it.
		this.parentHandler = handler;
		
		this.listener = listener;
	}
	public void run() {
		super.run();

		// type must have been set by an addData call before start, because it is dereferenced
		// here. An unrecognized value runs no request and sends no message to the handler.
		if (type.equals("login")) {
			this.onPostLogin();
		} else if (type.equals("login_fb")) {
			this.onPostLoginFB();
		} else if (type.equals("forget")) {
			this.onPostForgetPassword();
		} else if (type.equals("register")) {
			this.onPostRegister();
		}
		else if (type.equals("check_user")) {
			this.onPostCheckUser();
		}
	}
	
	public void addDataCheckUser(String email, String key) {
		// Each addData call overwrites type and any fields it shares with other calls, so only the
		// last call before start takes effect.
		this.type = "check_user";
		
		this.email = email;
		this.key = key;
	}
	public void addDataLogin(String email, String pass) {
		this.type = "login";

		this.email = email;
		this.pass = pass;
	}
	public void addDataLoginFB(String email, String fb_id, String user_name, String full_name) {
		this.type = "login_fb";

		this.email = email;
		this.fb_id = fb_id;
		this.user_name = user_name;
		this.full_name = full_name;
	}
	public void addDataForgetPass(String email) {
		this.email = email;
		
		this.type = "forget";
	}
	public void addDataRegister(String email,String password, String fullname, String phone) {
		this.type = "register";
		
		this.email = email;
		this.pass = password;
		this.full_name = fullname;
		this.phone = phone;
	}
	
	private void onPostCheckUser()
	{
		JSONParser jsonParser = new JSONParser();
		//ArrayList params
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("email", this.email));
		nameValuePairs.add(new BasicNameValuePair("key", this.key));
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("token", GlobalVars.regId));
		nameValuePairs.add(new BasicNameValuePair("device", GlobalVars.getDeviceName()));
		nameValuePairs.add(new BasicNameValuePair("device_type", "android"));
		
		// Posts the stored key to the get-user endpoint. The token is GlobalVars.regId and the
		// device name comes from getDeviceName; the response is traced before it is handed on.
		JSONObject data = jsonParser.postDataObject(GlobalVars.LINK_GET_USER, nameValuePairs);
		
		RalreroLog.Trace(data);
		if (this.listener != null) {
			// The listener runs on this worker thread, not on the handler's thread.
			this.listener.onResponseServer(this.type, data);
		}

		// Sent after the listener returns, whatever the response was, so it marks completion
		// rather than success.
		resultsData("true");
	}
	
	private void onPostLogin()
	{
		JSONParser jsonParser = new JSONParser();
		//ArrayList params
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// Both login variants post to the same login endpoint and are told apart by this value:
		// web here, fb in onPostLoginFB.
		nameValuePairs.add(new BasicNameValuePair("type", "web"));
		nameValuePairs.add(new BasicNameValuePair("email", this.email));
		nameValuePairs.add(new BasicNameValuePair("password", this.pass));
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("token", GlobalVars.regId));
		nameValuePairs.add(new BasicNameValuePair("device", GlobalVars.getDeviceName()));
		nameValuePairs.add(new BasicNameValuePair("device_type", "android"));
		
		JSONObject data = jsonParser.postDataObject(GlobalVars.LINK_LOGIN, nameValuePairs);
		
		if (this.listener != null) {
			this.listener.onResponseServer(this.type, data);
		}

		resultsData("true");
	}
	private void onPostLoginFB()
	{
		JSONParser jsonParser = new JSONParser();
		//ArrayList params
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("type", "fb"));
		nameValuePairs.add(new BasicNameValuePair("email", this.email));
		nameValuePairs.add(new BasicNameValuePair("full_name", this.full_name));
		nameValuePairs.add(new BasicNameValuePair("user_name", this.user_name));
		nameValuePairs.add(new BasicNameValuePair("fb_id", this.fb_id));
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("token", GlobalVars.regId));
		nameValuePairs.add(new BasicNameValuePair("device", GlobalVars.getDeviceName()));
		nameValuePairs.add(new BasicNameValuePair("device_type", "android"));
		
		JSONObject data = jsonParser.postDataObject(GlobalVars.LINK_LOGIN, nameValuePairs);
		
		if (this.listener != null) {
			this.listener.onResponseServer(this.type, data);
		}

		resultsData("true");
	}

	private void onPostForgetPassword()
	{
		JSONParser jsonParser = new JSONParser();
		//ArrayList params
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// Sends only the email and language, without the token or device fields.
		nameValuePairs.add(new BasicNameValuePair("email", this.email));
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		
		JSONObject data = jsonParser.postDataObject(GlobalVars.LINK_FORGET_PASSWORD, nameValuePairs);
		
		if (this.listener != null) {
			this.listener.onResponseServer(this.type, data);
		}
		
		resultsData("true");
	}
	
	private void onPostRegister()
	{
		JSONParser jsonParser = new JSONParser();
		//ArrayList params
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// Registration sends the password, full name and phone along with the same language, token
		// and device fields as login.
		nameValuePairs.add(new BasicNameValuePair("email", this.email));
		nameValuePairs.add(new BasicNameValuePair("password", this.pass));
		nameValuePairs.add(new BasicNameValuePair("full_name", this.full_name));
		nameValuePairs.add(new BasicNameValuePair("phone", this.phone));
		nameValuePairs.add(new BasicNameValuePair("language", GlobalVars.lang));
		nameValuePairs.add(new BasicNameValuePair("token", GlobalVars.regId));
		nameValuePairs.add(new BasicNameValuePair("device", GlobalVars.getDeviceName()));
		nameValuePairs.add(new BasicNameValuePair("device_type", "android"));
		
		JSONObject data = jsonParser.postDataObject(GlobalVars.LINK_REGISTER, nameValuePairs);
		
		if (this.listener != null) {
			this.listener.onResponseServer(this.type, data);
		}

		resultsData("true");
	}
	
	
	public void resultsData(String status) {
		// Builds a message with what set to 0 and a bundle whose status entry holds the given
		// string; every request method passes "true".
		Message msgToParent = new Message();
		Bundle b = new Bundle();
		msgToParent.what = 0;
		b.putString("status", status);
		msgToParent.setData(b);
		parentHandler.sendMessage(msgToParent);
	}
}
