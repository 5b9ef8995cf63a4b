/*
 * A fragment for the home screen: a search box, a menu, an auto-scrolling banner and a vertical
 * list of coupon rows, one row per category. The views are built in onCreateView. Each onStart
 * then clears the rows and starts a HomeGetData load, and onPostExecute turns its JSON into
 * HomeRow views. Touches on the menu, banner, coupons and search box come back through the
 * listener interfaces this class implements. They are forwarded to the ContainerListener, which
 * opens the matching content. onStart uses views found in onCreateView, and onStop uses the dialog
 * and loader made in onStart, so these callbacks must run in that order.
 */
package com.torrotec.mcoupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrero.core.RalreroLog;
import com.torrotec.mcoupon.banner.BannerCoupon;
import com.torrotec.mcoupon.banner.BannerData;
import com.torrotec.mcoupon.box_search.boxSearch;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BannerTouchListener;
import com.torrotec.mcoupon.event.BoxSearchListener;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.CouponTouchItemListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.event.MenuPageListener;
import com.torrotec.mcoupon.home.HomeGetData;
import com.torrotec.mcoupon.home.HomeRow;
import com.torrotec.mcoupon.home.HomeRowData;
import com.torrotec.mcoupon.menu_page.MenuPage;
import com.torrotec.mcoupon.menu_page.MenuPageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageHome extends Fragment implements HomeDataListener, MenuPageListener, BannerTouchListener, CouponTouchItemListener, BoxSearchListener{
	private Activity activity;
	/**
	 * Written to the saved state under KEY_USE_TOGGLABLE_LANGUAGE and read back in onCreateView
	 * when a saved Bundle is present.
	 */
	private boolean useTogglableLanguage = false;
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";

	private MenuPage menu;
	private BannerCoupon banner;
	private boxSearch box_search;
	private LinearLayout list_view;
	private Button btn_menu_left;
	private Button btn_menu_right;

	/**
	 * Receives every navigation request from this page; each forward checks it for null first.
	 */
	private ContainerListener listener;

	/**
	 * Both are replaced on every onStart and used again in onStop and onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private HomeGetData mService;

	/**
	 * The activity is kept for dialogs and for building HomeRow views, and the listener is kept
	 * for navigation, instead of reading them from fragment arguments.
	 */
	public PageHome(Activity activity, ContainerListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is marked to be kept across configuration changes, but ContainerMain does not
		// restore its pages and opens a new home instead.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View layout = inflater.inflate(R.layout.page_home, container, false);
		if (savedInstanceState != null) {
			useTogglableLanguage = savedInstanceState
					.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);
		}
		
		box_search = (boxSearch) layout.findViewById(R.id.box_search);
		box_search.addEvent(this);
		
		menu = (MenuPage) layout.findViewById(R.id.menu);
		banner = (BannerCoupon) layout.findViewById(R.id.banner);
		// The listener is registered before initData, so the banner reports its touches to this
		// page.
		banner.addEvent(this);
		banner.initData();
		
		btn_menu_left = (Button) layout.findViewById(R.id.btn_menu_left);
		btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);
		list_view = (LinearLayout) layout.findViewById(R.id.list_view);

		btn_menu_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The string picks the side of the menu the container opens; the right-hand
					// button sends "right".
					listener.showMenu("left");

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

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Each onStart rebuilds the screen, and removeAllViews is needed because onPostExecute
		// only appends rows; without it, rows would be doubled after every stop and start.
		menu.initMenuHome(this);
		box_search.refesh();
		banner.startAutoScroll();
		list_view.removeAllViews();

		// An indeterminate dialog with empty title and message, closed by onPostExecute or by
		// onStop.
		progressDialog = ProgressDialog.show(activity, "", "", true);

		mService = new HomeGetData();
		// The listener is added before execute so the result reaches onPostExecute here.
		mService.addListener(this);
		mService.execute("");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll is started in both onStart and onResume and stopped in both onPause and
		// onStop.
		banner.startAutoScroll();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_USE_TOGGLABLE_LANGUAGE, useTogglableLanguage);
	}

	@Override
	public void onPause() {
		super.onPause();
		banner.stopAutoScroll();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart shows a new dialog and loads again from the start, so the pending load and
		// its dialog end here.
		mService.cancel(true);
		progressDialog.dismiss();
		banner.stopAutoScroll();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("FragmentLifecycle", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("FragmentLifecycle", "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("FragmentLifecycle", "onDetach");
	}

	@Override
	public void onPostExecute(JSONObject dt) {
		progressDialog.dismiss();
		if (dt == null) {
			showAlertDialog(activity,
					GlobalVars.getTextLanguage("txt_alert"),
					GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
		} else {
			try {
				// Prefix joined to each relative thumbnail path, e.g. link "img/" with thumb
				// "a.png" gives thumb "img/a.png".
				String link = dt.getString("link");
				
				JSONArray list = dt.getJSONArray("data");
				if (list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject coupon = list.getJSONObject(i);
						JSONArray l = coupon.getJSONArray("data");
						List<DataCoupon> listDT = new ArrayList<DataCoupon>();
						if (l.length() > 0) {
							for (int j = 0; j < l.length(); j++) {
								JSONObject t = l.getJSONObject(j);
								DataCoupon d = new DataCoupon();
								d.id = t.getInt("id");
								d.count_comment = t.getInt("count_comment");
								d.count_favourite = t.getInt("count_favourite");
								d.count_like = t.getInt("count_like");
								d.coupon_title = t.getString("coupon_title");
								d.discount = t.getString("discount");
								// An empty thumbnail string leaves that field at its default
								// rather than storing the bare prefix.
								if (!t.getString("thumb").equals("")) {
									d.thumb = link + t.getString("thumb");
								}
								if (!t.getString("thumb_1").equals("")) {
									d.thumb_1 = link + t.getString("thumb_1");
								}
								if (!t.getString("thumb_2").equals("")) {
									d.thumb_2 = link + t.getString("thumb_2");
								}
								d.time_start = t.getString("time_start");
								listDT.add(d);
							}
						}
						
						// A row is added even for a category with no coupons, with an empty list.
						HomeRow row = new HomeRow(activity);
						row.addEvent(this);
						row.initData(new HomeRowData(coupon.getString("category"), listDT));
						list_view.addView(row);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null listener on the neutral button means it only closes the dialog.
		builder.setTitle(title).setMessage(message)
				.setNeutralButton("Close", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onPostExecute(String type, JSONObject dt) {
	}

	@Override
	public void onSelectMenu(MenuPageData dt) {
		RalreroLog.Trace("Home -> Menu "+dt.name);
		if(listener!=null){
			listener.openContentListCouponFilter(dt);
		}
	}

	@Override
	public void onTouchBanner(BannerData banner) {
		RalreroLog.Trace("Home -> Banner "+banner.id);
		// A "link" banner opens its URL with ACTION_VIEW. Any other type treats link as a coupon
		// id, e.g. "42" opens coupon 42, and Integer.parseInt throws on non-numeric text.
		if(banner.type.equals("link")){
        	Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(banner.link));
			startActivity(i);
        }else{
        	if(listener!=null){
    			listener.openContentCouponDetail(Integer.parseInt(banner.link));
    		}
        }
	}

	@Override
	public void onTouchCoupon(DataCoupon cp) {
		if(listener!=null){
			listener.openContentCouponDetail(cp);
		}
	}

	@Override
	public void onSearch(String txt) {
		RalreroLog.Trace("Home -> Search "+txt);
		if(listener!=null){
			listener.openContentSearch(txt);
		}
	}
}
