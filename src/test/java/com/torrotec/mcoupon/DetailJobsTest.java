/*
 * Tests the coupon detail page against the server through Harness. open signs in, launches the
 * app, asks the activity as a ContainerListener for a coupon and keeps the user, activity and
 * detail view in fields. The helpers view, text, touch and server read those fields, so open runs
 * first in every test, and detail is reassigned whenever another coupon is opened. Points are
 * checked through GlobalVars.user after each action that awards them.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.BrowseJobsTest.assertDetailOf;
import static com.torrotec.mcoupon.Harness.awaitAlert;
import static com.torrotec.mcoupon.Harness.awaitRows;
import static com.torrotec.mcoupon.Harness.tap;
import static com.torrotec.mcoupon.Harness.text;
import static com.torrotec.mcoupon.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.torrotec.mcoupon.admin_code.AdminCodeActivity;
import com.torrotec.mcoupon.admin_code.AdminScanQRCodeActivity;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The coupon detail: its content, tabs, like, favourite, comments, codes, sharing and the merchant's check. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	/**
	 * Set by open and read by server for the email and key of every request.
	 */
	private JSONObject user;
	private Activity home;
	/**
	 * The root view of the detail page currently shown; helpers search it by id.
	 */
	private View detail;

	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	/** Signs in, starts the app and opens the coupon as a banner or the left menu does. */
	private void open(int coupon, String title) throws Exception {
		user = Harness.signedIn();
		home = Harness.launch();
		((ContainerListener) home).openContentCouponDetail(coupon);
		assertDetailOf(home, title);
		detail = Harness.page(home).getView();
	}

	private View view(int id) {
		return detail.findViewById(id);
	}

	private String text(int id) {
		return Harness.text(detail, id);
	}

	/**
	 * Sends one ACTION_UP with zero times and coordinates, used here for the like, favourite,
	 * comment and share buttons instead of performClick.
	 */
	private void touch(int id) {
		view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Puts the user's credentials in front of the caller's pairs: ("id", "7") becomes ["email", e,
	 * "key", k, "id", "7"]. Needs open to have set user first.
	 */
	private JSONObject server(String link, String... pairs) throws Exception {
		String[] all = new String[pairs.length + 4];
		all[0] = "email";
		all[1] = user.getString("email");
		all[2] = "key";
		all[3] = user.getString("key");
		System.arraycopy(pairs, 0, all, 4, pairs.length);
		return Harness.post(link, all);
	}

	private void awaitText(final int id, final String expected) throws Exception {
		until(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(id));
			}
		});
	}

	/**
	 * The code view becomes visible only after the server answers, so this polls instead of
	 * checking right after the click.
	 */
	private void takeCode() throws Exception {
		view(R.id.btn_get_code).performClick();
		until("the code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(R.id.viewCodeCoupon).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Seconds left on the countdown, read from its text. */
	private int secondsLeft() {
		// "Time left: 01:59:58" splits into 01, 59 and 58, giving 3600 + 3540 + 58 = 7198. Any
		// other format throws here.
		String[] clock = text(R.id.txt_time_left).replace("Time left: ", "").split(":");
		return Integer.parseInt(clock[0]) * 3600 + Integer.parseInt(clock[1]) * 60 + Integer.parseInt(clock[2]);
	}

	/**
	 * Checks coupon 1's merchant, 2 slideshow pictures, counts, HTML content and 2 comments with
	 * the newest first; a restart reloads it with still 2 pictures. Coupon 4, opened and then
	 * restarted while it loads, leaves no progress dialog and shows a thumb, no slideshow and no
	 * get-code button.
	 */
	@Test
	public void theDetailShowsTheCouponItsCountsTextAndLastComments() throws Exception {
		open(1, "Beef noodle soup for two");

		assertEquals("Phở Hà Nội", text(R.id.merchant_name));
		assertEquals(View.VISIBLE, view(R.id.slide_show).getVisibility());
		assertEquals(2, ((ViewPager) view(R.id.slide_show).findViewById(R.id.view_pager)).getAdapter().getCount());
		// Back from the phone's home screen, the page starts again and loads the coupon anew.
		Harness.restart(home);
		Harness.settle();
		assertEquals(2, ((ViewPager) view(R.id.slide_show).findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals(View.GONE, view(R.id.coupon_thumb).getVisibility());
		assertEquals("12", text(R.id.txt_like));
		assertEquals("7", text(R.id.txt_favourite));
		assertEquals("2", text(R.id.txt_comment));
		assertTrue(shadowOf((WebView) view(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("Two large bowls"));
		assertEquals(View.VISIBLE, view(R.id.viewBtnGetCode).getVisibility());
		ListView comments = (ListView) view(R.id.list_view_comment);
		awaitRows(comments, 2);
		View newest = comments.getAdapter().getView(0, null, comments);
		assertEquals("Minh say:", Harness.text(newest, R.id.txt_user));
		assertEquals(View.GONE, newest.findViewById(R.id.txt_admin).getVisibility());
		View answered = comments.getAdapter().getView(1, null, comments);
		assertEquals("Very tasty!", Harness.text(answered, R.id.txt_comment));
		assertEquals("Thank you, see you soon!", Harness.text(answered, R.id.txt_answer));

		((ContainerListener) home).openContentCouponDetail(4);
		// Left and opened again while the coupon loads: no loading dialog stays behind.
		Harness.page(home);
		Harness.restart(home);
		assertDetailOf(home, "Iced tea every morning");
		Harness.settle();
		Harness.assertNoProgressShows();
		// Reassigned because coupon 4's detail is another page view than the one open took.
		detail = Harness.page(home).getView();
		assertEquals(View.VISIBLE, view(R.id.coupon_thumb).getVisibility());
		assertEquals(View.GONE, view(R.id.slide_show).getVisibility());
		assertEquals(View.GONE, view(R.id.viewBtnGetCode).getVisibility());
	}

	/**
	 * The first like and favourite touches raise the counts to 2 and 1 at once, give 1 point and
	 * are stored on the server. Touching both again brings the counts back to 1 and 0, points back
	 * to 0 and leaves no bookmarks.
	 */
	@Test
	public void likeAndFavouriteToggleTheirCountsOnTheServer() throws Exception {
		open(7, "Leather belts 25% off");
		touch(R.id.btn_like);
		assertEquals("2", text(R.id.txt_like));
		until("the like's points", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Declares Exception because getInt throws JSONException when the field is
				// missing.
				return GlobalVars.user.getInt("point") == 1;
			}
		});
		assertTrue(((ToggleButton) view(R.id.btn_like)).isChecked());
		touch(R.id.btn_favourite);
		assertEquals("1", text(R.id.txt_favourite));
		// Waits for the requests to finish before the server is asked what it stored.
		Harness.settle();
		assertTrue(server(GlobalVars.LINK_GET_DETAIL_COUPON, "id", "7").getJSONObject("data").getBoolean("isLike"));
		assertEquals(7, server(GlobalVars.LINK_GET_COUPON_BOOKMARK, "start", "0").getJSONArray("data").getJSONObject(0).getInt("id"));

		touch(R.id.btn_like);
		touch(R.id.btn_favourite);
		assertEquals("1", text(R.id.txt_like));
		assertEquals("0", text(R.id.txt_favourite));
		Harness.settle();
		assertEquals(0, GlobalVars.user.getInt("point"));
		assertEquals(0, server(GlobalVars.LINK_GET_COUPON_BOOKMARK, "start", "0").getJSONArray("data").length());
	}

	/**
	 * The panel lists 1 comment with the merchant's answer. A posted comment becomes row 0, raises
	 * the counter to 2 and brings the user to 2 points.
	 */
	@Test
	public void theCommentPanelListsAndPostsComments() throws Exception {
		open(8, "Foot massage 60 minutes");
		touch(R.id.btn_comment);
		View panel = view(R.id.view_comment);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView list = (ListView) panel.findViewById(R.id.list_view);
		awaitRows(list, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hoa say:", Harness.text(row, R.id.txt_user));
		assertEquals("So relaxing, 100% worth it.", Harness.text(row, R.id.txt_comment));
		assertEquals("Lotus Spa answer:", Harness.text(row, R.id.txt_admin));
		assertEquals("Thank you, Hoa!", Harness.text(row, R.id.txt_answer));
		assertEquals("15:00 09/12/2026", Harness.text(row, R.id.txt_time));

		((EditText) panel.findViewById(R.id.txt_comment)).setText("Great & 50% cheaper");
		panel.findViewById(R.id.btn_send).performClick();
		awaitRows(list, 2);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Test User say:", Harness.text(row, R.id.txt_user));
		assertEquals("Great & 50% cheaper", Harness.text(row, R.id.txt_comment));
		assertEquals("2", text(R.id.txt_comment));
		assertEquals(2, GlobalVars.user.getInt("point"));
	}

	/**
	 * The info button opens the English how-to asset. The code is text shaped MC12- plus six hex
	 * digits, with the image hidden. The countdown starts at no more than 7200 s, the two hours
	 * shown, and drops 1 after 1000 ms and 4 after 4000 ms of scheduler time.
	 */
	@Test
	public void aTextCodeShowsWithItsCountdownAndTheHowToPage() throws Exception {
		open(12, "Popcorn combo");
		view(R.id.btn_show_info).performClick();
		Activity howTo = Harness.next(home);
		assertEquals("file:///android_asset/help_get_code_en.html",
				shadowOf((WebView) howTo.findViewById(R.id.web_view)).getLastLoadedUrl());

		takeCode();
		assertTrue(text(R.id.txt_code).matches("MC12-[0-9A-F]{6}"));
		assertEquals(View.GONE, view(R.id.img_banner).getVisibility());
		assertEquals("Valid for: 02 hours", text(R.id.txt_time_total));
		int left = secondsLeft();
		// The lower bound allows up to 10 s between the server issuing the code and this read.
		assertTrue(left > 7190 && left <= 7200);
		Harness.idleFor(1000);
		assertEquals(left - 1, secondsLeft());
		Harness.idleFor(3000);
		assertEquals(left - 4, secondsLeft());
	}

	/**
	 * Coupon 6 gives an image code instead of text. After a second account takes a code of coupon
	 * 3, this user's request for coupon 3 gets the out-of-codes alert.
	 */
	@Test
	public void anImageCodeShowsItsPictureAndACouponOutOfCodesShowsTheMessage() throws Exception {
		open(6, "Sneakers buy one get one");
		takeCode();
		assertEquals(View.VISIBLE, view(R.id.img_banner).getVisibility());
		assertEquals(View.GONE, view(R.id.txt_code).getVisibility());
		assertEquals("Valid for: 02 hours", text(R.id.txt_time_total));

		JSONObject other = Harness.account();
		Harness.post(GlobalVars.LINK_GET_CODE_COUPON, "email", other.getString("email"), "key", other.getString("key"), "id", "3");
		((ContainerListener) home).openContentCouponDetail(3);
		assertDetailOf(home, "Spring rolls half price");
		detail = Harness.page(home).getView();
		view(R.id.btn_get_code).performClick();
		assertEquals("Sorry, all the codes of this coupon have been taken.", awaitAlert());
	}

	/**
	 * The info tab loads the merchant's HTML, and the map tab lists 2 places whose row 1 opens a
	 * map marking it and the user. The photo tab's item 1 starts a viewer with both photos that
	 * opens on page 1.
	 */
	@Test
	public void theTabsShowTheMerchantsInfoLocationsAndPhotos() throws Exception {
		open(1, "Beef noodle soup for two");
		view(R.id.btn_info).performClick();
		final WebView info = (WebView) view(R.id.webview_info);
		until("the merchant's info", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(info).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("Noodle soup since 1998."));
		assertEquals(View.VISIBLE, view(R.id.view_info).getVisibility());

		view(R.id.btn_map).performClick();
		ListView places = (ListView) view(R.id.view_map).findViewById(R.id.list_view);
		awaitRows(places, 2);
		assertEquals("45 Võ Văn Tần, Quận 3", Harness.text(places.getAdapter().getView(1, null, places), R.id.txt_location));
		tap(places, 1);
		Activity map = Harness.next(home);
		String markers = String.valueOf(((TextView) ((ViewGroup) map.findViewById(R.id.map_full)).getChildAt(0)).getText());
		assertTrue(markers, markers.contains("1 at 10.7769, 106.6903"));
		assertTrue(markers, markers.contains("My Location at "));

		view(R.id.btn_photo).performClick();
		AdapterView<?> photos = (AdapterView<?>) view(R.id.view_photo).findViewById(R.id.grid_view);
		awaitRows(photos, 2);
		// A null view is enough here, since only the position, 1, decides which page the viewer
		// starts on.
		photos.performItemClick(null, 1, 1);
		Intent full = shadowOf(home).getNextStartedActivity();
		assertEquals(2, full.getStringArrayListExtra("list").size());
		// The viewer is built from the started intent's class and extras to check the page it
		// opens on.
		Activity viewer = Robolectric.buildActivity(Class.forName(full.getComponent().getClassName()).asSubclass(Activity.class), full).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
	}

	/**
	 * Touching share shows the feed dialog with the user's name and the coupon's title. Accepting
	 * it brings an alert about 5 points, and the user then holds 5.
	 */
	@Test
	public void shareOpensTheFeedDialogAndAcceptingItGivesPoints() throws Exception {
		open(11, "Two cinema tickets");
		touch(R.id.btn_share);
		AlertDialog feed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(feed).getMessage().toString().startsWith("Test User vừa LIKE Two cinema tickets"));
		feed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.idleFor(10);

		assertEquals("You earned 5 points for sharing this coupon.", awaitAlert());
		assertEquals(5, GlobalVars.user.getInt("point"));
	}

	/**
	 * Two taps on the merchant thumb open the QR check for the running code. Without a camera
	 * feature an alert shows; with one, the scanner starts for a result. Four scans differing from
	 * the accepted one in merchant, parts or prefix are ignored, a wrong password alerts, and the
	 * right one awards 10 points.
	 */
	@Test
	public void theMerchantChecksARunningCodeByQrCode() throws Exception {
		open(9, "Manicure and pedicure");
		takeCode();
		view(R.id.merchant_thumb).performClick();
		view(R.id.merchant_thumb).performClick();
		Activity admin = Harness.next(home);
		assertEquals(AdminScanQRCodeActivity.class, admin.getClass());
		assertEquals(text(R.id.txt_code), Harness.text(admin, R.id.coupon_code));

		admin.findViewById(R.id.btn_scan).performClick();
		assertEquals("Camera không hoạt động nên không thể scan QR Code", awaitAlert());
		// Robolectric reports no camera until this shadow feature is set, which is what produced
		// the alert above.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		admin.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(admin).getNextStartedActivityForResult().intent;
		assertEquals(ZBarScannerActivity.class.getName(), scan.getComponent().getClassName());
		Dialog shown = ShadowDialog.getLatestDialog();
		for (String code : new String[] { "Mcoupon-2-style88", "Mcoupon-3", "Other-3-lotus7", "Mcoupon-shop-lotus7" }) {
			shadowOf(admin).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
			Harness.settle();
			// Compared by identity with the dialog held before the loop, so any new dialog fails,
			// with the scanned code as the message.
			assertSame(code, shown, ShadowDialog.getLatestDialog());
		}
		shadowOf(admin).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Mcoupon-3-wrong"));
		assertEquals("Wrong merchant password.", awaitAlert());
		shadowOf(admin).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Mcoupon-3-lotus7"));
		assertEquals("Code " + text(R.id.txt_code) + " is accepted. You earned 10 points.", awaitAlert());
		assertEquals(10, GlobalVars.user.getInt("point"));
	}

	/**
	 * The password check is started directly with merchant 3, the title and an empty code. A wrong
	 * password alerts, and lotus7 is accepted with 10 points.
	 */
	@Test
	public void theMerchantChecksACodeByPassword() throws Exception {
		open(10, "Hair wash and styling");
		takeCode();
		Intent start = new Intent(home, AdminCodeActivity.class).putExtra("merchant_id", 3)
				.putExtra("coupon_title", "Hair wash and styling").putExtra("code", "");
		Activity admin = Robolectric.buildActivity(AdminCodeActivity.class, start).setup().get();
		((EditText) admin.findViewById(R.id.input_password)).setText("nope");
		admin.findViewById(R.id.btn_login).performClick();
		assertEquals("Wrong merchant password.", awaitAlert());
		((EditText) admin.findViewById(R.id.input_password)).setText("lotus7");
		admin.findViewById(R.id.btn_login).performClick();
		assertTrue(awaitAlert().endsWith("is accepted. You earned 10 points."));
	}
}
