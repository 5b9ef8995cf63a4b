/*
 * Shows one category's coupons in a paging list, filtered by a menu slug that starts as "top-new".
 * addCategory must run before the view is created, since onCreateView reads the category's name
 * and loadData reads its id. Each load runs a CategoryProgressData task with the category id, slug
 * and current offset. The one-argument onPostExecute parses the reply into DataCoupon items, moves
 * the offset on and tells the list whether more pages exist. onStart and each non-home menu
 * selection clear the list and reload from offset 0 behind a progress dialog; banner, search and
 * coupon taps go to the ContainerListener.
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
import com.torrotec.mcoupon.box_search.boxSearch;
import com.torrotec.mcoupon.category.CategoryAdapter;
import com.torrotec.mcoupon.category.CategoryProgressData;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BannerTouchListener;
import com.torrotec.mcoupon.event.BoxSearchListener;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.CouponTouchItemListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.event.MenuPageListener;
import com.torrotec.mcoupon.menu.MenuLeftItem;
import com.torrotec.mcoupon.menu_page.MenuPage;
import com.torrotec.mcoupon.menu_page.MenuPageData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCategory extends Fragment implements HomeDataListener,
		MenuPageListener, BannerTouchListener, CouponTouchItemListener,
		BoxSearchListener {
	
    /**
     * Bundle key under which useTogglableLanguage is saved and restored.
     */
    private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";
	
	private Activity activity;
	private CategoryProgressData mService;
	private View layout;
	private MenuLeftItem dataMenu;

	private PagingListView listView;
	private CategoryAdapter adapter;
	/**
	 * Offset sent with the next request: the number of coupons received since the last clear.
	 * Example: pages of 10 and 10 give 20, so the third request asks from "20".
	 */
	private int countItem;
	/**
	 * True while a request is in flight; onLoadMoreItems starts no new load while it is set.
	 */
	private boolean isLoading;
	/**
	 * Becomes false once a reply carries no coupons, after which paging tells the list there is
	 * nothing more.
	 */
	private boolean isLoadMore;


	private ProgressDialog progressDialog;
	
	private  TextView title_page;	
	
	private MenuPage menu;
	private BannerCoupon banner;
	private boxSearch box_search;
	private Button btn_back;
	private Button btn_menu_right;
	
	private ContainerListener listener;
	/**
	 * Slug sent with each request; addCategory resets it to "top-new" and onSelectMenu changes it.
	 */
	private String slugFilter;
	private boolean useTogglableLanguage = false;

	/**
	 * Stores the activity used for dialogs and fonts, and the listener that receives navigation
	 * requests; the button and tap handlers check it for null.
	 */
	public PageCategory(Activity c, ContainerListener l) {
		useTogglableLanguage = false;
		activity = c;
		listener = l;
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
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.page_category, container, false);

		// Restores the flag saved by onSaveInstanceState when the view is rebuilt.
		if (savedInstanceState != null) {
	        useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);
		}

		title_page = (TextView) layout.findViewById(R.id.title_page);
		// dataMenu is null here unless addCategory was called first.
		title_page.setText(dataMenu.name);
		menu = (MenuPage) layout.findViewById(R.id.menu);
		menu.setSelected("top-new");
		box_search = (boxSearch) layout.findViewById(R.id.box_search);
		box_search.addEvent(this);
		banner = (BannerCoupon) layout.findViewById(R.id.banner);
		banner.addEvent(this);
		banner.initData();
		btn_back = (Button) layout.findViewById(R.id.btn_back);
		btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!= null){
					listener.openContentBack();
				}
			}
		});
		btn_menu_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!= null){
					listener.showMenu("right");
				}
			}
		});
		
		// Paging starts at offset 0 with isLoading true, so scroll requests are ignored until the
		// load begun in onStart replies.
		countItem = 0;
		isLoadMore = true;
		isLoading = true;
		listView = (PagingListView) layout.findViewById(R.id.list_view);
		adapter = new CategoryAdapter();
		listView.setHasMoreItems(true);
		// Called when the list wants another page. A load starts only if more pages may exist and
		// none is running; once isLoadMore is false, the list is told to stop.
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				if (isLoadMore) {
					if (!isLoading)
						loadData();
				} else
					listView.onFinishLoading(false, null);
			}
		});
		listView.setOnItemClickListener(onClickCoupon);
		
		
		setFonts();
		return layout;
	}
	private void setFonts(){
		GlobalVars.setFontTitle(activity,title_page);
	}
	public void addCategory(MenuLeftItem m){
		dataMenu = m;
		slugFilter = "top-new";
	}
	
	/**
	 * Request arguments are positional strings: category id, slug, offset. Example: category 5
	 * with "top-new" at offset 0 gives {"5", "top-new", "0"}.
	 */
	private  void loadData(){
		isLoading = true;
		// A load still running for the previous filter is dropped.
		if (mService != null) mService.cancel(true);
		mService = new CategoryProgressData();
		mService.addListener(this);
		mService.execute(new String[]{String.valueOf(dataMenu.id),slugFilter,String.valueOf(countItem)});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public void onStart() {
		super.onStart();
		banner.startAutoScroll();
		menu.initMenuCategory(this);
		box_search.refesh();
		// Every start clears the list and reloads from offset 0. The blocking dialog is dismissed
		// in onPostExecute, or in onStop.
		clearData();
		progressDialog = ProgressDialog.show(activity, "", "",true);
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
	public void onSelectMenu(MenuPageData dt) {
		// The "home" slug leaves this page through the listener instead of filtering.
		if(dt.slug.equals("home"))
		{
			listener.openContentHome();
		}
		else
		{
			// Any other slug becomes the filter, and the list reloads from offset 0 as in onStart.
			slugFilter = dt.slug;
			menu.setSelected(slugFilter);
			clearData();
			progressDialog = ProgressDialog.show(activity, "", "",true);
			loadData();
		}
	}
	
	@Override
	public void onPostExecute(JSONObject dt) {
		
		// The dialog is dismissed and isLoading is cleared first, so every reply, a failed one
		// included, lets paging resume.
		progressDialog.dismiss();
		isLoading = false;
		if (dt == null) {
			showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"),
					GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			// The list stops waiting; a later scroll asks for the page again.
			listView.onFinishLoading(true, null);
			return;
		}else{
			// The adapter is attached on the first reply that is not null, so clearData finds no
			// adapter before then.
			if (listView.getAdapter() == null)
				listView.setAdapter(adapter);
			List<DataCoupon> list = new ArrayList<DataCoupon>();
			JSONArray l;
			String link;
			try {
				l = dt.getJSONArray("data");
				link = dt.getString("link");
				// isLoadMore and countItem change only when the array has items; an empty array
				// stops paging without moving the offset.
				isLoadMore = false;
				RalreroLog.Trace("List " + l.length());

				if(l.length() > 0)
				{
					isLoadMore = true;
					countItem += l.length();

					for (int i = 0; i < l.length(); i++) {
						JSONObject t = l.getJSONObject(i);
						DataCoupon d = new DataCoupon();
						d.id = t.getInt("id");
						d.count_comment = t.getInt("count_comment");
						d.count_favourite = t.getInt("count_favourite");
						d.count_like = t.getInt("count_like");
						d.coupon_title = t.getString("coupon_title");
						d.discount = t.getString("discount");
						d.merchant_name =t.getString("merchant_name");
						// Each thumbnail is the reply's link prefix joined to the item's thumb
						// path. Example: link "/img/" and thumb "a.jpg" give "/img/a.jpg".
						d.thumb = new StringBuilder(String.valueOf(link)).append(t.getString("thumb")).toString();
						d.time_start =  t.getString("time_start");
						list.add(d);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty result tells the list there are no more items; otherwise the new coupons
			// are handed to it and paging stays open.
			if (list.size() == 0)
				listView.onFinishLoading(false, null);
			else
				listView.onFinishLoading(true, list);
			
			
		}
		
	}
	
	/**
	 * Builds a one-button dialog; with no click listener, Close only dismisses it.
	 */
	public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(message)
		.setNeutralButton("Close", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	

	/**
	 * A "link" banner opens its link with ACTION_VIEW. Any other type treats link as a coupon id,
	 * so a non-numeric link makes Integer.parseInt throw NumberFormatException.
	 */
	@Override
	public void onTouchBanner(BannerData banner) {
		RalreroLog.Trace("Home -> Banner " + banner.id);
		if(banner.type.equals("link"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(banner.link));
			startActivity(i);
		}
		else
		{
			if(listener != null){
				listener.openContentCouponDetail(Integer.parseInt(banner.link));
			}
		}
	}
	
	/**
	 * Looks up the adapter item at the tapped position and routes it through onTouchCoupon.
	 */
	private AdapterView.OnItemClickListener onClickCoupon = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onTouchCoupon(adapter.getItem(position));
		}
	};

	@Override
	public void onTouchCoupon(DataCoupon cp) {
		RalreroLog.Trace("Home -> Coupon " + cp.coupon_title);
		if(listener != null){
			listener.openContentCouponDetail(cp);
		}
	}

	@Override
	public void onSearch(String txt) {
		RalreroLog.Trace("Home -> Search " + txt);
		if(listener != null){
			listener.openContentSearch(txt);
		}
	}
	/**
	 * Acts only once an adapter is attached. The list holds the CategoryAdapter wrapped in a
	 * HeaderViewListAdapter, so it is unwrapped before removeAllItems. Skipping the offset reset
	 * before then is harmless, because countItem only grows in replies that also attach the
	 * adapter.
	 */
	private void clearData(){
		if(listView.getAdapter()!= null){
			countItem = 0;
			adapter = (CategoryAdapter) ((HeaderViewListAdapter) listView
					.getAdapter()).getWrappedAdapter();
			adapter.removeAllItems();
			listView = null;
			listView = (PagingListView) layout.findViewById(R.id.list_view);
		}
	}

	/**
	 * Two-argument form from a listener interface; this page takes its results through the
	 * one-argument form, so the body is empty.
	 */
	@Override
	public void onPostExecute(String type, JSONObject dt) {
		
	}
	
	
}
