/*
 * Registration screen that checks its form fields and sends them to the server. onSignUp tests the
 * fields in a fixed order and alerts on the first one that fails; when all pass it shows a spinner
 * and starts a ProgressAccount with the email, password, full name and phone. The response arrives
 * through onResponseServer, which only stores it, and mainHandler reads that stored value when
 * message 0 arrives. A true "status" saves the user info and opens ContainerMain; otherwise the
 * server's message is shown. The back button and the Back key both return to LoginActivity.
 */
package com.torrotec.mcoupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrero.core.RalreroLog;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.ProgressAccount;
import com.torrotec.mcoupon.event.AccountListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements AccountListener{
	
	private Button btn_back, btn_sign_up;
	private TextView title_page;
	private EditText input_email, input_password, input_re_password, input_fullname, input_phone;
	private CheckBox check_register;
	
	private Activity mActivity;
	private ProgressDialog progressDialog;
	
	private ProgressAccount mService;
	/**
	 * Last server response, written by onResponseServer and read by mainHandler; null there means
	 * the server could not be reached.
	 */
	private JSONObject dataReponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		mActivity = this;
		
		btn_back = (Button) findViewById(R.id.btn_back);
		title_page = (TextView) findViewById(R.id.title_page);
		
		input_email = (EditText) findViewById(R.id.input_email);
		input_password = (EditText) findViewById(R.id.input_password);
		input_re_password = (EditText) findViewById(R.id.input_re_password);
		input_fullname = (EditText) findViewById(R.id.input_fullname);
		input_phone = (EditText) findViewById(R.id.input_phone);
		
		btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
		
		check_register = (CheckBox) findViewById(R.id.check_register);
		
		btn_back.setOnClickListener(onClickButton);
		btn_sign_up.setOnClickListener(onClickButton);
		
		setFonts();
		init();
	}
	
	/**
	 * Hints and labels come from the GlobalVars language table, so they follow the language chosen
	 * earlier.
	 */
	private void init(){
		input_email.setHint(GlobalVars.getTextLanguage("holder_input_email"));
		input_password.setHint(GlobalVars.getTextLanguage("holder_input_password"));
		input_re_password.setHint(GlobalVars.getTextLanguage("holder_input_re_password"));
		input_fullname.setHint(GlobalVars.getTextLanguage("holder_input_fullname"));
		input_phone.setHint(GlobalVars.getTextLanguage("holder_input_phone"));
		btn_sign_up.setText(GlobalVars.getTextLanguage("txt_btn_sign_up"));
		check_register.setText(GlobalVars.getTextLanguage("txt_alert_agree_term"));
		title_page.setText(GlobalVars.getTextLanguage("txt_title_register"));
		
	}
	
	/**
	 * One listener serves both buttons and dispatches on the view id.
	 */
	private View.OnClickListener onClickButton = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_back:
				onBack();
				break;
				
			case R.id.btn_sign_up:
				onSignUp();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Regular font for the title, inputs and checkbox, bold for the sign-up button, each loaded
	 * from the assets folder.
	 */
	private void setFonts(){
		Typeface tf;
		
		tf = Typeface.createFromAsset(mActivity.getAssets(), GlobalVars.fontRegular);
		
		title_page.setTypeface(tf);
		
		input_email.setTypeface(tf);
		input_password.setTypeface(tf);
		input_re_password.setTypeface(tf);
		input_fullname.setTypeface(tf);
		input_phone.setTypeface(tf);
		
		check_register.setTypeface(tf);
		
		// Bold
		tf = Typeface.createFromAsset(mActivity.getAssets(), GlobalVars.fontBold);
		
		btn_sign_up.setTypeface(tf);
		
	}
	
	/**
	 * Opens LoginActivity with a right slide and finishes this screen so it is not left on the
	 * back stack.
	 */
	private void onBack() {
		Intent mIntent = new Intent(this, LoginActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}
	
	/**
	 * Opens the main container with a left slide and finishes, so back does not return to the
	 * form.
	 */
	private void goHome(){
		Intent mIntent = new Intent(this, ContainerMain.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}
	
	/**
	 * Checks stop at the first failure, and matching is tested before length: "abc" typed in both
	 * password fields passes the match and then fails the six-character minimum.
	 */
	private void onSignUp() {
		if(input_email.getText().toString().equals("")){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_email"));
		}
		else if(!GlobalVars.isValidEmail(input_email.getText().toString())){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_email_valid"));
		}
		else if(input_password.getText().toString().equals("")){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_password"));
		}
		else if(input_password.getText().toString().equals("")){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_password"));
		}
		else if(!input_password.getText().toString().equals(input_re_password.getText().toString())){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_password_not_math"));
		}
		else if(input_password.getText().toString().length() < 6){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_password_limit"));
		}
		else if(input_fullname.getText().toString().equals("")){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_full_name"));
		}
		else if(input_phone.getText().toString().equals("")){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_phone"));
		}
		else if(!check_register.isChecked()){
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"), GlobalVars.getTextLanguage("txt_alert_agree_term"));
		}
		else {
			// Spinner stays up until mainHandler receives message 0.
			this.progressDialog = ProgressDialog.show(this, "", "", true);
			
			// ProgressAccount gets the handler to signal completion and this activity as listener
			// for the response data.
			mService = new ProgressAccount(this.mainHandler, this);
			mService.addDataRegister(input_email.getText().toString(), input_password.getText().toString(), input_fullname.getText().toString(), input_phone.getText().toString());
			mService.start();
		}
	}
	
	public void showAlertDialog(Context context, String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(message)
		.setNeutralButton("Close", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	// ==== Handler ================
	public Handler mainHandler = new Handler() {
		
		  @Override
		  public void handleMessage(Message msg) {
			  if(msg.what == 0){
				  
				  progressDialog.dismiss();
				  
				  if(dataReponse != null){
					  RalreroLog.Trace(dataReponse);
					  try {
						// status true: the "info" object is saved as the user and the home screen
						// opens; false: the server's "message" text is shown.
						if(dataReponse.getBoolean("status")){
							GlobalVars.saveUserInfo(mActivity, dataReponse.getJSONObject("info"));
							goHome();
						}
						else{
							showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert_register"),  dataReponse.getString("message"));
						}
					} 
				  	catch (JSONException e) {
						e.printStackTrace();
					}
				  	
				  }
				  else{
					  showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
				  }
			  }
		  }
	};

	@Override
	public void onResponseServer(String type, JSONObject data) {
		dataReponse = data;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The Back key is consumed and goes through onBack, so it behaves like the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	
}
