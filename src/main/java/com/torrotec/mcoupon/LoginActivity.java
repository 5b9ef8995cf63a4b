/*
 * Each button first validates the fields, then newService shows a spinner and builds a
 * ProgressAccount bound to mainHandler and to this screen as its AccountListener. The service
 * reports through onResponseServer, which only stores the request type and the reply, and then
 * through message 0 on mainHandler, which reads those stored values. The handler therefore relies
 * on onResponseServer having run before message 0 arrives. A successful log-in saves the user,
 * loads it into GlobalVars and replaces this screen with home.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.ProgressAccount;
import com.torrotec.mcoupon.event.AccountListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen: email and password, Facebook, a forgotten password, or on to registration. The
 * reply is handled in mainHandler as RegisterActivity handles its own.
 */
public class LoginActivity extends Activity implements AccountListener {

	private Button btn_login, btn_login_fb, btn_forget, btn_sign_up;
	private TextView title_page;
	private EditText input_email, input_password;

	private Activity mActivity;
	private ProgressDialog progressDialog;

	/**
	 * Replaced by newService on every request.
	 */
	private ProgressAccount mService;
	/**
	 * Filled by onResponseServer and read by mainHandler; null there means the server could not be
	 * reached.
	 */
	private JSONObject dataReponse;
	/**
	 * The type of the last request, compared with "forget" in mainHandler.
	 */
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mActivity = this;

		title_page = (TextView) findViewById(R.id.title_page);
		input_email = (EditText) findViewById(R.id.input_email);
		input_password = (EditText) findViewById(R.id.input_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login_fb = (Button) findViewById(R.id.btn_login_fb);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		btn_sign_up = (Button) findViewById(R.id.btn_sign_up);

		btn_login.setOnClickListener(onClickButton);
		btn_login_fb.setOnClickListener(onClickButton);
		btn_forget.setOnClickListener(onClickButton);
		btn_sign_up.setOnClickListener(onClickButton);

		setFonts();
		// Texts are set once here in the current language, so they do not follow a language change
		// made while this screen is open.
		init();
	}

	private void init() {
		title_page.setText(GlobalVars.getTextLanguage("txt_title_login"));
		input_email.setHint(GlobalVars.getTextLanguage("holder_input_email"));
		input_password.setHint(GlobalVars.getTextLanguage("holder_input_password"));
		btn_login.setText(GlobalVars.getTextLanguage("txt_btn_login"));
		btn_login_fb.setText(GlobalVars.getTextLanguage("txt_btn_login_fb"));
		btn_forget.setText(GlobalVars.getTextLanguage("txt_btn_forget_password"));
		btn_sign_up.setText(GlobalVars.getTextLanguage("txt_btn_sign_up"));
	}

	private void setFonts() {
		Typeface tf = Typeface.createFromAsset(mActivity.getAssets(), GlobalVars.fontRegular);
		title_page.setTypeface(tf);
		input_email.setTypeface(tf);
		input_password.setTypeface(tf);
		btn_forget.setTypeface(tf);
		btn_sign_up.setTypeface(tf);

		tf = Typeface.createFromAsset(mActivity.getAssets(), GlobalVars.fontBold);
		btn_login.setTypeface(tf);
		btn_login_fb.setTypeface(tf);
	}

	/**
	 * One listener serves all four buttons and dispatches on the view id; any other id is ignored.
	 */
	private View.OnClickListener onClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				onLogin();
				break;
			case R.id.btn_login_fb:
				onLoginFB();
				break;
			case R.id.btn_forget:
				onForgetPassword();
				break;
			case R.id.btn_sign_up:
				goRegister();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the first failing check of the email field, as RegisterActivity checks it.
	 */
	private boolean checkEmail() {
		// The empty case is tested first, so an empty field reports "enter email" rather than
		// "invalid email".
		if (input_email.getText().toString().equals("")) {
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_email"));
			return false;
		}
		if (!GlobalVars.isValidEmail(input_email.getText().toString())) {
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_email_valid"));
			return false;
		}
		return true;
	}

	private void onLogin() {
		if (!checkEmail()) {
			return;
		}
		// Only emptiness is checked here; any non-empty password goes to the server.
		if (input_password.getText().toString().equals("")) {
			showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_password"));
			return;
		}
		// newService has just set mService, so start runs the request filled on this line.
		newService().addDataLogin(input_email.getText().toString(), input_password.getText().toString());
		mService.start();
	}

	private void onForgetPassword() {
		if (checkEmail()) {
			newService().addDataForgetPass(input_email.getText().toString());
			mService.start();
		}
	}

	private void onLoginFB() {
		final Facebook fb = new Facebook(getResources().getString(R.string.app_fb_id));
		// Only the email permission is requested; onComplete then reads the "me" profile.
		fb.authorize(this, new String[] { "email" }, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				try {
					JSONObject me = new JSONObject(fb.request("me"));
					// The profile's email, id, username and name all go to the server; a missing
					// field throws JSONException, which is only logged.
					newService().addDataLoginFB(me.getString("email"), me.getString("id"), me.getString("username"), me.getString("name"));
					mService.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Facebook errors and a cancel are ignored and leave the screen as it is.
			@Override
			public void onFacebookError(FacebookError e) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * mainHandler dismisses the spinner shown here when message 0 arrives.
	 */
	private ProgressAccount newService() {
		// A spinner with empty title and message.
		progressDialog = ProgressDialog.show(this, "", "", true);
		mService = new ProgressAccount(mainHandler, this);
		return mService;
	}

	private void goRegister() {
		Intent mIntent = new Intent(this, RegisterActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		// Finishing means Back on the next screen does not return to this one.
		finish();
	}

	private void goHome() {
		Intent mIntent = new Intent(this, ContainerMain.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}

	public void showAlertDialog(Context context, String title, String message) {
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
			// Any other message value is ignored.
			if (msg.what == 0) {
				// Dismissed first, so the spinner goes away in every outcome below.
				progressDialog.dismiss();

				if (dataReponse != null) {
					try {
						// A forgotten password only shows the server's message; a log-in that
						// succeeds saves "info" as the user and opens home.
						if (dataReponse.getBoolean("status") && !action.equals("forget")) {
							GlobalVars.saveUserInfo(mActivity, dataReponse.getJSONObject("info"));
							// Reads back what was just saved, so GlobalVars.user holds the new
							// user before home opens.
							GlobalVars.loadUserInfo(mActivity);
							goHome();
						} else {
							// Reached by a failed log-in and by every forgotten-password reply;
							// the server's own text is shown.
							showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"), dataReponse.getString("message"));
						}
					} catch (JSONException e) {
						// A reply lacking "status", "info" or "message" is only logged; the
						// spinner is already gone.
						e.printStackTrace();
					}
				} else {
					showAlertDialog(mActivity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
				}
			}
		}
	};

	@Override
	public void onResponseServer(String type, JSONObject data) {
		// Only stores the values; the screen reacts when message 0 reaches mainHandler.
		action = type;
		dataReponse = data;
	}
}
