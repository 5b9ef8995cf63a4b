/*
 * Shows coupon search results in a paging list under a banner and a search box. onStart and
 * onSearch empty the list, show a blocking spinner and call loadData, which starts a
 * SearchProgressData task with the query text and the number of items already received as the
 * offset. The task reports back through onPostExecute(JSONObject), which turns the "data" array
 * into DataCoupon items and passes them to the PagingListView. Later pages are requested by the
 * list's load-more callback, gated by the isLoadMore and isLoading flags. Taps on a banner or a
 * result are passed on to the ContainerListener.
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
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BannerTouchListener;
import com.torrotec.mcoupon.event.BoxSearchListener;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.CouponTouchItemListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.search.SearchAdapter;
import com.torrotec.mcoupon.search.SearchProgressData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSearch extends Fragment implements HomeDataListener, BannerTouchListener, CouponTouchItemListener, BoxSearchListener {

	/**
	 * Bundle key under which onSaveInstanceState stores useTogglableLanguage and onCreateView
	 * reads it back.
	 */
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";
	
	private boolean useTogglableLanguage = false;
	
	private View layout;
	private boxSearch box_search;
	private BannerCoupon banner;
	
	private TextView title_page;
	private Button btn_back, btn_menu_right;
	
	private TextView txt_count_search;
	
	/**
	 * isLoadMore stays true only while the last response carried at least one item; isLoading is
	 * true from loadData until onPostExecute. The load-more callback checks both.
	 */
	private boolean isLoadMore, isLoading;
	private PagingListView listView;
	/**
	 * Offset sent with each request: the running total of items received, set back to 0 by
	 * clearData.
	 */
	private int countItem;
	
	private ProgressDialog progressDialog;
	private Activity activity;
	private ContainerListener listener;
	private SearchProgressData mService;
	private SearchAdapter adapter;
	
	/**
	 * Query text, set by addTextSearch (possibly before the view exists) or by onSearch.
	 */
	private String txtSearch;
	
	/**
	 * The activity is used for fonts and dialogs; the listener receives back, menu and
	 * coupon-detail navigation.
	 */
	public PageSearch(Activity activity, ContainerListener listener){
		this.useTogglableLanguage = false;
		
		this.activity = activity;
		this.listener = listener;
	}
	
	// ============= Fragment Override ===================================================================================
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.page_search, container, false);
		
		if (savedInstanceState != null) {
			useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);
        }
		
		// init value
		title_page = (TextView) layout.findViewById(R.id.title_page);
		title_page.setText("Search");
		
		box_search = (boxSearch) layout.findViewById(R.id.box_search);
		box_search.addEvent(this);
		// Puts any query given through addTextSearch before the view was built into the search
		// box.
		box_search.setTextSearch(txtSearch);
		
		banner = (BannerCoupon) layout.findViewById(R.id.banner);
		banner.addEvent(this);
		banner.initData();
		
		btn_back = (Button) layout.findViewById(R.id.btn_back);
		btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.openContentBack();
			}
		});
		
		btn_menu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.showMenu("right");
			}
		});
		
		// List view
		txt_count_search = (TextView) layout.findViewById(R.id.txt_count_search);
		// The language text holds a %d placeholder, which is replaced with the result count, here
		// 0 until the first response.
		txt_count_search.setText(GlobalVars.getTextLanguage("txt_count_search").replace("%d", "0"));
		countItem = 0;
		isLoadMore = true;
		// Marks a load as running, so the paging callback starts none of its own before onStart's
		// loadData.
		isLoading = true;
		
		listView = (PagingListView) layout.findViewById(R.id.list_view);
		adapter = new SearchAdapter();
        
		// Lets the list ask for more items; onFinishLoading with false later stops it asking.
		listView.setHasMoreItems(true);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			
			@Override
			public void onLoadMoreItems() {
				// A new page is requested only when the last page had items and no load is
				// running; otherwise the list is told there is nothing more.
				if(isLoadMore){
					if(!isLoading){
						loadData();
					}
				}
				else{
					listView.onFinishLoading(false, null);
				}
				
			}
		});
		
		listView.setOnItemClickListener(onClickCoupon);
		
		setFonts();
		
		return layout;
	}
	
	private void setFonts(){
		GlobalVars.setFontTitle(activity, title_page);
		GlobalVars.setFontRegular(activity, txt_count_search);
		
	}
	
	public void addTextSearch(String txt){
		txtSearch = txt;
	}
	
	/**
	 * Sends the query and the offset as strings; after two pages of 10 items the offset is "20".
	 */
	private void loadData(){
		
		isLoading = true;
		// A load still running for the previous filter is dropped.
		if (mService != null) mService.cancel(true);
		mService = new SearchProgressData();
    	mService.addListener(this);
		mService.execute(txtSearch, String.valueOf(countItem));
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		banner.startAutoScroll();
		box_search.refesh();
		
		// Empties the results on every start so the list is rebuilt from offset 0.
		this.clearData();
		
		// Blocking spinner with an empty title and message. onPostExecute, or onStop, dismisses it.
		this.progressDialog = ProgressDialog.show(activity, "", "", true);
		this.loadData();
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
	public void onPostExecute(JSONObject dt) {
		// Ends the spinner shown by onStart or onSearch; isLoading is cleared so paging can
		// request again.
		this.progressDialog.dismiss();
		this.isLoading = false;
		
		// A null result means no server response: an alert is shown and the list is finished with
		// no new items.
		if(dt == null){
			showAlertDialog(this.activity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			listView.onFinishLoading(true, null);
			
		}
		else{
			// The adapter is attached on the first non-null response; clearData relies on it being
			// present to reset the list.
			if(listView.getAdapter() == null){
				listView.setAdapter(adapter);
			}
			
			List<DataCoupon> list = new ArrayList<DataCoupon>();
			
			try {
				// "count" is the total shown in the header text, not the size of this page.
				this.txt_count_search.setText(GlobalVars.getTextLanguage("txt_count_search").replace("%d", String.valueOf(dt.getInt("count"))));
				
				JSONArray l = dt.getJSONArray("data");
				// "link" is a prefix joined to each item's relative "thumb" path.
				String link = dt.getString("link");
				
				// Paging stops unless this page has items. With 10 items, countItem goes from 0 to
				// 10 and the next request sends offset "10".
				isLoadMore = false;
				RalreroLog.Trace("List " + l.length());
				if(l.length() > 0){
					isLoadMore = true;
					
					countItem += l.length();
					
					for(int i = 0; i < l.length(); i++){
						
						JSONObject t = l.getJSONObject(i);
						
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
			} 
			catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			// An empty page tells the list there are no more items; otherwise the new items are
			// appended.
			if(list.size() == 0){
				listView.onFinishLoading(false, null);
			}
			else{
				listView.onFinishLoading(true, list);
			}
			
		}
		
	}
	
	/**
	 * Builds a dialog with one Close button that only dismisses it.
	 */
	public void showAlertDialog(Context context, String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(message)
		.setNeutralButton("Close", null);
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	@Override
	public void onPostExecute(String type, JSONObject dt) {
		
	}
	
	@Override
	public void onTouchBanner(BannerData banner) {
		RalreroLog.Trace("Home -> Banner " + banner.id);
		
		// A "link" banner opens its link through ACTION_VIEW; any other type treats the link as a
		// numeric coupon id, and Integer.parseInt throws if it is not a number.
		if(banner.type.equals("link")){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(banner.link));
			startActivity(i);
		}
		else{
			if(listener != null)
				listener.openContentCouponDetail(Integer.parseInt(banner.link));
		}
	}
	
	@Override
	public void onTouchCoupon(DataCoupon cp) {
		RalreroLog.Trace("Home -> Coupon " + cp.coupon_title);
		
		if(listener != null)
			listener.openContentCouponDetail(cp);
	}

	/**
	 * Maps the tapped row to its DataCoupon through the adapter and handles it like any coupon
	 * touch.
	 */
	private AdapterView.OnItemClickListener onClickCoupon = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DataCoupon cp = adapter.getItem(position);
			
			onTouchCoupon(cp);
		}
		
	};
	
	@Override
	public void onSearch(String txt) {
		RalreroLog.Trace("Home -> Search " + txt);
		
		this.clearData();
		this.progressDialog = ProgressDialog.show(activity, "", "", true);
		this.addTextSearch(txt);
		this.loadData();
	}
	
	/**
	 * Acts only once an adapter is attached. PagingListView returns a HeaderViewListAdapter, so
	 * the SearchAdapter is unwrapped from it before its items are removed and the offset goes back
	 * to 0.
	 */
	private void clearData(){
		if(listView.getAdapter() != null){
			this.countItem = 0;
			
			adapter = (SearchAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
			adapter.removeAllItems();
			
			listView = null;
			listView = (PagingListView) layout.findViewById(R.id.list_view);
		}
	}
}
