/*
 * Works like the password screen, but the password comes from a scanned QR code instead of typing.
 * The scan button opens ZBarScannerActivity, limited to QR codes and given the merchant id.
 * onActivityResult splits the result on "-" and checks it before storing the password and running
 * AdminProgressData. The result callback shows the server message and, when "status" is true,
 * passes the returned "point" to GlobalVars.updatePointForUser. Both the on-screen back button and
 * the device back key close the activity.
 */
package com.torrotec.mcoupon.admin_code;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarConstants;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.HomeDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminScanQRCodeActivity extends Activity implements HomeDataListener {
	private Button btn_back, btn_scan;
	private TextView title_page, coupon_title, coupon_code;
	
	private Activity activity;
	
	private AdminProgressData mService;
	
	private int merchantID;
	private String couponTitle, code, password; 
	
	private ProgressDialog progressDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_scan_qrcode);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		title_page = (TextView) findViewById(R.id.title_page);
		
		coupon_title = (TextView) findViewById(R.id.coupon_title);
		coupon_code = (TextView) findViewById(R.id.coupon_code);
		
		btn_scan = (Button) findViewById(R.id.btn_scan);
		
		activity = this;
		
		btn_back.setOnClickListener(onClose);
		btn_scan.setOnClickListener(onScan);
		
		Intent i = getIntent();
		merchantID = i.getIntExtra("merchant_id", 0);
		couponTitle = i.getStringExtra("coupon_title");
		code = i.getStringExtra("code");
		// The password stays empty until a scan matches, because SubmitData is called only from
		// onActivityResult.
		password = "";
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		title_page.setText("Admin");
		coupon_title.setText(couponTitle);
		coupon_code.setText(code);
	}
	
	private void SubmitData() {
		progressDialog = ProgressDialog.show(activity, "", "", true);
		mService = new AdminProgressData();
		mService.addListener(this);
		mService.execute(password, String.valueOf(code), String.valueOf(merchantID));
	}
	
	View.OnClickListener onClose = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	};
	
	View.OnClickListener onScan = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openScaner();
		}
	};

	@Override
	public void onPostExecute(String type, JSONObject dt) {}

	@Override
	public void onPostExecute(JSONObject dt) {
		mService = null;

		progressDialog.dismiss();
		
		if (dt != null) {
			try {
				String msg = dt.getString("message");
				// The alert is shown before "status" is read, so the message still appears if
				// "status" or "point" is missing and the exception skips the point update.
				showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), msg);
				
				Boolean status = dt.getBoolean("status");
				if (status) {
					int point = dt.getInt("point");
					GlobalVars.updatePointForUser(activity, point);
				}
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
	
	


	// Scanner
	private static final int ZBAR_SCANNER_REQUEST = 0;
	/**
	 * onActivityResult treats both request codes the same way, and openScaner uses only
	 * ZBAR_SCANNER_REQUEST.
	 */
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;

	private void openScaner() {
		if (isCameraAvailable()) {
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			// 64: ZBar symbol type for QR codes
			intent.putExtra(ZBarConstants.SCAN_MODES,
					new int[] { 64 });
			intent.putExtra(ZBarConstants.SCAN_MERCHANT_ID, merchantID);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			showAlertDialog(this, "Thông báo", "Camera không hoạt động nên không thể scan QR Code");
		}
	}

	/**
	 * This checks only that the device reports a camera feature, not that the camera can be
	 * opened.
	 */
	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ZBAR_SCANNER_REQUEST:
		case ZBAR_QR_SCANNER_REQUEST:
			if (resultCode == RESULT_OK) {
				// Expected scan format: "Mcoupon-<merchant id>-<password>"
				String[] code = data.getStringExtra(ZBarConstants.SCAN_RESULT).split("-");

				// Example: "Mcoupon-12-abc" with merchant id 12 gives the password "abc".
				// "Mcoupon-12-a-b" splits into four parts and is ignored, so a password that
				// contains "-" can never match. trim() allows spaces around each part.
				if (code != null && code.length == 3 && code[0].trim().equals("Mcoupon")) {
					// A code for another merchant, or with a non-numeric merchant part, is ignored
					// with no message.
					if (code[1].trim().equals(String.valueOf(merchantID))) {
						password = code[2].trim();
						SubmitData();
					}
				}
				
				
				// This break is on the success path only; the cancel branch falls through to
				// default, which also just breaks.
				break;
			} else if (resultCode == RESULT_CANCELED && data != null) {
				String error = data.getStringExtra(ZBarConstants.ERROR_INFO);
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				}
			}
		default:
			break;

		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = true;
	    switch (keyCode) {
	        // The back key closes the activity directly and reports the key as handled, so the
	        // default back handling does not run.
	        case KeyEvent.KEYCODE_BACK:
	        {
	        	activity.finish();
	            break;
	        }
	        default:
	        {
	            handled = super.onKeyDown(keyCode, event);
	            break;
	        }
	    }
	    return handled;
	}
	
}
