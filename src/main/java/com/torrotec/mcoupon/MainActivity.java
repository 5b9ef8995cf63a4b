/*
 * Acts as the launch screen: it stores the screen size, starts location and push-message setup,
 * and then a one-second timer decides where to go next. A stored language other than "vn" or "en"
 * opens language selection. Otherwise, with no saved user the login screen opens, and with one the
 * saved email and key are checked through ProgressAccount. The reply is stored by onResponseServer
 * and read by mainHandler when message 0 arrives, which either opens the home container or shows
 * an alert.
 */
package com.torrotec.mcoupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.ralrero.core.RalreroLog;
import com.google.android.gcm.GCMRegistrar;
import com.torrotec.mcoupon.data.Controller;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.ProgressAccount;
import com.torrotec.mcoupon.event.AccountListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements AccountListener{

	/**
	 * Kept so the timer and handler code can pass this activity as a context.
	 */
	private Activity mActivity;
	/**
	 * The application object cast to Controller, used for server registration and wake locks.
	 */
	Controller aController;
	private ProgressAccount mService;
	
	/**
	 * Last reply given to onResponseServer; mainHandler reads it, and null there is treated as no
	 * connection to the server.
	 */
	private JSONObject dataReponse;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mActivity=MainActivity.this;

		aController = (Controller) getApplicationContext();
		// Stores the default display size in pixels in GlobalVars.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		GlobalVars.screenWidth = size.x;
		GlobalVars.screenHeight = size.y;
		
		
		GlobalVars.getGPS(MainActivity.this);
		initGCM();
		// Both arguments are one second, so onFinish runs once after about a second and the empty
		// onTick has little chance to matter.
		MainCountDown mainCountDown = new MainCountDown(1000,1000);
		mainCountDown.start(); 
	}

	/**
	 * An empty registration id means the device has no GCM id yet, so one is requested with the
	 * project id. Otherwise the existing id is sent through Controller only when GCMRegistrar does
	 * not mark it as registered on the server.
	 */
	private void initGCM(){
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
		registerReceiver(mHandleMessageReceiver, new IntentFilter(GlobalVars.DISPLAY_MESSAGE_ACTION));
		final String regId = GCMRegistrar.getRegistrationId(this);
		GlobalVars.regId=regId;
		
		RalreroLog.Trace("Mcoupon regId "+regId);
		if (regId.equals("")) {
			GCMRegistrar.register(this, GlobalVars.projectID);
		} else {
			// Device is already registered on GCM, check server.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				aController.register(this,regId);
			}
		}
	}
	// Create a broadcast receiver to get message and show on screen
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
	
		// Shows the message text from the intent extras in a long toast while holding a wake lock
		// from Controller, which is released right after.
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(GlobalVars.EXTRA_MESSAGE);  
			// Waking up mobile if it is sleeping
			aController.acquireWakeLock(getApplicationContext());
			// Display message on the screen
			Toast.makeText(getApplicationContext(), "Got Message: " + newMessage, Toast.LENGTH_LONG).show(); 
			// Releasing wake lock
			aController.releaseWakeLock();
		}
	};


	/**
	 * Any exception is logged instead of thrown, and super.onDestroy still runs; if unregistering
	 * throws, GCMRegistrar.onDestroy is skipped.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * Hashes each signing certificate of the package with SHA and logs the Base64 text under the
	 * FLOW tag; lookup or algorithm errors are ignored.
	 */
	public void logKeyHash(){
	       try {
	              PackageInfo info = getPackageManager().getPackageInfo("com.torrotec.mcoupon", PackageManager.GET_SIGNATURES);
	              for (Signature signature : info.signatures) {
	                  MessageDigest md = MessageDigest.getInstance("SHA");
	                  md.update(signature.toByteArray());
	                  String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	                  Log.v("FLOW", "Keyhash:"+ keyHash); //log it as you need it.
	              }
	              }
	        catch (PackageManager.NameNotFoundException e) {
	       }
	       catch (NoSuchAlgorithmException e) {
	        }

	}
	
	/**
	 * goSelectLanguage, goLogin and goHome share one pattern: start the target, apply the
	 * left-slide transition, then finish this activity so Back does not return here.
	 */
	private void goSelectLanguage(){
		Intent mIntent = new Intent(MainActivity.this,SelectLanguageActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
	}
	
	
	private void goLogin(){
		Intent mIntent = new Intent(MainActivity.this,LoginActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
	}
	
	public class MainCountDown extends CountDownTimer {
		public MainCountDown(long initMillis, long interval) {
			super(initMillis, interval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
		@Override
		public void onFinish() {
			
			// User info is loaded before the branch because the check below reads GlobalVars.user.
			GlobalVars.loadUserInfo(mActivity);
			// Example: a stored "fr", or no stored language, fails both the "vn" and "en" tests,
			// so language selection opens and nothing else runs.
			if(GlobalVars.loadLanguage(mActivity)==null||(!GlobalVars.loadLanguage(mActivity).equals("vn")&&
					!GlobalVars.loadLanguage(mActivity).equals("en"))){
				goSelectLanguage();
			}else{
				// Text strings for the chosen language are loaded before checkUser, whose alerts
				// take their titles from getTextLanguage.
				GlobalVars.lang=GlobalVars.loadLanguage(mActivity);
				GlobalVars.loadTextLanguage(mActivity);
				if(GlobalVars.user == null){
					goLogin();
				}
				else
				{
					checkUser();
				}
			}
				
		}
	}
	
	/**
	 * Builds ProgressAccount with mainHandler and this activity. If the saved user lacks email or
	 * key, the JSONException is printed, no check starts, and the screen stays as it is.
	 */
	private void checkUser(){
		mService = new ProgressAccount(mainHandler,this);
		try {
			mService.addDataCheckUser(GlobalVars.user.getString("email"),GlobalVars.user.getString("key"));
			mService.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Only message code 0 is handled. A true status saves the returned info, reloads it into
	 * GlobalVars.user and opens home. A false status shows the server's message, and a null reply
	 * shows the not-connected text.
	 */
	public Handler mainHandler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				if(dataReponse != null){
					try {
						if(dataReponse.getBoolean("status"))
						{
							GlobalVars.saveUserInfo(mActivity, dataReponse.getJSONObject("info"));
							GlobalVars.loadUserInfo(mActivity);
							goHome();
						}
						else
						{
							showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"), dataReponse.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"),
							GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
				}
				break;
			}
	}};  
	
	/**
	 * Builds a one-button dialog; with no click listener, Close only dismisses it.
	 */
	public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(message)
		.setNeutralButton("Close", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only stores the reply, which mainHandler acts on, so it must be set before message 0 is
	 * handled.
	 */
	@Override
	public void onResponseServer(String type, JSONObject data) {
		dataReponse = data;
	}
	private void goHome(){
		Intent mIntent = new Intent(MainActivity.this,ContainerMain.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
	}
}
