/*
 * Shows the user's point balance and a paged list of gifts, and redeems a chosen gift.
 * onCreateView wires the header buttons and a PagingListView whose load-more callback calls
 * loadData. onStart sets the title and header image, resets the list, shows a progress dialog and
 * fetches the first page. GetGiftProgressData tasks send either a "list" request with the current
 * item offset or a "get_gift" request with a gift id. Both report to onPostExecute(String,
 * JSONObject), which branches on that type. A gift tap reported by GetGiftAdapter starts the
 * redeem request, and its reply shows the server's message and opens the gift history page.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.mcoupon.data.DataGetGift;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.get_gift.GetGiftAdapter;
import com.torrotec.mcoupon.get_gift.GetGiftProgressData;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageGetGift extends Fragment implements HomeDataListener, GetGiftAdapter.GiftAdapterListener {

    private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";

    private View layout;
    private Activity activity;

    private Button btn_back, btn_menu_right;

    //list view
    private PagingListView listView;
    /**
     * isLoading blocks a second request while one is pending. isLoadMore goes false after an empty
     * page, and from then on the load-more callback only ends the list's loading state.
     */
    private boolean isLoading, isLoadMore;
    private GetGiftAdapter adapter;
    /**
     * Number of gifts received so far, sent as the offset of the next "list" request; clearData
     * resets it to 0.
     */
    private int countItem;
    private GetGiftProgressData mService;
    private ProgressDialog progressDialog;



    private boolean useTogglableLanguage = false;


    private TextView title_page, txt_point;
    private ImageView img_gift;

    /**
     * Balance from the latest "list" reply, shown in txt_point.
     */
    private int point;

    private ContainerListener listener;


    /**
     * Keeps the host activity for dialogs, fonts and the header image, and the listener that
     * handles navigation.
     */
    public PageGetGift(Activity activity, ContainerListener listener) {
        this.useTogglableLanguage = false;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.page_get_gift, container, false);

        if (savedInstanceState != null) useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);

        title_page = (TextView) layout.findViewById(R.id.title_page);
        btn_back = (Button) layout.findViewById(R.id.btn_back);
        btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);
        txt_point = (TextView) layout.findViewById(R.id.txt_point);
        img_gift = (ImageView) layout.findViewById(R.id.img_gift);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.openContentBack();
                }
            }
        });
        btn_menu_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.showMenu("right");
                }
            }
        });


        // Paging starts at offset 0 with loading marked busy, so the load-more callback cannot
        // send a request before onStart issues the first one.
        countItem = 0;
        isLoadMore = true;
        isLoading = true;
        listView = (PagingListView) layout.findViewById(R.id.list_view);
        adapter = new GetGiftAdapter();
        // The adapter reports gift taps through this listener to onClickGetGiftItem.
        adapter.listener = this;
        listView.setHasMoreItems(true);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Called by PagingListView when it wants more rows. A request starts only if more
                // pages are expected and none is pending; after an empty page the list gets
                // onFinishLoading(false, null) instead.
                if(isLoadMore){
                    if(!isLoading){
                        loadData();
                    }
                }else{
                    listView.onFinishLoading(false, null);
                }
            }
        });
        listView.setOnItemClickListener(onClickMessagesItem);

        setFonts();


        return layout;
    }

    private void setFonts() {
        GlobalVars.setFontTitle(activity, title_page);
    }


    /**
     * Row clicks do nothing here; gifts are redeemed through the adapter's callback instead.
     */
    private AdapterView.OnItemClickListener onClickMessagesItem = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

        }
    };


    /**
     * Requests the next page with countItem as offset and "list" as type; for example, after two
     * pages of 10 gifts it sends "20".
     */
    private void loadData(){
        isLoading = true;
        mService = new GetGiftProgressData();
        mService.addListener(this);
        mService.execute(String.valueOf(countItem), "list");
    }

    /**
     * Requests redemption of the gift with this id under the "get_gift" type, behind a dialog that
     * onPostExecute dismisses. The new task replaces mService, so onStop cancels only the latest
     * request.
     */
    private void getGift(int id){
        progressDialog = ProgressDialog.show(activity, "", "", true);
        isLoading = true;
        mService = new GetGiftProgressData();
        mService.addListener(this);
        mService.execute(String.valueOf(id), "get_gift");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        title_page.setText(GlobalVars.getTextLanguage("txt_profile_get_gift"));

        // The image URL is LINK_GET_IMAGE_GIFT followed by the language, a slash and the screen
        // width; for example, language "en" and width 720 append "en/720".
        String link_get_img = GlobalVars.LINK_GET_IMAGE_GIFT;
        link_get_img += GlobalVars.lang+"/";
        link_get_img += String.valueOf(GlobalVars.screenWidth);
        // Clears the previous bitmap so the old image is not shown while the new one loads.
        img_gift.setImageBitmap(null);
        GlobalVars.loadImage(getActivity(), link_get_img, img_gift);

        // Each start empties the list and resets the offset before asking for the first page
        // again.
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
    public void onPostExecute(JSONObject dt)
    {

    }

    @Override
    public void onPostExecute(String type, JSONObject dt)
    {
        // Every reply, of either type, ends the busy state. A null reply means the server could
        // not be reached: an alert is shown and the list's loading state ends with no new rows.
        progressDialog.dismiss();
        isLoading = false;
        if(dt == null) {
            showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
            listView.onFinishLoading(true, null);
        }else if(type.equals("list")) {
            // The adapter is attached on the first "list" reply; clearData later reads it back
            // wrapped in a HeaderViewListAdapter.
            if(listView.getAdapter() == null){
                listView.setAdapter(adapter);
            }

            List<DataGetGift> list = new ArrayList<DataGetGift>();
            try {
                this.point = dt.getInt("point");

                JSONArray l = dt.getJSONArray("data");
                // The localized "txt_your_point" text has "%@" replaced by the balance; for
                // example, a balance of 150 puts "150" in its place.
                txt_point.setText(GlobalVars.getTextLanguage("txt_your_point").replace("%@", String.valueOf(point)));

                isLoadMore = false;
                // countItem grows by the number received, for example from 0 to 10 after a first
                // page of 10. An empty page leaves countItem as it is and leaves isLoadMore false.
                if(l.length() > 0){
                    isLoadMore = true;
                    countItem += l.length();
                    for(int i = 0; i < l.length(); i++){
                        JSONObject t = l.getJSONObject(i);
                        DataGetGift d = new DataGetGift();
                        d.id = t.getInt("id");
                        d.txt = t.getString("txt");
                        d.point = t.getInt("point");
                        d.can_get = t.getBoolean("can_get");

                        list.add(d);
                    }
                }
            } catch (JSONException e) {
                // A bad field stops parsing, but gifts parsed before it are still passed to the
                // list below.
                e.printStackTrace();
            }
            // An empty result ends paging in the list; otherwise the new gifts are appended and
            // more items are still expected.
            if(list.size() == 0){
                listView.onFinishLoading(false, null);
            }else{
                listView.onFinishLoading(true, list);
            }
        }else{
            // Any type other than "list" is a redeem reply: its "message" is shown, and then the
            // host opens the gift history page.
            try {
                 showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), dt.getString("message"));
                //thuc hien chuyen trang lich su
                if(listener != null){
                    listener.openContentHistoryGift();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setNeutralButton("Close", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Acts only once an adapter is attached. It resets the offset, takes the gift adapter back out
     * of its HeaderViewListAdapter wrapper and empties it, looks the list view up again and
     * re-links the listener. Before the first reply there are no rows, and countItem is already 0.
     */
    private void clearData(){
        if(listView.getAdapter() != null){
            countItem = 0;
            adapter = (GetGiftAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
            adapter.removeAllItems();
            listView = null;
            listView = (PagingListView) layout.findViewById(R.id.list_view);
            adapter.listener = this;
        }
    }

    /**
     * A tap refreshes the adapter, then asks to redeem the gift at that position by its id.
     */
    @Override
    public void onClickGetGiftItem(int position) {
        adapter.notifyDataSetChanged();

        DataGetGift item = adapter.getItem(position);
        getGift(item.id);
    }
}
