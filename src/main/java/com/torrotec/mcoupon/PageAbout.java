package com.torrotec.mcoupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;

/**
 * Static page about the app. Like PageGuide, it shows a bundled HTML file in the current
 * language; titleKey and page name the title text and the file.
 */
public class PageAbout extends Fragment {

	protected String titleKey = "txt_profile_about";
	protected String page = "about_";

	private Activity activity;
	private ContainerListener listener;

	private TextView title_page;
	private WebView web_view;

	public PageAbout(Activity activity, ContainerListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.page_web, container, false);

		title_page = (TextView) layout.findViewById(R.id.title_page);
		web_view = (WebView) layout.findViewById(R.id.web_view);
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

		GlobalVars.setFontTitle(activity, title_page);
		return layout;
	}

	/**
	 * Set on every start, so a language change shows the page in the new language.
	 */
	@Override
	public void onStart() {
		super.onStart();
		title_page.setText(GlobalVars.getTextLanguage(titleKey));
		web_view.loadUrl("file:///android_asset/" + page + GlobalVars.lang + ".html");
	}
}
