/*
 * Shows one coupon's detail page and keeps it in sync with the server through DetailProgressData
 * requests. Each request is started with a type string such as "coupon", "map" or "like", and the
 * reply comes back through onPostExecute(type, dt), which routes it to the matching
 * parse-and-render step. The host must call addCoupon before the view is built. The page stays
 * hidden until a successful "coupon" reply fills the shared coupon object, and that reply also
 * triggers the last-comments request. Tab buttons switch between the info, map and photo panels,
 * each loaded on first use and then cached, while a main-thread Handler ticks the code countdown
 * once a second. The isViewPhoto flag lets the next onStart skip reloading after this page opens
 * another screen.
 */
package com.torrotec.mcoupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralrero.core.RalreroLog;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.torrotec.mcoupon.admin_code.AdminScanQRCodeActivity;
import com.torrotec.mcoupon.banner.BannerCoupon;
import com.torrotec.mcoupon.banner.BannerData;
import com.torrotec.mcoupon.data.DataComment;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.ObjMap;
import com.torrotec.mcoupon.detail.CommentAdapter;
import com.torrotec.mcoupon.detail.DetailProgressData;
import com.torrotec.mcoupon.detail.SlideShowImage;
import com.torrotec.mcoupon.detail.ViewComment;
import com.torrotec.mcoupon.detail.ViewMap;
import com.torrotec.mcoupon.detail.ViewPhoto;
import com.torrotec.mcoupon.event.BannerTouchListener;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.DoubleClickListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.info_get_code.InfoGetCodeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives request results as a HomeDataListener, and also takes callbacks from the comment panel,
 * the photo panel and the banner strip.
 */
public class PageDetail extends Fragment implements HomeDataListener, ViewComment.CommentListener, ViewPhoto.ViewPhotoListener, BannerTouchListener {
	/**
	 * Bundle key for useTogglableLanguage. The flag is saved in onSaveInstanceState and read back
	 * in onCreateView.
	 */
	private static final String KEY_USE_TOGGLABLE_LANGUAGE = "detail_usetog";
	/**
	 * Host activity given to the constructor. It is used for dialogs, intents, fonts and image
	 * loading, so it must stay valid while the page is shown.
	 */
	private Activity activity;
	/**
	 * Host navigation callbacks. Every use is null-checked, so a null listener just makes back,
	 * menu and banner navigation do nothing.
	 */
	private ContainerListener listener;
	private BannerCoupon banner;
	private View layout;
	private TextView title_page,
					txt_time_total, 
					txt_time_left, 
					txt_time_created, 
					txt_code, 
					merchant_name,
					txt_like,
					txt_comment,
					txt_discount, 
					txt_favourite,
					title_comment,
					txt_code_available;
	private Button 	btn_back, 
					btn_menu_right, 
					btn_get_code, 
					btn_show_info,
					btn_share;
	
	private ScrollView 		scroll_content;
	private LinearLayout 	btn_home, 
							btn_info, 
							btn_map, 
							btn_photo,
							viewBtnGetCode,
							viewCodeCoupon,
							linner_discount,
							linner_like,
							linner_favourite,
							linner_comment,
							view_info;
	
	private ImageView btn_home_img, 
					btn_info_img, 
					btn_map_img, 
					btn_photo_img,
					img_banner,
					merchant_thumb,
					coupon_thumb;
	
	private SlideShowImage slide_show;
	
	private ViewMap view_map;
	private ViewPhoto view_photo;
	private ViewComment view_comment;
	private ListView list_view_comment;
	
	private Button view_more_comment;
	
	private 	WebView 	webview_info, 
						webview_content;

	/**
	 * Coupon being shown, set by addCoupon. fetchDataDetail and getCodeCouponComplete overwrite
	 * its fields, and the like and favourite handlers change it locally before posting.
	 */
	private DataCoupon coupon;
	/**
	 * True when this page has just opened another screen or a full photo. The next onStart then
	 * skips the reload and resets the flag to false.
	 */
	private Boolean isViewPhoto;
	
	/**
	 * Map locations already fetched. An empty list means "not loaded yet", so the map tab fetches
	 * again while the list is empty.
	 */
	private List<ObjMap> listMap = new ArrayList<ObjMap>();
	/**
	 * Photo thumbnail URLs already fetched. An empty list makes the photo tab request them again.
	 */
	private ArrayList<String> listPhoto = new ArrayList<String>();
	private ToggleButton btn_like, btn_favourite, btn_comment;
	
	private UiLifecycleHelper uiHelper;
	private boolean useTogglableLanguage = false;
	
	/**
	 * Shared progress dialog. Each request that shows one replaces this reference, and
	 * onPostExecute dismisses whatever it holds when any reply arrives.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Most recent request. Each load creates a new one, and onPostExecute clears it to null.
	 */
	private DetailProgressData mService;
	/**
	 * Seconds left on the shown code. _showCode seeds it, CodeCountDown lowers it by one per tick,
	 * and openAdminCode needs it above zero.
	 */
	private int valCountDown;
	/**
	 * Handler bound to the looper of the thread that builds the fragment. It schedules
	 * runnableCountDown one second ahead each time.
	 */
	private Handler handler = new Handler();
	/**
	 * Tick task created in onCreateView. It calls CodeCountDown, which posts it again while time
	 * remains.
	 */
	private Runnable runnableCountDown;
	
	/**
	 * Rows behind the last-comments list. The list is cleared and refilled in place, so the
	 * adapter built on it stays valid.
	 */
	private List<DataComment> dataLastComment;
	private CommentAdapter listAdapterLastComment;
	
	/**
	 * Share-dialog values. fetchDataDetail fills them and publishFeedDialog reads them.
	 */
	private String url_share, title, caption, description, icon; 
	
	/**
	 * Only stores the host references. The coupon arrives later through addCoupon and the views in
	 * onCreateView.
	 */
	public PageDetail(Activity activity, ContainerListener listener) {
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
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the coupon, the caches and the share fields across
        // configuration changes, and only the view is rebuilt.
        setRetainInstance(true);
        
        // Replaces this thread's StrictMode policy with one that permits everything, so disk or
        // network work on it is not flagged.
        StrictMode.ThreadPolicy policy =
          new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        // Facebook lifecycle helper with no session callback. Only its onCreate is forwarded here.
        uiHelper = new UiLifecycleHelper(activity, null);
        uiHelper.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		layout = inflater.inflate(R.layout.page_detail, container, false);
		
		// Restores the saved flag only on recreation. On a first creation it keeps its default of
		// false.
		if (savedInstanceState != null) {
			useTogglableLanguage = savedInstanceState.getBoolean(PageDetail.KEY_USE_TOGGLABLE_LANGUAGE);
        }
		
		scroll_content = (ScrollView) layout.findViewById(R.id.scroll_content);
		
		title_page 		= (TextView) layout.findViewById(R.id.title_page);
		// Reads coupon.coupon_title, so addCoupon must already have run. setSelected is what lets
		// a marquee-ellipsized TextView scroll.
		title_page.setText(coupon.coupon_title);
		title_page.setSelected(true);
		
		btn_back 		= (Button) layout.findViewById(R.id.btn_back);
		btn_menu_right 	= (Button) layout.findViewById(R.id.btn_menu_right);
		
		btn_back.setOnClickListener(onClickButtonBack);
		btn_menu_right.setOnClickListener(onClickButtonright);
		
		btn_home = (LinearLayout) layout.findViewById(R.id.btn_home);
		btn_info = (LinearLayout) layout.findViewById(R.id.btn_info);
		btn_map  = (LinearLayout) layout.findViewById(R.id.btn_map);
		btn_photo = (LinearLayout) layout.findViewById(R.id.btn_photo);
		
		btn_home_img = (ImageView) layout.findViewById(R.id.btn_home_img);
		btn_info_img = (ImageView) layout.findViewById(R.id.btn_info_img);
		btn_map_img  = (ImageView) layout.findViewById(R.id.btn_map_img);
		btn_photo_img = (ImageView) layout.findViewById(R.id.btn_photo_img);
		
		view_info  = (LinearLayout) layout.findViewById(R.id.view_info);
		view_map   = (ViewMap) layout.findViewById(R.id.view_map);
		view_photo = (ViewPhoto) layout.findViewById(R.id.view_photo);
		view_comment = (ViewComment) layout.findViewById(R.id.view_comment);
		
		webview_info = (WebView) layout.findViewById(R.id.webview_info);
		
		merchant_thumb = (ImageView) layout.findViewById(R.id.merchant_thumb);
		merchant_name = (TextView) layout.findViewById(R.id.merchant_name);
		
		coupon_thumb = (ImageView) layout.findViewById(R.id.coupon_thumb);
		slide_show  = (SlideShowImage) layout.findViewById(R.id.slide_show);
		
		linner_discount = (LinearLayout) layout.findViewById(R.id.linner_discount);
		txt_discount 	= (TextView) layout.findViewById(R.id.txt_discount);
		
		btn_share = (Button) layout.findViewById(R.id.btn_share);
		
		linner_like 	= (LinearLayout) layout.findViewById(R.id.linner_like);
		btn_like 	= (ToggleButton) layout.findViewById(R.id.btn_like);
		txt_like 	= (TextView) layout.findViewById(R.id.txt_like);
		
		linner_favourite 	= (LinearLayout) layout.findViewById(R.id.linner_favourite);
		btn_favourite 		= (ToggleButton) layout.findViewById(R.id.btn_favourite);
		txt_favourite 		= (TextView) layout.findViewById(R.id.txt_favourite);
		
		linner_comment 	= (LinearLayout) layout.findViewById(R.id.linner_comment);
		btn_comment 	= (ToggleButton) layout.findViewById(R.id.btn_comment);
		txt_comment 	= (TextView) layout.findViewById(R.id.txt_comment);
		
		btn_get_code = (Button) layout.findViewById(R.id.btn_get_code);
		
		webview_content = (WebView) layout.findViewById(R.id.webview_content);
		
		viewCodeCoupon = (LinearLayout) layout.findViewById(R.id.viewCodeCoupon);
		txt_time_total = (TextView) layout.findViewById(R.id.txt_time_total);
		txt_code 	= (TextView) layout.findViewById(R.id.txt_code);
		img_banner  = (ImageView) layout.findViewById(R.id.img_banner);
		
		txt_time_left 	= (TextView) layout.findViewById(R.id.txt_time_left);
		txt_time_created= (TextView) layout.findViewById(R.id.txt_time_created);
		
		view_more_comment = (Button) layout.findViewById(R.id.view_more_comment);
		
		list_view_comment = (ListView) layout.findViewById(R.id.list_view_comment);
		
		btn_show_info = (Button) layout.findViewById(R.id.btn_show_info);
		title_comment = (TextView) layout.findViewById(R.id.title_comment);
		
		viewBtnGetCode = (LinearLayout) layout.findViewById(R.id.viewBtnGetCode);
		
		txt_code_available = (TextView) layout.findViewById(R.id.txt_code_available);
		// Cleared here and filled by onShowData once the coupon has loaded.
		txt_code_available.setText("");
		
		// Registers this page for banner touches before the banner loads its own data.
		banner = (BannerCoupon) layout.findViewById(R.id.banner);
		banner.addEvent(this);
		banner.initData();
		
		// The adapter wraps dataLastComment directly, so later changes only need
		// notifyDataSetChanged.
		dataLastComment = new ArrayList<DataComment>(); 
		listAdapterLastComment = new CommentAdapter(activity, R.layout.comment_item, dataLastComment);
		list_view_comment.setAdapter(listAdapterLastComment);
		
		// All four tabs share onClickMenu, which tells them apart by view id.
		btn_home.setOnClickListener(onClickMenu);
		btn_info.setOnClickListener(onClickMenu);
		btn_map.setOnClickListener(onClickMenu);
		btn_photo.setOnClickListener(onClickMenu);
		btn_show_info.setOnClickListener(onShowInfo);
		
		// Home starts as the active tab. setActiveMenu picks each tab's icon from its layout tag.
		setActiveMenu(btn_home, btn_home_img, true);
		setActiveMenu(btn_info, btn_info_img, false);
		setActiveMenu(btn_map,  btn_map_img,  false);
		setActiveMenu(btn_photo,btn_photo_img,false);
		
		// Every side panel starts hidden, so the home tab shows only the main content.
		view_info.setVisibility(View.GONE);
		view_map.setVisibility(View.GONE);
		view_photo.setVisibility(View.GONE);
		view_comment.setVisibility(View.GONE);
		// The comment panel needs the activity and this listener before it can fetch comments or
		// report closing.
		view_comment.addActivity(activity);
		view_comment.addListener(this);
		view_photo.addListener(this);
		view_map.addListener(this);
		
		btn_get_code.setOnClickListener(onClickGetCodeCoupon);
		
		// Thumbnails, code areas, merchant name and discount start empty or hidden. onShowData and
		// checkAndShowCode fill them after the coupon loads.
		merchant_thumb.setImageBitmap(null);
		coupon_thumb.setImageBitmap(null);
		
		viewBtnGetCode.setVisibility(View.GONE);
		viewCodeCoupon.setVisibility(View.GONE);
		merchant_name.setText("");
		
		linner_discount.setVisibility(View.GONE);
		
		// Touch listeners are used here instead of click listeners. onClickAction consumes
		// ACTION_UP, so the toggle buttons never toggle themselves, and their checked state is set
		// only in code.
		btn_like.setOnTouchListener(onClickAction);
		btn_favourite.setOnTouchListener(onClickAction);
		btn_comment.setOnTouchListener(onClickAction);
		view_more_comment.setOnTouchListener(onClickAction);
		btn_share.setOnTouchListener(onClickAction);
		
		// Leaves the toggle buttons with no label, so only their backgrounds show.
		hideTextToggleButton(btn_like);
		hideTextToggleButton(btn_favourite);
		hideTextToggleButton(btn_comment);
		
		
		// Double-tapping the merchant logo opens the admin scanner through openAdminCode, which
		// checks first that a code is present and time remains. A single tap only logs.
		merchant_thumb.setOnClickListener(new DoubleClickListener() {
			@Override
			public void onSingleClick(View v) {
				RalreroLog.Trace("onSingleClick");
			}
			
			@Override
			public void onDoubleClick(View v) {
				openAdminCode();
			}
		});
		
		// Fresh caches on every view build, so map and photos are fetched again the first time
		// their tab opens after recreation.
		listMap = new ArrayList<ObjMap>();
		listPhoto = new ArrayList<String>();
		
		// Panels get two thirds of the screen height. The multiplication happens first, so 1920
		// gives 3840/3 = 1280 and the integer result is not truncated to zero.
		ViewGroup.LayoutParams layoutParamsInfo = view_info.getLayoutParams();
		layoutParamsInfo.height = GlobalVars.screenHeight * 2/3;
		view_info.setLayoutParams(layoutParamsInfo);
		
		ViewGroup.LayoutParams layoutParamsMap = view_map.getLayoutParams();
		layoutParamsMap.height = GlobalVars.screenHeight * 2/3;
		view_map.setLayoutParams(layoutParamsMap);
		
		ViewGroup.LayoutParams layoutParamsPhoto = view_photo.getLayoutParams();
		layoutParamsPhoto.height = GlobalVars.screenHeight * 2/3;
		view_photo.setLayoutParams(layoutParamsPhoto);
		
		ViewGroup.LayoutParams layoutParamsComment = view_comment.getLayoutParams();
		layoutParamsComment.height = GlobalVars.screenHeight * 2/3;
		view_comment.setLayoutParams(layoutParamsComment);
		
		// Makes the first onStart after view creation load the coupon.
		isViewPhoto = false;
		
		txt_time_created.setVisibility(View.VISIBLE);
		slide_show.setVisibility(View.GONE);
		
		setFonts();
		
		// The whole page stays hidden until a "coupon" reply with status true makes it visible.
		layout.setVisibility(View.GONE);
		
		// The runnable only forwards to CodeCountDown, which decides whether to post it again.
		runnableCountDown = new Runnable() {
			public void run() {
				CodeCountDown();
			}
		};
		
		return layout;
    }
	
	/**
	 * Applies the shared fonts: the title font for the page title and the regular font for the
	 * other text views and buttons.
	 */
	private void setFonts() {
		GlobalVars.setFontTitle(activity, title_page);
		
		GlobalVars.setFontRegular(activity, txt_like);
		GlobalVars.setFontRegular(activity, txt_code);
		GlobalVars.setFontRegular(activity, txt_comment);
		GlobalVars.setFontRegular(activity, txt_discount);
		GlobalVars.setFontRegular(activity, txt_favourite);
		GlobalVars.setFontRegular(activity, txt_time_created);
		GlobalVars.setFontRegular(activity, txt_time_left);
		GlobalVars.setFontRegular(activity, txt_time_total);
		GlobalVars.setFontRegular(activity, merchant_name);
		GlobalVars.setFontRegular(activity, btn_get_code);
		GlobalVars.setFontRegular(activity, title_comment);
		GlobalVars.setFontRegular(activity, view_more_comment);
		GlobalVars.setFontRegular(activity, txt_code_available);
	}
	
	/**
	 * Clears the current text and both on/off labels, because ToggleButton resets its text from
	 * those labels whenever the checked state changes.
	 */
	private void hideTextToggleButton(ToggleButton btn) {
		btn.setText(null);
        btn.setTextOn(null); 
        btn.setTextOff(null);
	}
	
	/**
	 * Builds a drawable name from the tab's tag prefix, an optional "active_" and GlobalVars.lang,
	 * then resolves it by name. For tag "3", active, with lang "vn" it looks up
	 * "detail_menu_map_active_vn". getIdentifier returns 0 when no such drawable exists, and a 0
	 * background removes the image.
	 */
	private void setActiveMenu(LinearLayout liner, ImageView img, Boolean status) {
		String img_active_name = "";
		String tag = liner.getTag().toString();
		if (tag.equals("1")) img_active_name = "detail_menu_home_";
		else if (tag.equals("2")) img_active_name = "detail_menu_info_";
		else if (tag.equals("3")) img_active_name = "detail_menu_map_";
		else if (tag.equals("4")) img_active_name = "detail_menu_photo_";
		
		if (status) {
			liner.setBackgroundResource(R.drawable.menu_bg_active);
			img_active_name += "active_";
		}
		else liner.setBackgroundResource(R.drawable.menu_bg);
		
		Resources res = getResources();
	    int pic = res.getIdentifier(img_active_name + GlobalVars.lang, "drawable", GlobalVars.packageApp);
	    img.setBackgroundResource(pic);
	}
	
	/**
	 * Must be called before the view is created, since onCreateView and onStart both read the
	 * coupon.
	 */
	public void addCoupon(DataCoupon dt) {
		this.coupon = dt;
	}
	
	/**
	 * No dialog is shown here because onStart has already shown one. The first argument is the
	 * type that comes back in onPostExecute.
	 */
	private void loadData(){
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.execute(new String[]{"coupon", String.valueOf(coupon.id)});
	}
	
	/**
	 * Loads merchant details by merchant_id rather than coupon id. The reply is cached in
	 * coupon.merchant_info.
	 */
	private void loadDataInfo(){
		progressDialog = ProgressDialog.show(activity, "", "", true);
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.execute(new String[]{"merchant_info", String.valueOf(coupon.merchant_id)});
	}
	
	/**
	 * Shows a dialog and requests the coupon's locations. The reply is appended to listMap.
	 */
	private void loadDataMap(){
		progressDialog = ProgressDialog.show(activity, "", "", true);
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.execute(new String[]{"map", String.valueOf(coupon.id)});
	}
	
	/**
	 * Asks the server to issue a code. The reply is handled by getCodeCouponComplete.
	 */
	private void onGetCodeCoupon(){
		progressDialog = ProgressDialog.show(activity, "", "", true);
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.execute(new String[]{"get_code", String.valueOf(coupon.id)});
	}
	
	/**
	 * Sends the already-toggled like state. onClickAction changes coupon.isLike before calling
	 * this.
	 */
	private void postLike(){
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.addLike(String.valueOf(coupon.isLike));
		mService.execute(new String[]{"like", String.valueOf(coupon.id)});
	}
	
	/**
	 * Same pattern as postLike, for the favourite state.
	 */
	private void postFavourite(){
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.addFavourite(String.valueOf(coupon.isFavourite));
		mService.execute(new String[]{"favourite", String.valueOf(coupon.id)});
	}
	
	/**
	 * Marks home as active, hides the other panels, and opens the comment panel, which fetches its
	 * own comments.
	 */
	private void loadComment(){
		setActiveMenu(btn_home, btn_home_img, true);
		setActiveMenu(btn_info, btn_info_img, false);
		setActiveMenu(btn_map,  btn_map_img,  false);
		setActiveMenu(btn_photo,btn_photo_img,false);
		view_info.setVisibility(View.GONE);
		view_map.setVisibility(View.GONE);
		view_photo.setVisibility(View.GONE);
		view_comment.setVisibility(View.VISIBLE);
		view_comment.getComment();
	}
	
	/**
	 * Started after a successful coupon load and runs without its own dialog.
	 */
	private void loadLastComment(){
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.execute(new String[]{"last_comment", String.valueOf(coupon.id)});
	}
	
	/**
	 * Requests photo thumbnails. The reply replaces listPhoto.
	 */
	private void loadPhoto(){
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.execute(new String[]{"photo", String.valueOf(coupon.id)});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

    /**
     * Every start reloads the coupon unless this page just opened another screen. In that case the
     * flag is cleared and the page stays as it was.
     */
    @Override
	public void onStart() {
        super.onStart();
        if (!isViewPhoto){
        	banner.startAutoScroll();
        	btn_get_code.setText(GlobalVars.getTextLanguage("detail_get_code_here"));
        	progressDialog = ProgressDialog.show(activity, "", "", true);
        	loadData();
        }
        isViewPhoto = false;
    }
	
	/**
	 * Restarts the banner scroll that onPause stops. onStart also starts it.
	 */
	@Override
	public void onResume() {
		banner.startAutoScroll();
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(PageDetail.KEY_USE_TOGGLABLE_LANGUAGE, useTogglableLanguage);
	    Session session = Session.getActiveSession();
	    Session.saveSession(session, outState);
	}
	
	/**
	 * Pauses banner scrolling while the page is not in the foreground.
	 */
	@Override
	public void onPause() {
		banner.stopAutoScroll();
		super.onPause();
	}
	
	/**
	 * Stops banner scrolling before the dialog is dismissed.
	 */
	@Override
    public void onStop() {
		banner.stopAutoScroll();
		// onStart may show a new dialog and load the coupon again, so the dialog shown now ends here.
		progressDialog.dismiss();
        super.onStop();
    }
	
    @Override
	 public void onDestroyView() {
        super.onDestroyView();
        RalreroLog.Trace("onDestroyView");
    }
    
    /**
     * Removes any pending tick, so the countdown stops posting once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
    	onStopCountDown();
        super.onDestroy();
        RalreroLog.Trace("onDestroy");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        RalreroLog.Trace("onDetach");
    }
    
    /**
     * The "Close" button has a null listener, so tapping it only dismisses the dialog.
     */
    public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message)
		.setNeutralButton("Close",null);
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	/**
	 * Central reply handler. It dismisses the shared dialog for every reply type, then branches on
	 * the type given when the request was started.
	 */
	@Override
	public void onPostExecute(String type, JSONObject dt) {
		mService = null;
		progressDialog.dismiss();
		if (type.equals("merchant_info")) {
			fetchDataMerchantInfo(dt);
		}else if(type.equals("coupon")){
			try {
				// A false status sends the host back. The getBoolean call throws when the field is
				// missing, and then the page stays hidden.
				if (!dt.getBoolean("status")){
					if (listener != null) listener.openContentBack();
				} else {
					// Order matters: fill the coupon, fetch the last comments, then reveal the
					// page.
					fetchDataDetail(dt);
					loadLastComment();
					layout.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (type.equals("get_code")){
			getCodeCouponComplete(dt);
		}else if (type.equals("like")){
			// The reply carries no counts, so the UI is re-synced from the local values set before
			// posting. The point value updates the user's total.
			txt_like.setText(String.valueOf(coupon.count_like));
			btn_like.setChecked(coupon.isLike);
			try {
				int point = dt.getInt("point");
				GlobalVars.updatePointForUser(activity, point);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (type.equals("favourite")) {
			// Re-applies the local favourite count and state. No points are read for favourites.
			txt_favourite.setText(String.valueOf(coupon.count_favourite));
			btn_favourite.setChecked(coupon.isFavourite);
		}else if (type.equals("map")) {
			// Builds one ObjMap per location. The merchant name and logo are repeated in each, and
			// the id is the index as a string. Items are appended, and addData runs even when the
			// status is false.
			if (dt != null){
				try {
					if (dt.getBoolean("status")){
						JSONObject data 	 = dt.getJSONObject("data");
						JSONObject merchant  = data.getJSONObject("merchant");
						JSONArray location = data.getJSONArray("location");
						if (location.length() > 0){
							for (int i = 0; i < location.length(); i++) {
								JSONObject lo = location.getJSONObject(i);
								ObjMap it = new ObjMap();
								it.id = String.valueOf(i);
								it.merchant_name = merchant.getString("merchant_name");
								it.address = lo.getString("address");
								it.latitude  = lo.getDouble("latitude");
								it.longitude = lo.getDouble("longitude");
								it.logo = merchant.getString("merchant_logo");
								it.phone = lo.getString("phone");
								listMap.add(it);
							}
						}
					}
					view_map.addData(listMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if (type.equals("photo")) {
			// The list is cleared first, so a failed reply leaves an empty photo list, which is
			// still passed to the panel.
			listPhoto.clear();
			if (dt != null){
				try {
					if (dt.getBoolean("status")){
						JSONArray data 	 = dt.getJSONArray("data");
						if (data.length() > 0){
							for (int i = 0; i < data.length(); i++) {
								JSONObject it = data.getJSONObject(i);
								String thumb = it.getString("thumb");
								listPhoto.add(thumb);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			view_photo.addData(listPhoto);
		}else if (type.equals("last_comment")) {
			// Cleared and refreshed before parsing, so a failed reply leaves the list empty
			// instead of stale.
			dataLastComment.clear();
			listAdapterLastComment.notifyDataSetChanged();
			try {
				if (dt.getBoolean("status")){
					JSONArray tmp 	 = dt.getJSONArray("data");
					if (tmp.length() > 0){
						for (int i = 0; i < tmp.length(); i++) {
							JSONObject t = tmp.getJSONObject(i);
							DataComment item = new DataComment();
							item.id 	= t.getInt("id");
							item.time 	= t.getString("time");
							item.avatar = t.getString("avatar");
							item.user 	= t.getString("user");
							item.comments = t.getString("comments");
							item.admin 	= t.getString("admin");
							item.answer = t.getString("answer");
							dataLastComment.add(item);
						}
					}
					listAdapterLastComment.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// size the list to its full content height so it fits inside the scroll view
			int totalHeight = 0;

	        // Each row is built and measured with UNSPECIFIED specs to get its natural height. For
	        // three rows of 120 px, the list is set to 360 px.
	        for (int i = 0; i < listAdapterLastComment.getCount(); i++) {
	            View mView = listAdapterLastComment.getView(i, null, list_view_comment);

	            mView.measure(
	                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	            totalHeight += mView.getMeasuredHeight();
	        }

	        ViewGroup.LayoutParams params = list_view_comment.getLayoutParams();
	        params.height = totalHeight;
	        list_view_comment.setLayoutParams(params);
	        list_view_comment.requestLayout();
	        
	        // Scrolls back to the top after the list has grown.
	        scroll_content.fullScroll(View.FOCUS_UP);
		}else if (type.equals("post_share_fb")) {
			try {
				int point = dt.getInt("point");
				GlobalVars.updatePointForUser(activity, point);
				
				String msg = dt.getString("message");
				String title_alert = dt.getString("title");
				showAlertDialog(activity, title_alert, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Left empty. This page handles replies through the overload that carries the type.
	 */
	@Override
	public void onPostExecute(JSONObject dt) {}
	
	/**
	 * Caches the merchant HTML in the coupon, so reopening the info tab renders it without a new
	 * request. The page is wrapped in the shared meta and style strings.
	 */
	private void fetchDataMerchantInfo(JSONObject dt){
		try {
			if (dt != null && dt.getBoolean("status")){
				JSONObject data = dt.getJSONObject("data");
				coupon.merchant_info = data.getString("merchant_info");
				String html = "<html><head> " + GlobalVars.kDefaultDocumentMeta + " <style type=\"text/css\">" + GlobalVars.kDefaultDocumentHtmlStyle + " " + GlobalVars.kDefaultDocumentBodyStyle
		                + "</style></head><body>" + coupon.merchant_info + "</body></html>";
				webview_info.getSettings().setJavaScriptEnabled(true);
				webview_info.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the share description and link before parsing. A null reply sends the host back, and a
	 * false status changes nothing. The coupon's image list is replaced, not appended to. discount
	 * is not read here, so onShowData shows the value the coupon had when it was added.
	 */
	private void fetchDataDetail(JSONObject dt){
		description = GlobalVars.getTextLanguage("des_share");
		url_share = "http://app.example";
		try {
			if (dt != null) {
				if (dt.getBoolean("status")) {
					JSONObject data = dt.getJSONObject("data");
					coupon.count_comment 	= data.getInt("count_comment");
					coupon.type_coupon 		= data.getInt("type_coupon");
					coupon.merchant_logo 	= data.getString("merchant_logo");
					coupon.time_code_created = data.getString("time_code_created");
					coupon.merchant_name 	= data.getString("merchant_name");
					JSONArray image 		= data.getJSONArray("image");
					coupon.image.clear();
					for (int i = 0; i < image.length(); i ++){
						coupon.image.add(image.getString(i));
					}
					coupon.code 			= data.getString("code");
					coupon.time_countdown_total = data.getInt("time_countdown_total");
					coupon.info 			= data.getString("info");
					coupon.count_favourite 	= data.getInt("count_favourite");
					coupon.count_like 		= data.getInt("count_like");
					coupon.coupon_title 	= data.getString("coupon_title");
					coupon.isLike 			= data.getBoolean("isLike");
					coupon.isFavourite 		= data.getBoolean("isFavourite");
					coupon.banner_code 		= data.getString("banner_code");
					coupon.merchant_id 		= data.getInt("merchant_id");
					coupon.time_countdown 	= data.getInt("time_countdown");
					coupon.code_available 	= data.getString("code_available");
					
					// Share headline built from the user's display name and the coupon title. The
					// first coupon image becomes the share picture.
					title = GlobalVars.displayHtmlText(GlobalVars.user.getString("full_name")) + " vừa LIKE " + coupon.coupon_title + " trên ứng dụng Mcoupon!";
					icon = coupon.image.get(0);
					
					// onShowData fills the static parts first, then checkAndShowCode decides which
					// code area to show.
					onShowData();
					checkAndShowCode();
				} 
			} else {
				if (listener != null) listener.openContentBack();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * On success, reads the code fields from the top level of the reply, not from a "data" object,
	 * and re-runs checkAndShowCode. On failure, shows the server's message in an alert.
	 */
	private void getCodeCouponComplete(JSONObject dt) {
		if (dt != null) {
			try {
				if (dt.getBoolean("status")) {
					coupon.code 	= dt.getString("code");
					coupon.banner_code = dt.getString("banner_code");
					coupon.time_countdown = dt.getInt("time_countdown");
					coupon.time_countdown_total = dt.getInt("time_countdown_total");
					coupon.time_code_created = dt.getString("time_code_created");
					coupon.type_coupon = dt.getInt("type_coupon");
					checkAndShowCode();
				} else {
					showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), dt.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A discount of "" or "0" hides the discount row. Exactly one image shows a static thumbnail,
	 * and any other count uses the slide show. Each toggle is cleared and then checked only if its
	 * flag is set.
	 */
	private void onShowData() {
		view_comment.addCoupon(coupon);
		title_page.setText(coupon.coupon_title);
		merchant_name.setText(coupon.merchant_name);
		if (coupon.discount.equals("") || coupon.discount.equals("0")) {
			linner_discount.setVisibility(View.GONE);
		} else {
			linner_discount.setVisibility(View.VISIBLE);
			txt_discount.setText(coupon.discount);
		}
		merchant_thumb.setImageBitmap(null);
		GlobalVars.loadImage(getActivity(), coupon.merchant_logo, merchant_thumb);
		if (coupon.image.size() == 1){
			coupon_thumb.setVisibility(View.VISIBLE);
			slide_show.setVisibility(View.GONE);
			coupon_thumb.setImageBitmap(null);
			GlobalVars.loadImage(getActivity(), coupon.image.get(0), coupon_thumb);
		}else{
			coupon_thumb.setVisibility(View.GONE);
			slide_show.setVisibility(View.VISIBLE);
			slide_show.initData(coupon.image);
			slide_show.startAutoScroll();
		}
		
		txt_like.setText(String.valueOf(coupon.count_like));
		btn_like.setChecked(false);
		if (coupon.isLike)btn_like.setChecked(true);
		btn_like.invalidate();
		
		txt_favourite.setText(String.valueOf(coupon.count_favourite));
		btn_favourite.setChecked(false);
		if (coupon.isFavourite)btn_favourite.setChecked(true);
		
		txt_comment.setText(String.valueOf(coupon.count_comment));
		// This label is always built in English, whatever the current language.
		view_more_comment.setText("View " + coupon.count_comment + " Comments");
		
		//webview_content
		String html = "<html><head> " + GlobalVars.kDefaultDocumentMeta + " <style type=\"text/css\">" + GlobalVars.kDefaultDocumentHtmlStyle + " " + GlobalVars.kDefaultDocumentBodyStyle
                + "</style></head><body>" + coupon.info + "</body></html>";
		webview_content.getSettings().setJavaScriptEnabled(true);
		webview_content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
		txt_code_available.setText(coupon.code_available);
	}
	
	/**
	 * Hides both code areas first. Type 1 uses a banner image code and type 2 a text code, and an
	 * empty code shows the get-code button instead. Type 0 and any other value leave both hidden.
	 */
	private void checkAndShowCode(){
		viewBtnGetCode.setVisibility(View.GONE);
		viewCodeCoupon.setVisibility(View.GONE);
		if (coupon.type_coupon != 0){
			if (coupon.type_coupon == 1 ){
				if (coupon.banner_code.equals("")) viewBtnGetCode.setVisibility(View.VISIBLE);
				else showBannerCode();
			} else if (coupon.type_coupon == 2 ) {
				if (coupon.code.equals("")) viewBtnGetCode.setVisibility(View.VISIBLE);
				else showCodeCoupon();
			}
		}
	}
	
	/**
	 * banner_code is used as an image URL for loadImage, and the text code is hidden.
	 */
	private void showBannerCode(){
		btn_show_info.setVisibility(View.GONE);
		viewBtnGetCode.setVisibility(View.GONE);
		viewCodeCoupon.setVisibility(View.VISIBLE);
		img_banner.setVisibility(View.VISIBLE);
		txt_code.setVisibility(View.GONE);
		GlobalVars.loadImage(getActivity(), coupon.banner_code, img_banner);
		_showCode();
	}
	
	/**
	 * Type 0 always qualifies, while types 1 and 2 qualify only when their code is present.
	 * valCountDown must also be above zero, and only _showCode sets it. The flag stops the return
	 * from reloading the page.
	 */
	private void openAdminCode(){
		Boolean isShow = false;
		if (coupon.type_coupon == 0) {
			isShow = true;
		} else if (coupon.type_coupon == 1 ){
			if (!coupon.banner_code.equals("")) isShow = true;
		} else if (coupon.type_coupon == 2 ) {
			if (!coupon.code.equals("")) isShow = true;
		}
		if (valCountDown > 0 && isShow) {
			isViewPhoto = true;
			Intent i = new Intent(activity, AdminScanQRCodeActivity.class);
			i.putExtra("merchant_id", coupon.merchant_id);
			i.putExtra("coupon_title", coupon.coupon_title);
			i.putExtra("code", coupon.code);
			activity.startActivity(i);
		}
	}
	
	/**
	 * Shows the text code, hides the banner image, then starts the countdown.
	 */
	private void showCodeCoupon(){
		btn_show_info.setVisibility(View.GONE);
		viewBtnGetCode.setVisibility(View.GONE);
		viewCodeCoupon.setVisibility(View.VISIBLE);
		img_banner.setVisibility(View.GONE);
		txt_code.setVisibility(View.VISIBLE);
		txt_code.setText(coupon.code);
		_showCode();
	}
	
	/**
	 * Cancels any pending tick first, so a second call (for example after a get_code reply) never
	 * runs two countdowns. Totals over 3600 s are split into days, hours and minutes, dropping
	 * zero parts and seconds. 90061 s gives d=1, leaving 3661, so h=1 and m=61-60=1, which reads
	 * "01 days 01 hours 01 minutes". A total of 3600 s or less shows whole minutes only: 1500 s
	 * gives "25 minutes".
	 */
	private void _showCode(){
		onStopCountDown();
		valCountDown = coupon.time_countdown;
		double s_1 = 0;
		double h_1 = 0;
		double m_1 = 0;
		double d_1 = 0;
		String txt_1 = "";
		if((coupon.time_countdown_total/60.0F) > 60.0F) {
			s_1 = coupon.time_countdown_total;
			d_1 = Math.floor(s_1/86400);
			s_1 = s_1-(d_1*60*60*24);
			if(s_1>0) {
				h_1 = Math.floor(s_1/3600);
				m_1 = Math.floor(s_1/60) - (h_1*60);
			}
			if(!d2((int)d_1).equals("00")) {
				// Vietnamese unit words are used when GlobalVars.lang is "vn". The English branch
				// adds a separating space only after an earlier part.
				if(GlobalVars.lang.equals("vn")) txt_1 += d2((int)d_1) + " ngày";
				else txt_1 += d2((int)d_1) +  " days";
			}
			if(!d2((int)h_1).equals("00")) {
				if(GlobalVars.lang.equals("vn")) txt_1 +=  " " + d2((int)h_1) + " giờ";
				else txt_1 += (txt_1.equals("") ? "" : " ") + d2((int)h_1) + " hours";
			}
			if(!d2((int)m_1).equals("00")) {
				if(GlobalVars.lang.equals("vn")) txt_1 += " " + d2((int)m_1) + " phút";
				else txt_1 += (txt_1.equals("") ? "" : " ") + d2((int)m_1) + " minutes";
			}
		} else {
			if(GlobalVars.lang.equals("vn")) txt_1 = d2((int)Math.floor(coupon.time_countdown_total/60.0F)) + " phút";
			else txt_1 = d2((int)Math.floor(coupon.time_countdown_total/60.0F)) + " minutes";
		}
		// Prefixes the localized label to the duration text.
		String txt_2 = GlobalVars.getTextLanguage("txt_time_total") + txt_1;
		txt_time_total.setText(txt_2);
		
		// Draws the starting value at once. The first tick follows one second later.
		showTimeCount();

		// The "%@" placeholder in the localized text is replaced with the code's creation time.
		txt_time_created.setText(GlobalVars.getTextLanguage("txt_time_date").replace("%@", coupon.time_code_created));
		handler.postDelayed(runnableCountDown, 1000);
	}
	
	/**
	 * Removes pending ticks. Called before each new countdown and on destroy.
	 */
	private void onStopCountDown(){
		if (handler != null) {
			handler.removeCallbacks(runnableCountDown);
		}
	}
	/**
	 * At zero, shows all-zero time and stops posting. Otherwise it takes one second off, redraws,
	 * and schedules the next tick.
	 */
	private void CodeCountDown(){
		if (valCountDown <= 0) {
			txt_time_left.setText(GlobalVars.getTextLanguage("txt_time_left").replace("%d1", "00").replace("%d2", "00").replace("%d3", "00"));
		} else {
			valCountDown--;
			showTimeCount();
			handler.postDelayed(runnableCountDown, 1000);
		}
	}
	/**
	 * Splits the remaining seconds into hours, minutes and seconds, with no cap at 24 hours. 3725
	 * s gives h=1, leaving 125, then m=2 and s=5, which fill %d1, %d2 and %d3 as "01", "02" and
	 * "05".
	 */
	private void showTimeCount(){
		long s_t = valCountDown;
		long h_t = (long) Math.floor(s_t/3600);
		s_t = s_t-(h_t*60*60);
		long m_t = (long) Math.floor(s_t/60);
		s_t = s_t-(m_t*60);
		
		String h = d2((int)h_t);
		String m = d2((int)m_t);
		String s = d2((int)s_t);
		
		String txt = GlobalVars.getTextLanguage("txt_time_left").replace("%d1", h).replace("%d2", m).replace("%d3", s);
		txt_time_left.setText(txt);
	}
	
	/**
	 * Pads single digits with a leading zero, so 5 becomes "05". Values of 10 and up print as they
	 * are, so 125 stays "125".
	 */
	private String d2(int i){
		int round = Math.round(i);
		return round < 10 ? "0" + round : String.valueOf(round);
	}

	/**
	 * Back button hands navigation to the host.
	 */
	private View.OnClickListener onClickButtonBack = new View.OnClickListener() {
		public void onClick(View v) {
			if (listener != null) listener.openContentBack();
		}
	};
	/**
	 * Asks the host to open its right-hand menu.
	 */
	private View.OnClickListener onClickButtonright = new View.OnClickListener() {
		public void onClick(View v) {
			if (listener != null) listener.showMenu("right");
		}
	};
	
	/**
	 * Starts the get-code request, with its dialog, when the button is tapped.
	 */
	private View.OnClickListener onClickGetCodeCoupon = new View.OnClickListener() {
		public void onClick(View v) {
			onGetCodeCoupon();
		}
	};
	
	/**
	 * Sets the flag before opening the info screen, so coming back does not reload the coupon.
	 */
	private View.OnClickListener onShowInfo = new View.OnClickListener() {
		public void onClick(View v) {
			isViewPhoto = true;
			Intent i = new Intent(activity, InfoGetCodeActivity.class);
			activity.startActivity(i);
		}
	};
	
	/**
	 * Resets every tab and panel, then activates the tapped tab. Home shows no panel. Info renders
	 * cached HTML or fetches it when merchant_info is "". Map and photo fetch only when their
	 * cache is empty and otherwise pass the cached list to the panel again.
	 */
	private View.OnClickListener onClickMenu = new View.OnClickListener() {
		public void onClick(View v) {
			setActiveMenu(btn_home, btn_home_img, false);
			setActiveMenu(btn_info, btn_info_img, false);
			setActiveMenu(btn_map,  btn_map_img,  false);
			setActiveMenu(btn_photo,btn_photo_img,false);
			
			view_info.setVisibility(View.GONE);
			view_map.setVisibility(View.GONE);
			view_photo.setVisibility(View.GONE);
			view_comment.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.btn_home:
				setActiveMenu(btn_home, btn_home_img, true);
				break;
			case R.id.btn_info:
				setActiveMenu(btn_info, btn_info_img, true);
				view_info.setVisibility(View.VISIBLE);
				if (coupon.merchant_info.equals("")) loadDataInfo();
				else {
					String html = "<html><head> " + GlobalVars.kDefaultDocumentMeta + " <style type=\"text/css\">" + GlobalVars.kDefaultDocumentHtmlStyle + " " + GlobalVars.kDefaultDocumentBodyStyle
			                + "</style></head><body>" + coupon.merchant_info + "</body></html>";
					webview_info.getSettings().setJavaScriptEnabled(true);
					webview_info.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
				break;
			case R.id.btn_map:
				setActiveMenu(btn_map, btn_map_img, true);
				view_map.setVisibility(View.VISIBLE);
				if (listMap.size() == 0 ) loadDataMap();
				else {
					view_map.addData(listMap);
				}
				break;
			case R.id.btn_photo:
				
				setActiveMenu(btn_photo, btn_photo_img, true);
				view_photo.setVisibility(View.VISIBLE);
				if (listPhoto.size() == 0) loadPhoto();
				else {
					view_photo.addData(listPhoto);
				}
				break;
			}
			
		}
	};
	
	/**
	 * Acts only on ACTION_UP and returns true only then, so earlier events still reach the view.
	 * Like and favourite update the count, the flag and the toggle before posting. For a count of
	 * 10 not yet liked, a tap shows 11 and sends isLike true.
	 */
	private View.OnTouchListener onClickAction = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean handledHere = false;
			if(event.getAction() == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.btn_share:
					onShareFB();
					break;
				case R.id.btn_like:
					if (coupon.isLike){
						coupon.count_like--;
						coupon.isLike = false;
						txt_like.setText(String.valueOf(coupon.count_like));
						btn_like.setChecked(false);
						postLike();
					}else{
						coupon.count_like++;
						coupon.isLike = true;
						txt_like.setText(String.valueOf(coupon.count_like));
						btn_like.setChecked(true);
						postLike();
					}
					break;
				case R.id.btn_favourite:
					if (coupon.isFavourite){
						coupon.count_favourite--;
						coupon.isFavourite = false;
						txt_favourite.setText(String.valueOf(coupon.count_favourite));
						btn_favourite.setChecked(false);
						postFavourite();
					}else{
						coupon.count_favourite++;
						coupon.isFavourite = true;
						txt_favourite.setText(String.valueOf(coupon.count_favourite));
						btn_favourite.setChecked(true);
						postFavourite();
					}
					break;
				// Both the comment toggle and the "View N Comments" button open the comment panel.
				case R.id.btn_comment:
				case R.id.view_more_comment:
					loadComment();
					break;
				}
			    handledHere = true;
			}
			return handledHere;
		}
	};

	/**
	 * Called when the comment panel closes. Hides every panel and marks home as active again.
	 */
	@Override
	public void onCloseViewComment() {
		setActiveMenu(btn_home, btn_home_img, true);
		view_info.setVisibility(View.GONE);
		view_map.setVisibility(View.GONE);
		view_photo.setVisibility(View.GONE);
		view_comment.setVisibility(View.GONE);
	}

	@Override
	public void onShowCountComment(int point_comment) {
		txt_comment.setText(String.valueOf(point_comment));
	}

	/**
	 * A full-screen photo leaves this page, so the flag stops the next onStart from reloading.
	 */
	@Override
	public void showFullPhoto() {
		isViewPhoto = true;
	}

	/**
	 * A "link" banner opens its URL in an outside viewer. Any other type treats link as a coupon
	 * id and hands it to the host, and parseInt throws NumberFormatException if it is not numeric.
	 */
	@Override
	public void onTouchBanner(BannerData banner) {
		if (banner.type.equals("link")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
        	i.setData(Uri.parse(banner.link));
        	startActivity(i);
		} else {
			if (listener != null) listener.openContentCouponDetail(Integer.parseInt(banner.link));
		}
	}
	
	/**
	 * Sharing goes straight to the Facebook feed dialog.
	 */
	private void onShareFB() {
		publishFeedDialog();
	}
	
	/**
	 * Reports a completed share to the server. The "post_share_fb" reply brings the points and the
	 * alert text.
	 */
	private void onPostScoreShareFB() {
		progressDialog = ProgressDialog.show(activity, "", "", true);
		mService = new DetailProgressData();
		mService.addListener(this);
		mService.execute(new String[]{"post_share_fb", String.valueOf(coupon.id)});
	}
	
	/**
	 * Fills the feed dialog from the share fields set in fetchDataDetail, using the app id from
	 * resources. Only onComplete acts, reporting the share for points, while errors and cancel are
	 * ignored.
	 */
	private void publishFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("name", title);
	    params.putString("caption", caption);
	    params.putString("description", description);
	    params.putString("link", url_share);
	    params.putString("picture", icon);

	    Facebook fb = new Facebook(activity.getResources().getString(R.string.app_fb_id));
	    fb.dialog(activity, "feed", params, new Facebook.DialogListener() {
	        @Override
	        public void onFacebookError(FacebookError e) {
	        }

	        @Override
	        public void onError(DialogError e) {
	        }

	        @Override
	        public void onComplete(Bundle values) {
	        	onPostScoreShareFB();
	        }

	        @Override
	        public void onCancel() {
	        }
	    });
	}

}
