/*
 * Shows a paged list of coupons fetched by MyBookmarksProgressData under an auto-scrolling banner,
 * and passes taps on coupons, banners and the header buttons to the ContainerListener given at
 * construction. Each onStart empties the list, shows a progress dialog and starts a request at
 * offset 0. The task reports back through onPostExecute(JSONObject), which parses one page into
 * DataCoupon items and hands them to the PagingListView. Reaching the end of the list triggers the
 * Pagingable callback, which asks for the next page at offset countItem. The isLoading and
 * isLoadMore flags, shared by these paths, keep the callback from starting a request while one
 * runs and stop paging once a page comes back empty.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ralrero.core.RalreroLog;
import com.torrotec.mcoupon.banner.BannerCoupon;
import com.torrotec.mcoupon.banner.BannerData;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BannerTouchListener;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.CouponTouchItemListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.my_bookmarks.MyBookmarksAdapter;
import com.torrotec.mcoupon.my_bookmarks.MyBookmarksProgressData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageMyBookmarks extends Fragment implements
		HomeDataListener, BannerTouchListener, CouponTouchItemListener {

	/**
	 * Bundle key under which useTogglableLanguage is kept across recreation.
	 */
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";

	/**
	 * Written to the saved state in onSaveInstanceState and read back in onCreateView when a saved
	 * state exists; false otherwise.
	 */
	private boolean useTogglableLanguage = false;

	private View layout;

	private TextView title_page;
	private Button btn_back, btn_menu_right;

	private BannerCoupon banner;

	/**
	 * True while more pages may exist: reset to true for each new view, set false by a parsed
	 * response whose data array is empty, and set true again by one that has items.
	 */
	private boolean isLoadMore;
	/**
	 * True from the start of a request until its onPostExecute(JSONObject); the paging callback
	 * starts no load while it is set.
	 */
	private boolean isLoading;

	/**
	 * Offset sent with each request: the number of items received since the list was last cleared.
	 * Example: two pages of 10 make the third request ask for offset 20.
	 */
	private int countItem;

	private MyBookmarksAdapter adapter;

	private PagingListView listView;

	private ProgressDialog progressDialog;

	private Activity activity;
	private ContainerListener listener;

	/**
	 * activity is used for dialogs and fonts; listener may be null, and every use of it checks for
	 * that.
	 */
	public PageMyBookmarks(Activity act, ContainerListener lis) {
		activity = act;
		listener = lis;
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

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.page_my_bookmarks, container, false);

		if (savedInstanceState != null)
			useTogglableLanguage = savedInstanceState
					.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);

		title_page = (TextView) layout.findViewById(R.id.title_page);
		banner = (BannerCoupon) layout.findViewById(R.id.banner);
		banner.addEvent(this);
		banner.initData();

		btn_back = (Button) layout.findViewById(R.id.btn_back);
		btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.openContentBack();
			}
		});
		btn_menu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.showMenu("right");
			}
		});

		// isLoading starts true, so the paging callback cannot start a request of its own before
		// onStart's first load has answered.
		countItem = 0;
		isLoadMore = true;
		isLoading = true;

		listView = (PagingListView) layout.findViewById(R.id.list_view);
		adapter = new MyBookmarksAdapter();

		listView.setHasMoreItems(true);
		// Called when the list reaches its end. While more pages are expected, a request starts
		// only if none is running; otherwise the list is told it has no more items.
		listView.setPagingableListener(new PagingListView.Pagingable() {
			public void onLoadMoreItems() {
				if (isLoadMore) {
					if (!isLoading)
						loadData();
				} else {
					listView.onFinishLoading(false, null);
				}
			}
		});
		listView.setOnItemClickListener(onClickCoupon);
		setFonts();

		return layout;
	}

	private void setFonts() {
		GlobalVars.setFontTitle(activity, title_page);
	}

	private AdapterView.OnItemClickListener onClickCoupon = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// This fragment adds no header view, so the click position indexes the adapter
			// directly.
			onTouchCoupon(adapter.getItem(position));
		}
	};

	private MyBookmarksProgressData mService;

	/**
	 * Starts one page request at offset countItem; the result arrives in
	 * onPostExecute(JSONObject). mService holds the latest task so onStop can cancel it.
	 */
	private void loadData() {
		isLoading = true;
		mService = new MyBookmarksProgressData();
		mService.addListener(this);
		mService.execute(String.valueOf(countItem));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		banner.startAutoScroll();

		title_page.setText(GlobalVars
				.getTextLanguage("txt_profile_my_bookmarks"));
		// Every start reloads from offset 0. Each dialog shown here is dismissed by the next
		// onPostExecute(JSONObject), or by onStop.
		clearData();
		progressDialog = ProgressDialog.show(activity, "", "", true);
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onPostExecute(String type, JSONObject dt) {

	}

	@Override
	public void onPostExecute(JSONObject dt) {
		progressDialog.dismiss();
		isLoading = false;
		// A null result means the request failed: an alert is shown and the list is told more
		// items remain, so reaching the end again retries the same offset, because countItem is
		// unchanged.
		if (dt == null) {
			showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"),
					GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			listView.onFinishLoading(true, null);
		} else {
			// The adapter is attached only when the first response arrives, and clearData checks
			// for exactly this.
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}

			List<DataCoupon> list = new ArrayList<DataCoupon>();
			JSONObject t;
			try {
				JSONArray l = dt.getJSONArray("data");
				// link is a prefix joined to each item's thumb to build its image address.
				String link = dt.getString("link");
				// isLoadMore stays false unless the page has items. Example: a page of 10 moves
				// countItem from 0 to 10, while an empty page leaves countItem alone and stops
				// paging.
				isLoadMore = false;
				RalreroLog.Trace("List " + l.length());
				if (l.length() > 0) {
					isLoadMore = true;
					countItem = countItem + l.length();

					for (int i = 0; i < l.length(); i++) {
						t = l.getJSONObject(i);
						DataCoupon d = new DataCoupon();

						d.id = t.getInt("id");
						d.count_comment = t.getInt("count_comment");
						d.count_favourite = t.getInt("count_favourite");
						d.count_like = t.getInt("count_like");
						d.coupon_title = t.getString("coupon_title");

						d.discount = t.getString("discount");

						d.merchant_name = t.getString("merchant_name");
						d.thumb = link + t.getString("thumb");
						d.time_start = t.getString("time_start");
						list.add(d);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty list, from no items or nothing parsed, tells the list that no more items
			// remain; otherwise the page goes to the list and paging continues.
			if (list.size() == 0) {
				listView.onFinishLoading(false, null);
			} else {
				listView.onFinishLoading(true, list);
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

	@Override
	public void onTouchBanner(BannerData banner) {
		RalreroLog.Trace("Home -> Banner " + banner.id);

		// A banner of type link opens its link as a URL through ACTION_VIEW. Any other type treats
		// link as a coupon id, which must be a decimal integer or parseInt throws
		// NumberFormatException.
		if (banner.type.equals("link")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(banner.link));
			startActivity(i);
		} else {
			if (listener != null)
				listener.openContentCouponDetail(Integer
						.parseInt(banner.link));
		}
	}

	@Override
	public void onTouchCoupon(DataCoupon cp) {
		RalreroLog.Trace("Home -> Coupon " + cp.coupon_title);
		if (listener != null)
			listener.openContentCouponDetail(cp);
	}

	/**
	 * Acts only once an adapter has been attached. The list returns the adapter wrapped in a
	 * HeaderViewListAdapter, so the MyBookmarksAdapter is unwrapped before its items are removed.
	 * countItem returns to 0 so the next request starts from the first page.
	 */
	private void clearData() {
		if (listView.getAdapter() != null) {
			countItem = 0;
			adapter = (MyBookmarksAdapter) ((HeaderViewListAdapter) listView
					.getAdapter()).getWrappedAdapter();
			adapter.removeAllItems();
			listView = null;
			listView = (PagingListView) layout.findViewById(R.id.list_view);
		}
	}
}
