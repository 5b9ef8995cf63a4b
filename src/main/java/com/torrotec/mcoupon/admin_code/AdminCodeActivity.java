/*
 * Shows the coupon title and code passed in the launching intent and lets the user type a password
 * for it. Pressing login sends the password, code and merchant id to the server through an
 * AdminProgressData background task. The task reports back through the JSONObject form of
 * onPostExecute, which closes the progress dialog and shows the server's "message" field in an
 * alert. The password field starts empty and is filled from the input box only when login is
 * pressed.
 */
package com.torrotec.mcoupon.admin_code;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.HomeDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminCodeActivity extends Activity implements HomeDataListener {
	private Button btn_back, btn_login;
	private TextView title_page, coupon_title, coupon_code;
	private EditText input_password;
	private Activity activity;
	
	private AdminProgressData mService;
	
	private int merchantID;
	private String couponTitle, code, password;
	private ProgressDialog progressDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		title_page = (TextView) findViewById(R.id.title_page);
		
		coupon_title = (TextView) findViewById(R.id.coupon_title);
		coupon_code = (TextView) findViewById(R.id.coupon_code);
		
		input_password = (EditText) findViewById(R.id.input_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		
		activity = this;
		
		btn_back.setOnClickListener(onClose);
		btn_login.setOnClickListener(onSubmit);
		
		Intent i = getIntent();
		// A missing merchant_id extra becomes 0, and it is sent as its decimal string, so "0" goes
		// to the server.
		merchantID = i.getIntExtra("merchant_id", 0);
		couponTitle = i.getStringExtra("coupon_title");
		code = i.getStringExtra("code");
		password = "";
		
		GlobalVars.setFontTitle(activity, title_page);
		GlobalVars.setFontRegular(activity, coupon_title);
		GlobalVars.setFontRegular(activity, coupon_code);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The texts are set again on every start from the fields filled once in onCreate.
		title_page.setText("Admin");
		coupon_title.setText(couponTitle);
		coupon_code.setText(code);
	}
	
	
	private void SubmitData() {
		// The dialog is shown before the task starts and is closed only in
		// onPostExecute(JSONObject), so each submit must reach that callback.
		progressDialog = ProgressDialog.show(activity, "", "", true);
		mService = new AdminProgressData();
		mService.addListener(this);
		// AdminProgressData reads the arguments by position in this order: password, code,
		// merchant id. String.valueOf turns a missing code extra into "null".
		mService.execute(password, String.valueOf(code), String.valueOf(merchantID));
	}
	
	
	View.OnClickListener onClose = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	};
	
	View.OnClickListener onSubmit = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The text is read at click time, so each submit sends what is typed at that moment.
			password = input_password.getText().toString();
			SubmitData();
		}
	};

	@Override
	public void onPostExecute(String type, JSONObject dt) {}

	@Override
	public void onPostExecute(JSONObject dt) {
		mService = null;

		progressDialog.dismiss();
		
		// With a null result, or no "message" key, the dialog just closes and no alert appears.
		if (dt != null) {
			try {
				String msg = dt.getString("message");
				showAlertDialog(activity, "Thông Báo", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title).setMessage(message)
				.setNeutralButton("Close", null);
		AlertDialog alert = builder.create();

		alert.show();
	}
	
}
