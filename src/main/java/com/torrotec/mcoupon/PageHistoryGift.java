/*
 * Shows a paged history of gift entries, fetched by a HistoryGiftProgressData task and shown in a
 * PagingListView through a HistoryGiftAdapter, with a message panel for an empty history.
 * onCreateView hides the panel and wires the back and menu buttons and the paging callback.
 * onStart clears the rows, shows a progress dialog and requests the first page, and onStop cancels
 * the task. onPostExecute turns each "data" entry into a DataHistoryGift and passes the rows to
 * the list. countItem, isLoading and isLoadMore carry the offset, the pending request and the end
 * of paging from one call to the next.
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
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.data.DataHistoryGift;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.history_gift.HistoryGiftAdapter;
import com.torrotec.mcoupon.history_gift.HistoryGiftProgressData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageHistoryGift extends Fragment implements HomeDataListener {
	
	private Activity activity;
	private ContainerListener listener;
	private ProgressDialog progressDialog;
    private PagingListView listView;
    private HistoryGiftAdapter adapter;
    private HistoryGiftProgressData mService;
    /**
     * True while a request is pending, so the paging callback never starts a second one.
     */
    private boolean isLoading;
    /**
     * Cleared when a page comes back empty; from then on the paging callback just ends the list.
     */
    private boolean isLoadMore;
    /**
     * Rows received since the last clear, sent as the next request's offset; it also tells the
     * reply handler whether an empty page is the first one.
     */
    private int countItem; 
    private TextView title_page;
    private TextView txt_message;
    private Button btn_back;
    private Button btn_menu_right;
    /**
     * Panel holding txt_message, shown only when the history has no entries at all.
     */
    private LinearLayout liner_img_gift;
	private View layout;
	
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";
	private boolean useTogglableLanguage = false;
	
	// --------------------------------------------------------------------------------------------------
	// CREATE VIEW
	//---------------------------------------------------------------------------------------------------
	public PageHistoryGift(Activity activity, ContainerListener listener) {
		useTogglableLanguage = false;
		this.activity = activity;
		this.listener = listener;
	}
	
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
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		layout = inflater.inflate(R.layout.page_history_gift, container, false);
		
		if (savedInstanceState != null) {
		  useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);
		}
		
		title_page = (TextView)layout.findViewById(R.id.title_page);
		btn_back = (Button)layout.findViewById(R.id.btn_back);
		btn_menu_right = (Button)layout.findViewById(R.id.btn_menu_right);
		txt_message = (TextView)layout.findViewById(R.id.txt_message); 
		liner_img_gift = (LinearLayout)layout.findViewById(R.id.liner_img_gift);
		
		btn_back.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(listener != null) {
					listener.openContentBack();
				}
			}
		});
		btn_menu_right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(listener != null) {
					listener.showMenu("right");
				}
			}
		});
	    
		// Hidden until a reply proves the history is empty.
		liner_img_gift.setVisibility(View.GONE);
		countItem = 0;
		isLoadMore = true;
		// Keeps the paging callback idle until the load started in onStart has replied.
		isLoading = true;
		
		listView = (PagingListView) layout.findViewById(R.id.list_view);
		adapter = new HistoryGiftAdapter();
		listView.setHasMoreItems(true);
		listView.setPagingableListener(new PagingListView.Pagingable() {
            public void onLoadMoreItems() {
            	// Requests a page only while pages are still arriving and none is pending; after
            	// an empty page it reports no more rows at once.
            	if(isLoadMore) {
            		if(isLoading == false) {
            			loadData();
            		}
                }
            	else {
            		listView.onFinishLoading(false, null);
            	}
            }
        });
		setFonts();
		
	    return layout;
	}
	
	private void setFonts() {
		GlobalVars.setFontTitle(activity, title_page);
	}
	
	private void loadData() {
		// Set before the task starts and cleared in onPostExecute.
		this.isLoading = true;
		mService = new HistoryGiftProgressData();
		// The task reports its result back to this fragment through onPostExecute(JSONObject).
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
	   title_page.setText(GlobalVars.getTextLanguage("txt_profile_get_gift"));
	   // Empties the adapter and resets the offset so each start reloads from the first page.
	   clearData();
	   // Indeterminate dialog with empty texts, dismissed by the reply or by onStop.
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
	  outState.putBoolean(KEY_USE_TOGGLABLE_LANGUAGE, this.useTogglableLanguage);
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
		this.isLoading = false;
		// A failed fetch alerts the user, adds no rows and keeps the list pageable; countItem is
		// unchanged, so a later scroll retries the same offset.
		if(dt == null) {
			showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"),  GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			listView.onFinishLoading(true, null);
		}
		else {
			// Attached on the first reply; afterwards the list returns a HeaderViewListAdapter
			// around it, which clearData unwraps.
			if(listView.getAdapter() == null){
				listView.setAdapter(adapter);
			}
			List<DataHistoryGift> list = new ArrayList<DataHistoryGift>();
			try {
				JSONArray l = dt.getJSONArray("data");
				// Stays false only for an empty array; a page of 3 rows sets it true and raises
				// countItem from 0 to 3.
				isLoadMore = false;
				if(l.length() > 0) {
					isLoadMore = true;
					countItem += l.length();
					for (int i = 0; i < l.length(); i++) {
						JSONObject t = l.getJSONObject(i);
						DataHistoryGift d = new DataHistoryGift();
						d.id = t.getInt("id");
						d.txt = t.getString("txt");
						d.time = t.getString("time");
						d.got = t.getBoolean("got");
						list.add(d);
					}
					// The empty-state panel is hidden when rows arrive, and shown with the server's
					// "message" only when the first page is empty, not when a later page ends the
					// list.
					liner_img_gift.setVisibility(View.GONE);
				}
				else if (countItem == 0) {
					// If the reply has no "message", getString throws before the panel is made
					// visible, so it stays hidden.
					txt_message.setText(dt.getString("message"));
					liner_img_gift.setVisibility(View.VISIBLE);
				}
				
			} catch (JSONException e) {
				// A parse error still lets the rows built so far reach the list below.
				e.printStackTrace();
			}
			// With no rows the list is told nothing more follows; otherwise the rows are appended
			// and paging stays open.
			if(list.size() == 0) {
				listView.onFinishLoading(false, null);
			}
			else {
				listView.onFinishLoading(true, list);
			}
		}
	}
	@Override
	public void onPostExecute(String type, JSONObject dt) {
	}
	
	/**
	 * Alert with one neutral "Close" button whose null listener only dismisses the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(message)
		.setNeutralButton("Close", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void clearData() {
		// Acts only after an adapter has been attached. It zeroes the offset and empties the
		// HistoryGiftAdapter taken from the header wrapper, so the next reply fills a fresh list.
		if(listView.getAdapter() != null){
			countItem = 0;
			adapter = (HistoryGiftAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
			adapter.removeAllItems();
			listView = null;
			listView = (PagingListView) layout.findViewById(R.id.list_view);
		}
	}
}
