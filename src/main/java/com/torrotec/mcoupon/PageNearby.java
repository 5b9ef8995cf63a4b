/*
 * Shows a paged list of coupons fetched by NearbyProgressData, optionally filtered by a category
 * picked in the ListCategory popup, with a NearbyHeader at the top of the list that receives
 * marker data for each page. onStart and each category pick empty the list, show a progress dialog
 * and request offset 0. Reaching the end of the list requests the next page at offset countItem
 * through the same loadData. onPostExecute(JSONObject) turns one response into DataCoupon rows for
 * the list and ObjMap markers for the header. isLoading and isLoadMore decide whether the paging
 * callback may start a request, and taps on rows and header buttons go to the ContainerListener
 * given at construction.
 */
package com.torrotec.mcoupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.ObjMap;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.CouponTouchItemListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.menu.MenuLeftItem;
import com.torrotec.mcoupon.nearby.ListCategory;
import com.torrotec.mcoupon.nearby.NearbyAdapter;
import com.torrotec.mcoupon.nearby.NearbyHeader;
import com.torrotec.mcoupon.nearby.NearbyProgressData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageNearby extends Fragment implements HomeDataListener,
		CouponTouchItemListener, ListCategory.ListCategoryListener {

	/**
	 * Bundle key under which useTogglableLanguage is kept across recreation.
	 */
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";

	private boolean useTogglableLanguage = false;

	private View layout;

	private TextView title_page;
	private Button btn_back, btn_menu_right;

	/**
	 * True while more pages may exist: set false by a parsed response with an empty data array,
	 * and true again by one with items.
	 */
	private boolean isLoadMore;
	/**
	 * True from the start of a request until its onPostExecute(JSONObject); the paging callback
	 * starts no load while it is set.
	 */
	private boolean isLoading;
	private ListCategory list_category;
	/**
	 * Offset sent with each request: the number of items received since the list was last cleared.
	 */
	private int countItem;
	private Button txt_category;
	/**
	 * Category id sent with every request; it is null until a category is picked in the popup.
	 */
	private String idCategory;

	private NearbyAdapter adapter;

	private PagingListView listView;

	private ProgressDialog progressDialog;

	private Activity activity;
	private ContainerListener listener;

	private NearbyHeader header;

	/**
	 * Holds markers for the current page only. loadData replaces it before each request, so
	 * header.addData receives just the latest page's markers.
	 */
	private List<ObjMap> listMap = new ArrayList<ObjMap>();

	/**
	 * activity is used for dialogs, fonts, the category popup and the header; listener may be
	 * null, and every use of it checks for that.
	 */
	public PageNearby(Activity act, ContainerListener lis) {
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
		layout = inflater.inflate(R.layout.page_nearby, container, false);

		if (savedInstanceState != null)
			useTogglableLanguage = savedInstanceState
					.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);

		title_page = (TextView) layout.findViewById(R.id.title_page);

		btn_back = (Button) layout.findViewById(R.id.btn_back);
		btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);

		// This button opens the category popup; after a pick, its label shows the chosen
		// category's name.
		txt_category = (Button) layout.findViewById(R.id.txt_category);
		txt_category.setText("Select Category");
		txt_category.setOnClickListener(onShowCategory);
		list_category = (ListCategory) layout.findViewById(R.id.list_category);
		list_category.addActivity(activity);
		list_category.addListener(this);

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
		adapter = new NearbyAdapter();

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
		GlobalVars.setFontRegular(activity, txt_category);
	}

	private AdapterView.OnItemClickListener onClickCoupon = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The header fills the first positions of the list, so the header count is subtracted.
			// Example: with one header, tapping row position 3 opens adapter item 2.
			onTouchCoupon(adapter.getItem(position - listView.getHeaderViewsCount()));
		}
	};

	private View.OnClickListener onShowCategory = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			list_category.showPopup();
		}
	};

	private NearbyProgressData mService;

	/**
	 * Each request starts with an empty marker list and isLoading set, and it sends the category
	 * id and then the offset.
	 */
	private void loadData() {
		listMap = new ArrayList<ObjMap>();
		isLoading = true;
		// A load still running for the previous filter is dropped.
		if (mService != null) mService.cancel(true);
		mService = new NearbyProgressData();
		mService.addListener(this);
		mService.execute(idCategory, String.valueOf(countItem));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

		title_page.setText(GlobalVars.getTextLanguage("txt_title_nearby"));

		// The header is created once for each list and is added before the first setAdapter, which
		// happens only in onPostExecute. The fragment is registered with it through addMap.
		if (header == null) {
			header = new NearbyHeader(activity, null);
			listView.addHeaderView(header);
			header.addMap(this);
		}

		// Every start shows a dialog and reloads from offset 0. The next
		// onPostExecute(JSONObject), or onStop, dismisses the dialog.
		progressDialog = ProgressDialog.show(activity, "", "", true);
		// On the first start no adapter is attached yet, so nothing is cleared; on later starts
		// the rows are emptied and countItem returns to 0.
		clearData();

		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_USE_TOGGLABLE_LANGUAGE, useTogglableLanguage);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart shows a new dialog and loads again from the start, so the pending load and
		// its dialog end here.
		mService.cancel(true);
		progressDialog.dismiss();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("FragmentLifecycle", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		// removeMap pairs with the addMap call made when the header was created in onStart.
		header.removeMap();
		// A later start builds the header again, for the list of the view made then.
		header = null;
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
		// items remain, so reaching the end again retries the same offset.
		if (dt == null) {
			showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"),
					GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			listView.onFinishLoading(true, null);
		} else {
			// The adapter is attached only when the first response arrives, after the header was
			// added in onStart.
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}

			List<DataCoupon> list = new ArrayList<DataCoupon>();
			JSONObject t;
			try {
				JSONArray l = dt.getJSONArray("data");
				String link = dt.getString("link");
				// isLoadMore stays false unless the page has items. Example: a page of 10 moves
				// countItem from 0 to 10, while an empty page stops paging.
				isLoadMore = false;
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
						
						// Marker data for the map header
						ObjMap it = new ObjMap();
						// The marker id is the coupon id as a string. The marker fields are read
						// after the coupon row was added, so an item lacking address, coordinates
						// or merchant_logo throws JSONException with its row already in the list.
						it.id = String.valueOf(t.getInt("id"));
						it.merchant_name = t.getString("merchant_name");
						it.address = t.getString("address");
						it.latitude = t.getDouble("latitude");
						it.longitude = t.getDouble("longitude");
						it.logo = t.getString("merchant_logo");
						listMap.add(it);
						
					}
				}
			} catch (JSONException e) {
				// On a malformed response the stack trace is printed, and any rows and markers
				// parsed before the failure are still handed on below.
				e.printStackTrace();
			}

			// Markers reach the header only with a non-empty page; an empty page stops paging and
			// makes no call on the header.
			if (list.size() == 0) {
				listView.onFinishLoading(false, null);
			} else {
				listView.onFinishLoading(true, list);
				header.addData(listMap);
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
	public void onTouchCoupon(DataCoupon cp) {
		RalreroLog.Trace("Home -> Coupon " + cp.coupon_title);
		if (listener != null)
			listener.openContentCouponDetail(cp);
	}

	/**
	 * Acts only once an adapter has been attached. The list returns the adapter wrapped in a
	 * HeaderViewListAdapter, so the NearbyAdapter is unwrapped before its rows are removed.
	 * countItem returns to 0 so the next request starts from the first page.
	 */
	private void clearData() {
		if (listView.getAdapter() != null) {
			countItem = 0;
			adapter = (NearbyAdapter) ((HeaderViewListAdapter) listView
					.getAdapter()).getWrappedAdapter();
			adapter.removeAllItems();
			listView = null;
			listView = (PagingListView) layout.findViewById(R.id.list_view);
		}
	}

	@Override
	public void onClickItemCategory(MenuLeftItem item) {
		txt_category.setText(item.name);
		idCategory = String.valueOf(item.id);
		progressDialog = ProgressDialog.show(activity, "", "", true);
		clearData();
		loadData();
	}
}
