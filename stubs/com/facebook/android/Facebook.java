/*
 * Stand-in for the Facebook Android SDK 3.x Facebook class, a sign-in and sharing service that is
 * not rebuilt here. The feed dialog is a plain dialog that names what would be shared; sign-in
 * always succeeds, and "me" is a local test account.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void dialog(Context context, String action, Bundle params, final DialogListener listener) {
		new AlertDialog.Builder(context)
				.setTitle("Facebook " + action)
				.setMessage(params.getString("name") + "\n" + params.getString("description") + "\n" + params.getString("link"))
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete(new Bundle());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.show();
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	public String request(String graphPath) {
		return "{\"id\":\"100000000000001\",\"email\":\"facebook.user@example.com\","
				+ "\"username\":\"facebook.user\",\"name\":\"Facebook User\"}";
	}
}
