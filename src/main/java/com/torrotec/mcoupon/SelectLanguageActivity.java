/*
 * Screen that picks the app language: either button stores its language code, then the code is
 * read back and, when it is "en" or "vn", stored in GlobalVars.lang with the matching
 * language_<code>.json asset parsed into GlobalVars.language. The screen then moves on to
 * LoginActivity.
 */
package com.torrotec.mcoupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrotec.mcoupon.data.GlobalVars;

public class SelectLanguageActivity extends Activity {

	private Button btnEn, btnVn;
	private TextView txt_1, txt_2;

	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_language);

		mActivity = this;
		
		txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_2 = (TextView) findViewById(R.id.txt_2);
		
		btnEn = (Button) findViewById(R.id.btnEn);
		btnVn = (Button) findViewById(R.id.btnVn);

		btnEn.setOnClickListener(onTouchButton);
		btnVn.setOnClickListener(onTouchButton);
		
		setFonts();
	}

	private void setFonts(){
		Typeface tf = Typeface.createFromAsset(mActivity.getAssets(), GlobalVars.fontRegular);
		
		txt_1.setTypeface(tf);
		txt_2.setTypeface(tf);
		
	}
	
	private View.OnClickListener onTouchButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Any button other than btnEn stores "vn".
			if (v.getId() == R.id.btnEn) {
				GlobalVars.saveLanguage(mActivity, "en");
			} else {
				GlobalVars.saveLanguage(mActivity, "vn");
			}

			// The stored value is read back rather than reused, so GlobalVars matches what was
			// saved; for "en" the asset read is "language_en.json".
			if (GlobalVars.loadLanguage(mActivity) != null) {
				if (GlobalVars.loadLanguage(mActivity).equals("vn")
						|| GlobalVars.loadLanguage(mActivity).equals("en")) {
					GlobalVars.lang = GlobalVars
							.loadLanguage(mActivity);
					
					String language = GlobalVars.loadJSONFromAsset(mActivity, "language_" + GlobalVars.lang + ".json");
					GlobalVars.language = GlobalVars.convertStringToJSONObject(language);
				}
			}

			goLogin();

		};
	};

	private void goLogin() {
		Intent mIntent = new Intent(this, LoginActivity.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}

}
