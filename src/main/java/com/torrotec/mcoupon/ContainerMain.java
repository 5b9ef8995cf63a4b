/*
 * Single activity that shows one page at a time in a container slot, with a sliding menu on each
 * side. Each page opens through openFragment, which moves the currently tagged page onto a back
 * list before adding the new one under the same tag. The back key pops that list and asks to quit
 * when it is empty. The menus and pages hold this activity as their listener and call back into it
 * to choose the next page. A receiver, registered in onCreate and unregistered in onDestroy, shows
 * pushed messages.
 */
package com.torrotec.mcoupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.ralrero.core.RalreroLog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.LangListener;
import com.torrotec.mcoupon.event.MenuListener;
import com.torrotec.mcoupon.menu.MenuLeft;
import com.torrotec.mcoupon.menu.MenuLeftItem;
import com.torrotec.mcoupon.menu.MenuRight;
import com.torrotec.mcoupon.menu.MenuRightItem;
import com.torrotec.mcoupon.menu_page.MenuPageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerMain extends FragmentActivity implements MenuListener, ContainerListener, LangListener {
	private SlidingMenu slidingMenu;

	private MenuLeft menuLeft;

	private MenuRight menuRight;

	/**
	 * Pages that were replaced by moving forward, newest last. Nothing caps its size;
	 * openContentBack pops from the end.
	 */
	private List<Fragment> fraBack;
	private FragmentManager fragMgr;
	private Activity activity;

	/**
	 * Kept so that a language change can restart the page being shown.
	 */
	private Fragment fragmentCurrent;
	/**
	 * One shared tag means findFragmentByTag always finds the single page in the container.
	 */
	private static final String TAG_TOGGLABLE_FRAG = "TOGGLABLE_FRAG";

	private Display display;
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages take this activity and its listener when they are built, so the system cannot
		// rebuild them from the saved state; home opens again below.
		super.onCreate(null);
		setContentView(R.layout.activity_container);

		activity = this;

		fragMgr = getSupportFragmentManager();

		display = getWindowManager().getDefaultDisplay();
		// Must be read before initMenu, which picks the menu offset from it.
		width = display.getWidth();

		// The menus must exist before their onStart calls, and slidingMenu and fraBack must exist
		// before openContentHome uses them.
		initMenu();
		menuLeft.onStart();
		menuRight.onStart();

		openContentHome();

		RalreroLog.Trace("this.registerReceiver");
		// Paired with the unregister call in onDestroy.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(GlobalVars.DISPLAY_MESSAGE_ACTION));
	}

	private void initMenu() {

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowDrawable(R.drawable.bg_dialog_checkin);

		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// wider screens leave more of the content visible behind the menu
		if (width < 480) {
			// Example: a width of 720 falls in the third band and gets an offset of 150.
			slidingMenu.setBehindOffset(70);
		} else if (width < 600) {
			slidingMenu.setBehindOffset(100);
		} else if (width < 1080) {
			slidingMenu.setBehindOffset(150);
		} else {
			slidingMenu.setBehindOffset(200);
		}

		// set the left side menu
		menuLeft = new MenuLeft(this, this);
		slidingMenu.setMenu(menuLeft);

		menuRight = new MenuRight(this, this);
		menuRight.addListener(this);
		slidingMenu.setSecondaryMenu(menuRight);

		fraBack = new ArrayList<Fragment>();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("ActivityLifecycle", "onRestoreInstanceState");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("ActivityLifecycle", "onStart");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d("ActivityLifecycle", "onSaveInstanceState");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ActivityLifecycle", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ActivityLifecycle", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("ActivityLifecycle", "onStop");
	}

	@Override
	public void onDestroy() {
		RalreroLog.Trace("this.unregisterReceiver");
		unregisterReceiver(mHandleMessageReceiver);

		super.onDestroy();

		Log.d("ActivityLifecycle", "onDestroy");
	}

	// receives broadcast messages and shows them in an alert, updating points if sent
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Expects a JSON string with required "message" and "title" and an optional "point",
			// for example {"title":"T","message":"M","point":5}. A missing title or message throws
			// JSONException, which is printed, and no dialog appears. Points are applied before
			// the dialog is shown.
			String newMessage = intent.getExtras().getString(GlobalVars.EXTRA_MESSAGE);
			try {
				JSONObject data = new JSONObject(newMessage);
				try {
					String msg = data.getString("message");
					String title_alert = data.getString("title");
					if (data.has("point")) {
						int point = data.getInt("point");
						GlobalVars.updatePointForUser(activity, point);
					}
					showAlertDialog(activity, title_alert, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Used when moving forward: the page being left is saved to the back list before it is
	 * removed.
	 */
	public void removeFragment() {
		Fragment oldFragment = fragMgr.findFragmentByTag(TAG_TOGGLABLE_FRAG);
		if (oldFragment != null) {
			fraBack.add(oldFragment);
			FragmentTransaction ft = fragMgr.beginTransaction();
			ft.remove(oldFragment);
			ft.commit();
		}

	}

	/**
	 * Used when going back: the page being left is not saved, otherwise back would bounce between
	 * the same two pages.
	 */
	public void removeFragmentOfBack() {
		Fragment oldFragment = fragMgr.findFragmentByTag(TAG_TOGGLABLE_FRAG);
		if (oldFragment != null) {
			FragmentTransaction ft = fragMgr.beginTransaction();
			ft.remove(oldFragment);
			ft.commit();
		}

	}

	private void openFragment(Fragment fr) {
		// Set before the swap so that onReloadChangeLang targets the new page.
		fragmentCurrent = fr;
		removeFragment();
		FragmentTransaction ft = fragMgr.beginTransaction();

		ft.add(R.id.fragment_container, fr, TAG_TOGGLABLE_FRAG);

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		// Closes any open menu so the new page is visible.
		slidingMenu.showContent(true);
	}

	/**
	 * Shows the left menu for "left", otherwise the right menu
	 * 
	 * @param type
	 */
	@Override
	public void showMenu(String type) {
		// Any value other than "left" opens the right menu, which reloads its data each time it
		// opens.
		if (type.equals("left")) {
			slidingMenu.showMenu(true);
		} else {
			slidingMenu.showSecondaryMenu(true);
			menuRight.reloadData();
		}

	}

	@Override
	public void hideMenu() {
		slidingMenu.showContent(true);
	}

	@Override
	public void openContentHome() {
		PageHome newFragment = new PageHome(this, this);
		openFragment(newFragment);
	}

	@Override
	public void openContentBack() {
		if (fraBack.size() > 0) {
			// The same Fragment instance that was removed earlier is added back under the shared
			// tag.
			Fragment newFragment = fraBack.remove(fraBack.size() - 1);

			fragmentCurrent = newFragment;
			removeFragmentOfBack();
			FragmentTransaction ft = fragMgr.beginTransaction();
			ft.add(R.id.fragment_container, newFragment, TAG_TOGGLABLE_FRAG);
			ft.commit();
			slidingMenu.showContent(true);
		} else {
			// With nothing to go back to, the quit dialog decides; only its positive button
			// finishes the activity.
			exitByBackKey();
		}
	}

	protected void exitByBackKey() {

		AlertDialog alertbox = new AlertDialog.Builder(this)

				.setMessage(GlobalVars.getTextLanguage("text_quit"))

				.setPositiveButton(GlobalVars.getTextLanguage("text_quit_ok"), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				})

				.setNegativeButton(GlobalVars.getTextLanguage("text_quit_no"), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				})

				.show();
	}

	@Override
	public void openContentSearch(String txt) {

		GlobalVars.hideSoftKeyboard(this);

		PageSearch newFragment = new PageSearch(this, this);
		newFragment.addTextSearch(txt);
		openFragment(newFragment);

	}

	public void openContentListCouponCategory(MenuLeftItem item) {
		PageCategory newFragment = new PageCategory(this, this);
		newFragment.addCategory(item);

		openFragment(newFragment);
	}

	@Override
	public void openContentCouponDetail(DataCoupon coupon) {
		PageDetail newFragment = new PageDetail(this, this);

		newFragment.addCoupon(coupon);
		openFragment(newFragment);
	}

	@Override
	public void openContentCouponDetail(int coupon_id) {
		// Builds a placeholder coupon that holds only the id and a loading title, and passes it to
		// the detail page.
		DataCoupon coupon = new DataCoupon();
		coupon.id = coupon_id;
		coupon.coupon_title = "Loading ...";
		PageDetail newFragment = new PageDetail(this, this);

		newFragment.addCoupon(coupon);
		openFragment(newFragment);
	}

	@Override
	public void openContentListCouponFilter(MenuPageData m) {
		PageFilter newFragment = new PageFilter(this, this);

		newFragment.addFilter(m);
		openFragment(newFragment);

	}

	public void openContentNearby() {
		PageNearby newFragment = new PageNearby(this, this);
		openFragment(newFragment);
	}

	public void openContentProfile() {
		PageProfile newFragment = new PageProfile(this, this);
		openFragment(newFragment);
	}

	public void openContentMyBookmarks() {
		PageMyBookmarks newFragment = new PageMyBookmarks(this, this);
		openFragment(newFragment);

	}

	public void openContentMessages() {
		PageMessages newFragment = new PageMessages(this, this);
		openFragment(newFragment);
	}

	public void openContentHelp() {
		PageHelp newFragment = new PageHelp(this, this);
		openFragment(newFragment);
	}

	@Override
	public void openContentHelpPost() {
		PageHelpPost newFragment = new PageHelpPost(this, this);
		openFragment(newFragment);
	}

	public void openContentTermOfService() {
		PageTermOfService newFragment = new PageTermOfService(this, this);
		openFragment(newFragment);
	}

	public void openContentAbout() {
		PageAbout newFragment = new PageAbout(this, this);
		openFragment(newFragment);
	}

	public void openContentGuide() {
		PageGuide newFragment = new PageGuide(this, this);
		openFragment(newFragment);
	}

	public void openContentGetGift() {
		PageGetGift newFragment = new PageGetGift(this, this);
		openFragment(newFragment);
	}

	@Override
	public void openContentHistoryGift() {
		PageHistoryGift newFragment = new PageHistoryGift(this, this);
		openFragment(newFragment);
	}

	@Override
	public void showContentWithMenuLeft(MenuLeftItem p) {
		hideMenu();

		// Types 2 and 3 both open a detail page by id; any other type only closes the menu.
		if (p.type == 0) { // Nearby
			openContentNearby();
		} else if (p.type == 1) {
			openContentListCouponCategory(p);
		} else if (p.type == 2) {
			openContentCouponDetail(p.id);
		} else if (p.type == 3) {
			openContentCouponDetail(p.id);
		}

	}

	@Override
	public void showContentWithMenuRight(MenuRightItem p) {
		// Ids 1 to 9 open pages. Id 10 clears the user and language settings, starts MainActivity
		// and finishes this activity. Other ids do nothing.
		switch (p.id) {
		case 1:
			openContentProfile();
			break;
		case 2:
			openContentMyBookmarks();
			break;
		case 3:
			openContentMessages();
			break;
		case 4:
			openContentHelp();
			break;
		case 5:
			openContentAbout();
			break;

		case 6:
			openContentGuide();
			break;
		case 7:
			openContentTermOfService();
			break;

		case 8:
			openContentGetGift();
			break;
		case 9:
			openContentHistoryGift();
			break;
		case 10:
			GlobalVars.clearUserInfo(this);
			GlobalVars.clearLanguage(this);
			goMain();
			break;
		default:
			break;
		}

	}

	private void goMain() {
		Intent mIntent = new Intent(this, MainActivity.class);
		startActivity(mIntent);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}

	@Override
	public void onReloadChangeLang() {
		// The right menu is skipped because it reloads its data each time it opens.
		menuLeft.onStart();
		if (fragmentCurrent != null)
			fragmentCurrent.onStart();
	}

	// This method is use handdle back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the system never closes the activity on it; leaving
		// goes through the quit dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			openContentBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// method dialog alert
	public void showAlertDialog(Context context, String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null listener on the button just dismisses the dialog.
		builder.setTitle(title).setMessage(message).setNeutralButton("Close", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
