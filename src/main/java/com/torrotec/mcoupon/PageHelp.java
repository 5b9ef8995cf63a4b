/*
 * Shows a paged list of help questions and answers, fetched by a HelpProgressData task and fed
 * into a PagingListView through a HelpAdapter. onCreateView wires the ask, back and menu buttons
 * to the ContainerListener and sets up the paging callback. Each onStart clears the rows, shows a
 * progress dialog and loads from offset zero, and onStop cancels the task. Each loadData call
 * starts a new task with the count of rows held so far. onPostExecute then parses the reply's
 * "data" array into DataHelp rows for the list. isLoading and isLoadMore, shared by the paging
 * callback and the reply handler, keep one request pending at a time and stop paging once a page
 * comes back empty.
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

import com.torrotec.mcoupon.data.DataHelp;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.my_help.HelpAdapter;
import com.torrotec.mcoupon.my_help.HelpProgressData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageHelp extends Fragment implements HomeDataListener {
	
	private Activity activity;
	private ContainerListener listener;
	private ProgressDialog progressDialog;
    private PagingListView listView;
    private HelpAdapter adapter;
    private HelpProgressData mService;
    /**
     * True from view creation until a reply arrives, so the paging callback never starts a second
     * request while one is pending.
     */
    private boolean isLoading;
    /**
     * Cleared when a reply's "data" array is empty; after that, reaching the end of the list only
     * reports that nothing more follows.
     */
    private boolean isLoadMore;
    /**
     * Rows received since the last clear, sent as the offset of the next request; after pages of
     * 10 and 10 rows, the third request sends "20".
     */
    private int countItem; 
    private TextView title_page;
    private Button btn_back;
    private Button btn_menu_right;
    private Button btn_ask;
	private View layout;
	
	/**
	 * Bundle key under which onSaveInstanceState stores useTogglableLanguage and onCreateView
	 * reads it back.
	 */
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";
	private boolean useTogglableLanguage = false;
	
	// --------------------------------------------------------------------------------------------------
	// CREATE VIEW
	//---------------------------------------------------------------------------------------------------
	public PageHelp(Activity activity, ContainerListener listener) {
		// The activity and listener come through this constructor rather than from onAttach, and
		// serve the dialogs, fonts and navigation below.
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
		layout = inflater.inflate(R.layout.page_help, container, false);
		
		if (savedInstanceState != null) {
		  useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);
		}
		
		title_page = (TextView)layout.findViewById(R.id.title_page);
		btn_back = (Button)layout.findViewById(R.id.btn_back);
		btn_menu_right = (Button)layout.findViewById(R.id.btn_menu_right);
		btn_ask = (Button)layout.findViewById(R.id.btn_ask);
		
		btn_ask.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(listener != null) {
					listener.openContentHelpPost();
				}
			}
		});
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
	    
		countItem = 0;
		isLoadMore = true;
		// Set before any request exists, so the paging callback does nothing until the load
		// started in onStart replies.
		isLoading = true;
		
		listView = (PagingListView) layout.findViewById(R.id.list_view);
		adapter = new HelpAdapter();
		// The list starts out pageable; each later onFinishLoading call reports whether more rows
		// may follow, together with the new rows.
		listView.setHasMoreItems(true);
		listView.setPagingableListener(new PagingListView.Pagingable() {
            public void onLoadMoreItems() {
            	// Loads the next page only while pages are still arriving and none is pending;
            	// once an empty page has been seen, the list is ended at once with no rows.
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
		// Row clicks toggle a row's expanded state, handled by onClickMessagesItem below.
		listView.setOnItemClickListener(onClickMessagesItem);
		
		setFonts();
	    return layout;
	}
	
	private void setFonts() {
		GlobalVars.setFontTitle(activity, title_page);
	}
	
	private void loadData() {
		// Marks the request pending before it starts; onPostExecute clears the flag whatever the
		// reply.
		this.isLoading = true;
		mService = new HelpProgressData();
		// Registers this fragment so the task's result comes back through
		// onPostExecute(JSONObject).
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
	   title_page.setText(GlobalVars.getTextLanguage("txt_profile_help"));
	   btn_ask.setText(GlobalVars.getTextLanguage("help_btn_ask"));
	   // Runs before the load so a restarted page begins at offset zero with an empty adapter; on
	   // the first start no adapter is attached yet, so nothing is cleared.
	   clearData();
	   // Indeterminate dialog with empty title and message, dismissed by onPostExecute or onStop.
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
		// A null reply means the fetch failed: the user is alerted and the list stays pageable
		// with no rows added. Because countItem is unchanged, a later scroll asks for the same
		// offset again.
		if(dt == null) {
			showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"),  GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			listView.onFinishLoading(true, null);
		}
		else {
			// The adapter is attached only on the first reply that arrives; from then on
			// getAdapter returns a HeaderViewListAdapter wrapping it, which clearData relies on.
			if(listView.getAdapter() == null){
				listView.setAdapter(adapter);
			}
			List<DataHelp> list = new ArrayList<DataHelp>();
			try {
				JSONArray l = dt.getJSONArray("data");
				// isLoadMore stays false only for an empty array; a page of 5 rows sets it true
				// and moves countItem from 10 to 15.
				isLoadMore = false;
				if(l.length() > 0) {
					isLoadMore = true;
					countItem += l.length();
					for (int i = 0; i < l.length(); i++) {
						JSONObject t = l.getJSONObject(i);
						DataHelp d = new DataHelp();
						d.id = t.getInt("id");
						d.avatar_admin = t.getString("admin");
						d.avatar_user = t.getString("user");
						d.question = t.getString("question");
						d.answer = t.getString("answer");
						d.isExpand = false;
						list.add(d);
					}
				}
				
			} catch (JSONException e) {
				// On a parse error, the rows built before it are still passed to the list below.
				e.printStackTrace();
			}
			// No rows tells the list there is nothing more to load; otherwise the new rows are
			// appended and paging stays open.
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
	 * Builds an alert with a single neutral "Close" button; with a null click listener the button
	 * only dismisses it.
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
		// Only acts once an adapter is attached. It resets the offset, takes the HelpAdapter back
		// out of the header wrapper and empties it, so the next reply's rows start a fresh list.
		if(listView.getAdapter() != null){
			countItem = 0;
			adapter = (HelpAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
			adapter.removeAllItems();
			listView = null;
			listView = (PagingListView) layout.findViewById(R.id.list_view);
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	//EVENT EXPAND LISTVIEW
	//---------------------------------------------------------------------------------------------------
	private AdapterView.OnItemClickListener onClickMessagesItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        // Flips the clicked row's expanded state, then has the list's adapter rebind that row
	        // into its existing view, so the row redraws in its new state without a reload.
	        adapter.getItem(position).isExpand = !adapter.getItem(position).isExpand;
	        listView.getAdapter().getView(position, view, listView);
		}
    };
}
