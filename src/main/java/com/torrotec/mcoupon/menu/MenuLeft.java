/*
 * Builds the left menu as a sectioned list. onStart resets the section list to a single nearby
 * entry and starts three background fetches, for categories, suggested coupons and history. Each
 * fetch returns through onPostExecute, which stores the JSON in the matching field, turns it into
 * one titled section appended to dataMenu, and then gives the whole list to the adapter again.
 * Sections therefore appear in the order the requests finish, not the order they were started.
 * Tapping a row passes its MenuLeftItem to the MenuListener.
 */
package com.torrotec.mcoupon.menu;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralrero.core.RalreroLog;
import com.foound.widget.AmazingListView;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.MenuListener;
import com.torrotec.mcoupon.event.ProgressDataListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeft extends LinearLayout implements ProgressDataListener {

	Activity activity;
	AmazingListView lsComposer;
	MenuLeftSectionAdapter adapter;

	private MenuListener listener;

	public MenuLeft(Activity mainActivity, MenuListener event) {
		super(mainActivity);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.menu_left, this, true);

		this.activity = mainActivity;
		this.listener = event;

		// The user record is loaded here because the suggested and history fetches read
		// GlobalVars.user for the email and key they send.
		GlobalVars.user = GlobalVars.loadUserInfo(activity);
		
		// listview
		lsComposer = (AmazingListView) findViewById(R.id.lsComposer);

		// add pinned header
		View header = LayoutInflater.from(activity).inflate(
				R.layout.menu_left_item_header, lsComposer, false);
		lsComposer.setPinnedHeaderView(header);

		// set the adapter
		lsComposer
				.setAdapter(adapter = new MenuLeftSectionAdapter(activity));

		lsComposer.setOnItemClickListener(onTouchItem);
	}

	/**
	 * initData replaces dataMenu before any fetch starts, and clearing the adapter keeps the
	 * previous sections off screen while the new requests are in flight.
	 */
	public void onStart() {
		initData();

		adapter.clearData();
		adapter.notifyDataSetChanged();

		getData();
	}

	private void getData() {
		MenuLeftGetData cate = new MenuLeftGetData();
		cate.addListener(this);
		cate.execute(new String[] { "category" });

		MenuLeftGetData suggested = new MenuLeftGetData();
		suggested.addListener(this);
		suggested.execute(new String[] { "suggested" });

		MenuLeftGetData history = new MenuLeftGetData();
		history.addListener(this);
		history.execute(new String[] { "history" });

	}

	JSONObject dataCategory = null;
	JSONObject dataHistory = null;
	JSONObject dataSuggested = null;

	/**
	 * Ordered sections as (title, items). The nearby section has an empty title and always comes
	 * first, because initData adds it before any fetch starts.
	 */
	List<Pair<String, List<MenuLeftItem>>> dataMenu;

	private void initData() {
		dataMenu = new ArrayList<>();

		getDataNearby();
	}

	private void getDataNearby() {

		MenuLeftItem[] dataMyCoupons = new MenuLeftItem[] {
				new MenuLeftItem(0, true, 0, GlobalVars.getTextLanguage("menu_left_nearby"), "left_nearby_icon")
				};

		dataMenu.add(new Pair("", Arrays.asList(dataMyCoupons)));
	}

	private void initDataCategory() {
		if (dataCategory != null) {
			// init category
			try {
				JSONArray category = dataCategory.getJSONArray("data");
				GlobalVars.listCategory.clear();
				if (category != null && category.length() > 0) {
					MenuLeftItem[] dt = new MenuLeftItem[category.length()];
					for (int i = 0; i < category.length(); i++) {
						JSONObject cate = category.getJSONObject(i);
						// Only the last row of a section is marked as footer: with three
						// categories, indexes 0 and 1 get false and index 2 gets true.
						if (i == category.length() - 1) {
							// The icon is the response's shared "link" prefix joined with the
							// item's file name, so "base/" and "a.png" give "base/a.png".
							dt[i] = new MenuLeftItem(1, true, cate.getInt("id"), cate.getString("cate_name"), dataCategory.getString("link") + cate.getString("cate_icon"));
						} else {
							dt[i] = new MenuLeftItem(1, false, cate.getInt("id"), cate.getString("cate_name"), dataCategory.getString("link") + cate.getString("cate_icon"));
						}
						
						// GlobalVars.listCategory is emptied above and refilled here with the same
						// items, so other code sees the latest categories.
						GlobalVars.listCategory.add(dt[i]);
						RalreroLog.Trace(GlobalVars.listCategory.size() + "> " + cate.getString("cate_name"));
					}
					// The section is added only after every row is built, so a JSONException in
					// the loop drops the whole section. An empty array adds no section either.
					dataMenu.add(new Pair(GlobalVars.getTextLanguage("menu_left_categories"), Arrays.asList(dt)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Clearing the field after use means this data becomes a section once, and a later
			// callback for another type does not add it again.
			dataCategory = null;
		}
	}

	private void initDataSuggested() {
		if (dataSuggested != null) {
			// init suggested
			try {
				JSONArray couponList = dataSuggested.getJSONArray("data");
				if (couponList != null && couponList.length() > 0) {
					MenuLeftItem[] dt = new MenuLeftItem[couponList.length()];
					for (int i = 0; i < couponList.length(); i++) {
						JSONObject coupon = couponList.getJSONObject(i);
						if (i == couponList.length() - 1) {
							// Suggested and history rows use type 2 with the coupon title and
							// thumbnail, whereas categories use type 1 and the nearby row uses
							// type 0.
							dt[i] = new MenuLeftItem(2, true, coupon.getInt("id"), coupon.getString("coupon_title"),
									dataSuggested.getString("link") + coupon.getString("thumb"));
						} else {
							dt[i] = new MenuLeftItem(2, false, coupon.getInt("id"), coupon.getString("coupon_title"),
									dataSuggested.getString("link") + coupon.getString("thumb"));
						}
					}
					dataMenu.add(new Pair(GlobalVars.getTextLanguage("menu_left_suggested_coupon"), Arrays.asList(dt)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataSuggested = null;
		}
	}

	private void initDataHistory() {
		if (dataHistory != null) {
			// init history
			try {
				JSONArray couponList = dataHistory.getJSONArray("data");
				if (couponList != null && couponList.length() > 0) {
					MenuLeftItem[] dt = new MenuLeftItem[couponList.length()];
					for (int i = 0; i < couponList.length(); i++) {
						JSONObject coupon = couponList.getJSONObject(i);
						if (i == couponList.length() - 1) {
							dt[i] = new MenuLeftItem(2, true, coupon.getInt("id"), coupon.getString("coupon_title"),
									dataHistory.getString("link") + coupon.getString("thumb"));
						} else {
							dt[i] = new MenuLeftItem(2, false, coupon.getInt("id"), coupon.getString("coupon_title"),
									dataHistory.getString("link") + coupon.getString("thumb"));
						}
					}
					dataMenu.add(new Pair(GlobalVars.getTextLanguage("menu_left_history_coupon"), Arrays.asList(dt)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataHistory = null;
		}
	}

	private AdapterView.OnItemClickListener onTouchItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuLeftItem dt = adapter.getItem(position);
			listener.showContentWithMenuLeft(dt);
		}
	};

	/**
	 * No-op: this menu shows no loading state, so the start and progress callbacks of
	 * ProgressDataListener do nothing.
	 */
	@Override
	public void onPreExecute(String type) {
		
	}

	@Override
	public void onProgressUpdate(String type, Integer values) {
		
	}

	@Override
	public void onPostExecute(String type, JSONObject data) {
		// Each result clears the adapter and reloads it from dataMenu, so every callback shows all
		// sections built so far. A null result skips its init method and just shows the existing
		// sections again.
		adapter.clearData();
		adapter.notifyDataSetChanged();

		if (type.equals("category")) {
			dataCategory = data;
			initDataCategory();
		}
		if (type.equals("suggested")) {
			dataSuggested = data;
			initDataSuggested();
		}
		if (type.equals("history")) {
			dataHistory = data;
			initDataHistory();
		}

		adapter.addData(dataMenu);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Array results are not used, because MenuLeftGetData only delivers JSONObject results.
	 */
	@Override
	public void onPostExecute(String type, JSONArray data) {
		
	}
}
