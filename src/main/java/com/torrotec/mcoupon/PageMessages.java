/*
 * A fragment that shows the user's messages as an endlessly paged list. The list has a back button
 * and a right-menu button that call the ContainerListener. onStart clears the list, shows a
 * progress dialog and requests the first page. After that, PagingListView calls onLoadMoreItems,
 * which requests the next page only while more pages are expected and no request is in flight.
 * onPostExecute appends each page, moves the item count forward and updates both flags. Tapping a
 * message flips its expanded state and redraws that row.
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
import com.torrotec.mcoupon.data.DataMessages;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.my_messages.MessagesAdapter;
import com.torrotec.mcoupon.my_messages.MessagesProgressData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageMessages extends Fragment implements HomeDataListener{
	private Activity activity;
	private boolean useTogglableLanguage = false;
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";

	private TextView title_page;
	private Button btn_back;
	private Button btn_menu_right;
	private PagingListView listView;
	/**
	 * Number of messages already received; it is sent as the request argument, so each load asks
	 * for items after those already shown.
	 */
	private int countItem;
	/**
	 * False once a page comes back empty, which tells the pager to stop asking.
	 */
	private boolean isLoadMore;
	/**
	 * True while a MessagesProgressData request is running, so a scroll cannot start a second one.
	 */
	private boolean isLoading;

	private View layout;
	private ContainerListener listener;

	private ProgressDialog progressDialog;
	private MessagesProgressData mService;
	private MessagesAdapter adapter;

	public PageMessages(Activity activity, ContainerListener listener) {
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.page_messages, container, false);
		if (savedInstanceState != null) {
			useTogglableLanguage = savedInstanceState
					.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);
		}

		title_page = (TextView) layout.findViewById(R.id.title_page);
		btn_back = (Button) layout.findViewById(R.id.btn_back);
		btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);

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

		countItem = 0;
		isLoadMore = true;
		// Starting with isLoading true makes early load-more calls do nothing until the first
		// result, which onStart requests.
		isLoading = true;

		listView = (PagingListView) layout.findViewById(R.id.list_view);
		adapter = new MessagesAdapter();

		listView.setHasMoreItems(true);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				if (isLoadMore) {
					if (!isLoading) {
						loadData();
					}
				} else {
					// Tells the list no more items exist, so it stops showing its loading footer.
					listView.onFinishLoading(false, null);
				}
			}
		});
		// The handler is a field initialised with the instance, so it is already set when this
		// runs.
		listView.setOnItemClickListener(onClickMessagesItem);
		
		setFonts();
		return layout;
	}

	private void setFonts() {
		GlobalVars.setFontTitle(activity, title_page);
	}

	private void loadData() {
		// Marked before execute so onLoadMoreItems ignores scrolls until onPostExecute clears it.
		isLoading = true;
		mService = new MessagesProgressData();
		mService.addListener(this);
		// E.g. after two pages of 10 messages, countItem is 20 and "20" is sent.
		mService.execute(String.valueOf(countItem));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		title_page.setText(GlobalVars.getTextLanguage("txt_profile_message"));
		
		// Empties the list left from an earlier start so the new first page is not added after the
		// old rows.
		clearData();

		progressDialog = ProgressDialog.show(activity, "", "", true);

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
		// Cleared for both outcomes so the next scroll can load again.
		isLoading = false;
		if (dt == null) {
			showAlertDialog(activity,
					GlobalVars.getTextLanguage("txt_alert"),
					GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			// On failure the list is told more items remain, so a later scroll tries the same page
			// again.
			listView.onFinishLoading(true, null);
		} else {
			// The adapter is attached only on the first successful result; the list wraps it in a
			// HeaderViewListAdapter, which clearData unwraps.
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}

			List<DataMessages> list = new ArrayList<DataMessages>();
			try {
				JSONArray l = dt.getJSONArray("data");
				// Paging stays on only if this page had items; e.g. 10 items move countItem from 0
				// to 10, and an empty array ends paging.
				isLoadMore = false;
				RalreroLog.Trace("List " + l.length());
				if (l.length() > 0) {
					isLoadMore = true;
					countItem += l.length();
					for (int i = 0; i < l.length(); i++) {
						JSONObject t = l.getJSONObject(i);
						DataMessages d = new DataMessages();
						d.id = t.getInt("id");
						d.avatar = t.getString("avatar");
						d.message = t.getString("message");
						d.time = t.getString("time");
						d.isExpand = false;
						list.add(d);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty list, whether from no data or from a parse error on the first item, ends
			// paging in the list view.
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
	public void onPostExecute(String type, JSONObject dt) {
	}
	
	private AdapterView.OnItemClickListener onClickMessagesItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Flips the expanded flag on the tapped item and rebinds that row's view in place, so
			// it redraws without reloading the list.
			adapter.getItem(position).isExpand = !adapter.getItem(position).isExpand;
			
			listView.getAdapter().getView(position, view, listView);
		}
	};
	
	/**
	 * Acts only after an adapter has been attached, that is after a successful load. It resets the
	 * count to zero, gets the MessagesAdapter back from the header wrapper, empties it, and looks
	 * up the list view in the inflated layout again.
	 */
	private void clearData(){
		if (listView.getAdapter() != null) {
			countItem = 0;
			adapter = (MessagesAdapter)((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
			adapter.removeAllItems();
			listView = null;
			listView = (PagingListView) layout.findViewById(R.id.list_view);
		}
	}
}
