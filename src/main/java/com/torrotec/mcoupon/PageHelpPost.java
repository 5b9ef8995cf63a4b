/*
 * Sending shows a spinner and starts a new HelpPostProgressData with the question text and this
 * fragment as its listener. The one-argument onPostExecute receives the reply, closes the spinner
 * and shows either a connection error or the server's message. When the reply's status is true,
 * the container is asked to go back. Texts are set in onStart, so they follow the current
 * language.
 */
package com.torrotec.mcoupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.my_help_post.HelpPostProgressData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the help desk a question. The server's message shows, and a question that was taken leads
 * back to the help list.
 */
public class PageHelpPost extends Fragment implements HomeDataListener {

	/**
	 * Passed in by the constructor and used for dialogs and fonts.
	 */
	private Activity activity;
	private ContainerListener listener;

	private TextView title_page;
	private EditText input_question;
	private Button btn_send;

	private ProgressDialog progressDialog;
	/**
	 * A new task is made on every send.
	 */
	private HelpPostProgressData mService;

	public PageHelpPost(Activity activity, ContainerListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.page_help_post, container, false);

		title_page = (TextView) layout.findViewById(R.id.title_page);
		input_question = (EditText) layout.findViewById(R.id.input_question);
		btn_send = (Button) layout.findViewById(R.id.btn_send);
		Button btn_back = (Button) layout.findViewById(R.id.btn_back);
		Button btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.openContentBack();
				}
			}
		});
		btn_menu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.showMenu("right");
				}
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is dismissed only in onPostExecute(JSONObject), so every reply must
				// reach that method.
				progressDialog = ProgressDialog.show(activity, "", "", true);
				mService = new HelpPostProgressData();
				mService.addListener(PageHelpPost.this);
				// The text is sent as typed; an empty question is not checked here.
				mService.execute(input_question.getText().toString());
			}
		});

		GlobalVars.setFontTitle(activity, title_page);
		GlobalVars.setFontRegular(activity, input_question);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		title_page.setText(GlobalVars.getTextLanguage("help_btn_ask"));
		input_question.setHint(GlobalVars.getTextLanguage("help_holder_question"));
		btn_send.setText(GlobalVars.getTextLanguage("txt_comment_send"));
	}

	@Override
	public void onPostExecute(JSONObject dt) {
		progressDialog.dismiss();
		// A null reply means the server could not be reached.
		if (dt == null) {
			showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			return;
		}
		try {
			// The message is shown for success and failure alike; only a true status also goes
			// back, after the alert has been opened.
			showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), dt.getString("message"));
			if (dt.getBoolean("status") && listener != null) {
				listener.openContentBack();
			}
		} catch (JSONException e) {
			// A reply without "message" or "status" is only logged, so no alert may show.
			e.printStackTrace();
		}
	}

	/**
	 * This page only reacts to the one-argument callback, so this does nothing.
	 */
	@Override
	public void onPostExecute(String type, JSONObject dt) {
	}

	public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The Close button has no listener and only dismisses the dialog.
		builder.setTitle(title).setMessage(message).setNeutralButton("Close", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
