/*
 * Fills a list with a fixed sequence of right-menu rows: a user header, profile entries, gift
 * entries, a language switch and sign-out, split by line rows and closed by an end row. Labels
 * come from GlobalVars.getTextLanguage and badge counts from GlobalVars.user. A tap forwards the
 * row's MenuRightItem to the MenuListener. A language change coming from the adapter rebuilds the
 * rows and is then passed on to an optional outer LangListener.
 */
package com.torrotec.mcoupon.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.LangListener;
import com.torrotec.mcoupon.event.MenuListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuRight extends LinearLayout implements LangListener {

	private Activity activity;
	private ListView mainListView;
	private MenuRightAdapter listAdapter;
	private List<MenuRightItem> data;
	private MenuListener listener;
	private LangListener listenerLang;

	public MenuRight(Activity mainActivity, MenuListener event) {
		super(mainActivity);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.menu_right, this, true);

		this.activity = mainActivity;
		this.listener = event;

		mainListView = (ListView) findViewById(R.id.mainListView);

		// The same list object is given to the adapter, so initData only edits this list and then
		// notifies.
		data = new ArrayList<MenuRightItem>();

		listAdapter = new MenuRightAdapter(activity, R.layout.menu_right_item,
				data);
		// The adapter calls onReloadChangeLang here when its language switch is toggled.
		listAdapter.addListener(this);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnItemClickListener(onClickItem);
	}
	
	public void addListener(LangListener lang_event) {
		listenerLang = lang_event;
	}

	public void onStart() {
		initData();
	}

	public void reloadData() {
		initData();
	}

	private void initData() {
		data.clear();
		listAdapter.notifyDataSetChanged();

		JSONObject user = GlobalVars.user;
		int count_my_bookmark = 0;
		int count_message = 0;
		int count_notification = 0;
		
		// The reads stop at the first missing key, so the counts after it stay 0. If count_message
		// is missing, count_notification also stays 0 even when it is present.
		try {
			count_my_bookmark = user.getInt("count_my_bookmark");
			count_message = user.getInt("count_message");
			count_notification = user.getInt("count_notification");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		data.add(new MenuRightItem(0, 0, "Header", count_notification, ""));
		data.add(new MenuRightItem(1, 1, GlobalVars.getTextLanguage("txt_profile_edit_profile"), 0, "right_icon_1"));
		data.add(new MenuRightItem(1, 2, GlobalVars.getTextLanguage("txt_profile_my_bookmarks"), count_my_bookmark, "right_icon_2"));
		data.add(new MenuRightItem(1, 3, GlobalVars.getTextLanguage("txt_profile_message"), count_message, "right_icon_3"));
		data.add(new MenuRightItem(1, 4, GlobalVars.getTextLanguage("txt_profile_help"), 0, "right_icon_4"));
		data.add(new MenuRightItem(1, 5, GlobalVars.getTextLanguage("txt_profile_about"), 0, "right_icon_5"));
		data.add(new MenuRightItem(1, 6, GlobalVars.getTextLanguage("txt_profile_guide"), 0, "right_icon_6"));
		data.add(new MenuRightItem(1, 7, GlobalVars.getTextLanguage("txt_profile_term_of_service"), 0, "right_icon_7"));

		// Group -1 rows are separators and the -2 row closes the list; neither carries a label or
		// an icon.
		data.add(new MenuRightItem(-1, 0, "", 0, ""));
		
		data.add(new MenuRightItem(2, 8, GlobalVars.getTextLanguage("txt_profile_get_gift"), 0, "right_icon_8"));
		data.add(new MenuRightItem(2, 9, GlobalVars.getTextLanguage("txt_profile_gift_history"), 0, "right_icon_9"));
		
		data.add(new MenuRightItem(-1, 0, "", 0, ""));
		
		// The language row's label is the fixed text "English" rather than a translated string.
		data.add(new MenuRightItem(4, 0, "English", 0, ""));
		
		data.add(new MenuRightItem(-1, 0, "", 0, ""));
		
		data.add(new MenuRightItem(3, 10, GlobalVars.getTextLanguage("txt_profile_sign_out"), 0, "right_icon_10"));
		
		data.add(new MenuRightItem(-2, 0, "", 0, ""));
		
		listAdapter.notifyDataSetChanged();
		this.invalidate();
	}

	// Event
	private AdapterView.OnItemClickListener onClickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions index data directly, so separators, the header and the end row are
			// forwarded too. The listener must act on group and id.
			listener.showContentWithMenuRight(data.get(position));
		}
	};

	@Override
	public void onReloadChangeLang() {
		// The rows are rebuilt first, so their labels use the newly loaded language before the
		// outer listener reacts.
		initData();
		
		if (listenerLang != null) {
			listenerLang.onReloadChangeLang();
		}
	}
}
