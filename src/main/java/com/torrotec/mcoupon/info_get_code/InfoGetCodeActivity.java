/*
 * Shows a bundled help page in a WebView with a close button that finishes the activity, and picks
 * the page by the current app language each time the activity starts.
 */
package com.torrotec.mcoupon.info_get_code;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;

public class InfoGetCodeActivity extends Activity {

	private Button btnClose;
	private WebView web_view;
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_get_code_activity);
		
		btnClose = (Button) findViewById(R.id.btnClose);
		web_view = (WebView) findViewById(R.id.web_view);
		activity = this;
		
		btnClose.setOnClickListener(onClose);
	}

	View.OnClickListener onClose = new View.OnClickListener() {
		public void onClick(View v) {
			activity.finish();
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		
		web_view.getSettings().setJavaScriptEnabled(true);
		// The asset name comes from GlobalVars.lang, so "en" loads help_get_code_en.html. Loading
		// in onStart rather than onCreate means the page follows the language whenever the screen
		// returns.
		web_view.loadUrl("file:///android_asset/help_get_code_" + GlobalVars.lang + ".html");
	}
}
