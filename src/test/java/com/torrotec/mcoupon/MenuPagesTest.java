/*
 * Tests the right-hand menu on the home screen: the header with the user and their counts, the
 * language switch, and the reading pages the menu opens (about, terms, guide, messages and the
 * help desk). Before each launch, the test sets up its data by posting to the backend as a new
 * signed-in account. openMenu, row and openFromMenu reach a page by its menu position, and
 * GiftJobsTest uses them too. Waiting happens by running the main looper through Harness, not by
 * sleeping, and each test ends by settling background work.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.Harness.awaitAlert;
import static com.torrotec.mcoupon.Harness.awaitPage;
import static com.torrotec.mcoupon.Harness.awaitRows;
import static com.torrotec.mcoupon.Harness.tap;
import static com.torrotec.mcoupon.Harness.text;
import static com.torrotec.mcoupon.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.menu.MenuLeftItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The right menu, its language switch and the pages it opens for reading. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	/** Opens the right menu from the page that shows and returns its list. */
	static ListView openMenu(Activity home) {
		// Taps the menu button on the page that shows now, then lets the menu open before its list
		// is read from the activity.
		Harness.page(home).getView().findViewById(R.id.btn_menu_right).performClick();
		Harness.idleFor(100);
		return (ListView) home.findViewById(R.id.mainListView);
	}

	/** The menu's row at the position, scrolled into sight. */
	static View row(ListView menu, int position) {
		// A ListView only has child views for the rows in sight, so the row is scrolled into view
		// and its child index is its position minus the first visible position.
		menu.setSelection(position);
		Harness.idleFor(100);
		return menu.getChildAt(position - menu.getFirstVisiblePosition());
	}

	/** Opens the right menu's row at the position. */
	static void openFromMenu(Activity home, int position) {
		ListView menu = openMenu(home);
		// Scrolls first, because tap also finds the row through getChildAt.
		row(menu, position);
		tap(menu, position);
	}

	@Test
	public void theRightMenuShowsTheUserAndTheirCounts() throws Exception {
		// Final so that the avatar check below can read it.
		final JSONObject user = Harness.signedIn();
		String email = user.getString("email");
		String key = user.getString("key");
		for (int i = 0; i < 3; i++) {
			// Three shares at 5 points, then a 10-point gift, leave the header's "5": 3 × 5 − 10.
			Harness.post(GlobalVars.LINK_GET_SHARE_COUPON, "email", email, "key", key, "id", "1");
		}
		Harness.post(GlobalVars.LINK_GET_POST_GIFT, "email", email, "key", key, "id", "1");
		Harness.post(GlobalVars.LINK_GET_FAVOURITE_COUPON, "email", email, "key", key, "id", "2", "favourite", "true");
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class);
		ListView menu = openMenu(home);

		View header = row(menu, 0);
		assertEquals("Test User", text(header, R.id.full_name));
		assertEquals("5", text(header, R.id.txt_point));
		assertEquals("1", text(header, R.id.notifi));
		assertEquals(View.VISIBLE, header.findViewById(R.id.notifi).getVisibility());
		until("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The avatar counts as shown once any key in the image loader's memory cache
				// starts with the avatar address followed by "/0/".
				for (String shown : ImageLoader.getInstance().getMemoryCache().keys()) {
					if (shown.startsWith(user.getString("avatar") + "/0/")) {
						return true;
					}
				}
				return false;
			}
		});
		assertEquals("My bookmarks", text(row(menu, 2), R.id.lName));
		// The bookmarks row counts the one coupon favourited above.
		assertEquals("(1)", text(row(menu, 2), R.id.lNoti));
		assertEquals("(2)", text(row(menu, 3), R.id.lNoti));
		// A row with nothing to count shows empty text, not "(0)".
		assertEquals("", text(row(menu, 4), R.id.lNoti));
	}

	@Test
	public void theEnglishSwitchTurnsTheMenusAndThePageToVietnamese() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class);
		// Row 5 opens About, which must show when the language changes.
		openFromMenu(home, 5);
		Fragment about = awaitPage(home, PageAbout.class);
		ListView menu = openMenu(home);
		// Row 12 holds the switch; checked means English, as signedIn stored "en".
		Switch english = (Switch) row(menu, 12).findViewById(R.id.switchLang);
		assertTrue(english.isChecked());
		english.performClick();
		// Lets the switch's handlers apply the new language before anything is read.
		Harness.idleFor(100);

		// The switch writes "vn" to the same preference key where signedIn put "en".
		assertEquals("vn", RuntimeEnvironment.getApplication().getSharedPreferences("Mcoupon", 0).getString("language", null));
		assertEquals("Giới thiệu", text(about.getView(), R.id.title_page));
		// The open page reloads its asset in the new language: about_vn.html in place of
		// about_en.html.
		assertEquals("file:///android_asset/about_vn.html",
				shadowOf((WebView) about.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("Sửa thông tin", text(row(menu, 1), R.id.lName));
		assertFalse(((Switch) row(menu, 12).findViewById(R.id.switchLang)).isChecked());
		ListView left = (ListView) home.findViewById(R.id.lsComposer);
		// The left menu's rows are renamed as well, not only the right menu's.
		assertEquals("Coupon gần đây", ((MenuLeftItem) left.getItemAtPosition(0)).name);
	}

	@Test
	public void aboutTermsAndGuideShowTheirPageInTheUsersLanguage() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class);
		String[][] pages = { { "5", "About", "about" }, { "7", "Terms of service", "term_of_service" }, { "6", "Guide", "guide" } };
		for (String[] page : pages) {
			openFromMenu(home, Integer.parseInt(page[0]));
			// Waits on the title text, so each round reads its own page and not the one before.
			until(page[1], new Callable<Boolean>() {
				@Override
				public Boolean call() {
					View shown = Harness.page(home).getView();
					return shown != null && page[1].equals(text(shown, R.id.title_page));
				}
			});
			assertEquals("file:///android_asset/" + page[2] + "_en.html",
					shadowOf((WebView) Harness.page(home).getView().findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}

	@Test
	public void theMessagesAreListedAndATapShowsOneWhole() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class);
		openFromMenu(home, 3);
		Fragment messages = awaitPage(home, PageMessages.class);
		ListView list = (ListView) messages.getView().findViewById(R.id.list_view);
		// The backend holds two messages for a new account.
		awaitRows(list, 2);
		Harness.idleFor(100);
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.txt);
		assertEquals("Welcome to Mcoupon! New coupons arrive every day.", String.valueOf(first.getText()));
		assertEquals("08:00 01/12/2026", text(list.getChildAt(0), R.id.txt_time));
		// A message row starts folded to two lines; after a tap its limit is 1000 lines.
		assertEquals(2, first.getMaxLines());
		// Back from the phone's home screen, the list loads again and its rows still open.
		Harness.restart(home);
		awaitRows(list, 2);
		Harness.idleFor(100);
		tap(list, 0);
		assertEquals(1000, ((TextView) list.getChildAt(0).findViewById(R.id.txt)).getMaxLines());
	}

	@Test
	public void theHelpDeskListsAnswersAndTakesAQuestion() throws Exception {
		JSONObject user = Harness.signedIn();
		// With the questions already on the backend, these eight bring the list to ten rows, one
		// full page, so the question asked later needs the next page.
		for (int i = 0; i < 8; i++) {
			Harness.post(GlobalVars.LINK_INSERT_HELP, "email", user.getString("email"), "key", user.getString("key"), "question", "Question" + i);
		}
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class);
		openFromMenu(home, 4);
		Fragment help = awaitPage(home, PageHelp.class);
		ListView list = (ListView) help.getView().findViewById(R.id.list_view);
		awaitRows(list, 10);
		// Back from the phone's home screen, the list loads again and its rows still expand.
		Harness.restart(home);
		awaitRows(list, 10);
		Harness.idleFor(100);
		assertEquals("How do I get a code?", text(list.getChildAt(0), R.id.txt_question));
		assertEquals("Open a coupon and tap Get your code here.", text(list.getChildAt(0), R.id.txt_answer));
		// "View more" shows while an answer is folded, and a tap on the row hides it.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txt_view_more).getVisibility());
		tap(list, 0);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txt_view_more).getVisibility());

		help.getView().findViewById(R.id.btn_ask).performClick();
		Fragment ask = awaitPage(home, PageHelpPost.class);
		ask.getView().findViewById(R.id.btn_send).performClick();
		// An empty question is refused with an alert, and the page stays open.
		assertEquals("Please write your question.", awaitAlert());
		((EditText) ask.getView().findViewById(R.id.input_question)).setText("Can I use two codes at once?");
		ask.getView().findViewById(R.id.btn_send).performClick();
		assertEquals("Thank you, we will answer your question soon.", awaitAlert());
		// After a question is sent, the app goes back to the help list and loads it again.
		help = awaitPage(home, PageHelp.class);
		list = (ListView) help.getView().findViewById(R.id.list_view);
		// The eleventh question comes with the next page, once the list is scrolled to its end.
		BrowseJobsTest.awaitTheNextPage(list, 10, 11);
		// Row 10, the eleventh, is built through the adapter, because it may be out of sight and
		// have no child view.
		assertEquals("Can I use two codes at once?", text(list.getAdapter().getView(10, null, list), R.id.txt_question));
	}
}
