/*
 * Lists the coupons of one menu category in a grid and loads them from the server page by page as
 * the user scrolls. The caller hands it the category through addFilter before its view is built.
 * onCreateView wires the header, menu, search box, banner and grid, and onStart empties the list,
 * shows a progress dialog and fetches the first page. Each fetch runs in a FilterProgressData task
 * that reports to onPostExecute(JSONObject), which appends the parsed coupons and clears the busy
 * flag. The isLoading and isLoadMore flags, shared by onScroll, loadData and onPostExecute, keep
 * one fetch in flight and stop paging once a page comes back empty.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.torrotec.mcoupon.event.MenuPageListener;
import com.torrotec.mcoupon.filter.FilterAdapter;
import com.torrotec.mcoupon.filter.FilterProgressData;
import com.torrotec.mcoupon.menu_page.MenuPage;
import com.torrotec.mcoupon.menu_page.MenuPageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFilter extends Fragment implements HomeDataListener, MenuPageListener, BannerTouchListener, CouponTouchItemListener, BoxSearchListener {

    /**
     * Bundle key under which useTogglableLanguage is saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";

    private View layout;
    private Activity activity;
    private MenuPage menu;
    private BannerCoupon banner;
    private Button btn_back, btn_menu_right;

    //GRID VIEW
    private GridView listView;
    /**
     * isLoading is true while a fetch is pending, and isLoadMore turns false after a page arrives
     * with no items. onScroll starts a fetch only when both allow it.
     */
    private boolean isLoading, isLoadMore;
    /**
     * Backing list given to the FilterAdapter; new pages are appended to it, and its size is the
     * offset of the next request.
     */
    private List<DataCoupon> dataList;
    private FilterAdapter adapter;
    private FilterProgressData mService;
    private ProgressDialog progressDialog;

    private boxSearch box_search;

    private boolean useTogglableLanguage = false;

    /**
     * Category currently shown: its name is the page title, and its slug selects the menu entry
     * and the server query. It must be set through addFilter before onCreateView, which reads it
     * directly.
     */
    private MenuPageData filter;

    private TextView title_page;

    /**
     * Host that performs all navigation; the button, banner, coupon and search handlers call it
     * only when it is not null.
     */
    private ContainerListener listener;

    /**
     * Keeps the host activity, used for dialogs, fonts and the adapter, and the navigation
     * listener for the fragment's lifetime.
     */
    public PageFilter(Activity activity, ContainerListener listener) {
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
        layout = inflater.inflate(R.layout.page_filter, container, false);

        // Restores the flag saved under KEY_USE_TOGGLABLE_LANGUAGE when the fragment is rebuilt
        // from saved state.
        if (savedInstanceState != null) useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);

        title_page = (TextView) layout.findViewById(R.id.title_page);
        title_page.setText(filter.name);

        //MENU
        menu = (MenuPage) layout.findViewById(R.id.menu);
        menu.setSelected(filter.slug);
        //BOX SEARCH
        box_search = (boxSearch) layout.findViewById(R.id.box_search);
        box_search.addEvent(this);
        //BANNER
        banner = (BannerCoupon) layout.findViewById(R.id.banner);
        banner.addEvent(this);
        banner.initData();
        btn_back = (Button) layout.findViewById(R.id.btn_back);
        btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);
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

        //GRID VIEW
        dataList = new ArrayList<DataCoupon>();
        isLoadMore = true;
        // isLoading starts true, so scroll callbacks fired while the grid is first laid out cannot
        // start a fetch before the first response clears the flag.
        isLoading = true;
        listView = (GridView) layout.findViewById(R.id.list_view);
        adapter = new FilterAdapter(activity, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onClickItem);
        listView.setOnScrollListener(onScrollListView);

        setFonts();

        return layout;
    }

    private void setFonts() {
        GlobalVars.setFontTitle(activity, title_page);
    }

    public void addFilter(MenuPageData m){
        this.filter = m;
    }

    private AdapterView.OnItemClickListener onClickItem = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // The grid position maps straight to an adapter item, which is handled exactly as a
            // coupon touch.
            onTouchCoupon(adapter.getItem(position));
        }
    };

    private AbsListView.OnScrollListener onScrollListView = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // load the next page once the last item becomes visible
            if(firstVisibleItem + visibleItemCount ==  totalItemCount && !isLoading && isLoadMore){
                // Example: with 20 items, the first visible at 14 and 6 visible, 14 + 6 = 20 meets
                // the end test. The flags then block a second fetch while one is pending or after
                // an empty page.
                RalreroLog.Trace("onScroll " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
                loadData();
            }
        }

    };



    /**
     * Starts a fetch for the current filter slug, sending the number of coupons already held as
     * the offset; for example, 24 loaded coupons send "24", and the reply is appended after them.
     */
    private void loadData(){
        isLoading = true;
        // A load still running for the previous filter is dropped.
        if (mService != null) mService.cancel(true);
        mService = new FilterProgressData();
        // The task hands its result back to this page through the HomeDataListener callbacks.
        mService.addListener(this);
        mService.execute(filter.slug, String.valueOf(dataList.size()));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner scrolls only while the page is visible; onPause and onStop stop it again.
        banner.startAutoScroll();
        menu.initMenuHome(this);
        box_search.refesh();

        // Each start reloads from scratch: the list is emptied and the grid refreshed, so the
        // first request goes out with offset 0.
        dataList.clear();
        clearData();
        // Indeterminate spinner with empty title and message; onPostExecute or onStop dismisses
        // it.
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
        // These later lifecycle steps are only logged under the "FragmentLifecycle" tag.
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

    /**
     * The "home" entry hands navigation to the host. Any other entry becomes the new filter in
     * place: the menu highlight and title change, the grid is emptied and its first page is
     * requested behind a new progress dialog.
     */
    @Override
    public void onSelectMenu(MenuPageData dt) {
        if(dt.slug.equals("home")){
            listener.openContentHome();
        }else{
            this.filter = dt;
            menu.setSelected(filter.slug);
            title_page.setText(filter.name);
            clearData();
            progressDialog = ProgressDialog.show(activity, "", "", true);
            loadData();
        }


    }

    /**
     * The dialog is dismissed and isLoading cleared first, so scrolling can trigger another fetch
     * even after a failure. A null result means the server gave no reply; it shows an alert and
     * leaves the list unchanged.
     */
    @Override
    public void onPostExecute(JSONObject dt)
    {
        progressDialog.dismiss();

        isLoading = false;
        if(dt == null) {
            showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
        }
        else {
            try {
                // The reply carries the coupon array under "data" and a base URL under "link" that
                // prefixes each thumbnail path.
                JSONArray l = dt.getJSONArray("data");
                String link = dt.getString("link");
                // An empty page clears isLoadMore, so onScroll stops paging. The next direct load
                // from onStart or onSelectMenu sets the flag again from its own reply.
                isLoadMore = false;
                if(l.length() > 0){
                    isLoadMore = true;
                    for(int i = 0; i < l.length(); i++){
                        JSONObject t = l.getJSONObject(i);
                        DataCoupon d = new DataCoupon();
                        d.id = t.getInt("id");
                        d.count_comment = t.getInt("count_comment");
                        d.count_favourite = t.getInt("count_favourite");
                        d.count_like = t.getInt("count_like");
                        d.coupon_title = t.getString("coupon_title");
                        d.discount = t.getString("discount");
                        // The thumbnail URL is the base link and the item's path joined as they
                        // are, with no separator added.
                        d.thumb = link + t.getString("thumb");
                        d.time_start = t.getString("time_start");
                        dataList.add(d);

                        RalreroLog.Trace(d.coupon_title);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RalreroLog.Trace(dataList.size());
            // The adapter was built on dataList, so one notify shows every coupon appended above.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a modal alert whose single neutral "Close" button has no listener and only closes it.
     */
    public void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setNeutralButton("Close", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Two-argument result callback of HomeDataListener; this page takes no action in it.
     */
    @Override
    public void onPostExecute(String type, JSONObject dt)
    {

    }

    /**
     * A banner of type "link" opens its link as a URI in whatever app handles ACTION_VIEW. Any
     * other type treats the link as a numeric coupon id, and Integer.parseInt throws
     * NumberFormatException if it is not one.
     */
    @Override
    public void onTouchBanner(BannerData banner) {
        RalreroLog.Trace("Home -> Banner " + banner.id);

        if(banner.type.equals("link")){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(banner.link));
            startActivity(i);
        }else{
            if(listener != null){
                listener.openContentCouponDetail(Integer.parseInt(banner.link));
            }
        }


    }

    @Override
    public void onTouchCoupon(DataCoupon cp) {
        RalreroLog.Trace("Home -> Coupon " + cp.coupon_title);
        if(listener != null){
            listener.openContentCouponDetail(cp);
        }
    }

    /**
     * The search text goes to the host, which opens the search page; this grid is not filtered.
     */
    @Override
    public void onSearch(String txt) {
        RalreroLog.Trace("Home -> Search " + txt);
        if(listener != null){
            listener.openContentSearch(txt);
        }
    }



    /**
     * Empties the shared list and refreshes the grid. The list object itself stays, because the
     * adapter was built on it.
     */
    private void clearData(){
        dataList.clear();
        adapter.notifyDataSetChanged();
    }
}
