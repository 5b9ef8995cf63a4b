/*
 * Drives the browsing screens end to end under Robolectric. Each test signs in through Harness,
 * launches the app and waits for a page fragment, then taps views and polls with until or
 * awaitRows for data to arrive before asserting on titles, counts and started intents. The static
 * helpers wrap view lookups and polling, and assertDetailOf is also used by DetailJobsTest.
 * GlobalVars links are shared static state, so a test that swaps one restores it in a finally
 * block.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.Harness.awaitPage;
import static com.torrotec.mcoupon.Harness.awaitRows;
import static com.torrotec.mcoupon.Harness.tap;
import static com.torrotec.mcoupon.Harness.text;
import static com.torrotec.mcoupon.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.paging.listview.PagingListView;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.menu.MenuLeftItem;
import com.torrotec.mcoupon.menu.MenuLeftSectionAdapter;
import com.torrotec.mcoupon.menu.MenuRightItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Home, filters, search, left menu and categories, bookmarks, back navigation. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * JUnit runs this after every test, passed or failed, so Harness.settle runs even when an
	 * assertion threw.
	 */
	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	/**
	 * The unchecked cast takes whatever view type the caller assigns to, so a wrong type fails
	 * with ClassCastException at the assignment. The fragment's view must already exist, or
	 * getView() returns null.
	 */
	private static <T extends View> T find(Fragment page, int id) {
		@SuppressWarnings("unchecked")
		T view = (T) page.getView().findViewById(id);
		return view;
	}

	/** Waits for the detail page of the coupon with that title. */
	static void assertDetailOf(final Activity container, final String title) throws Exception {
		// Visibility and title are polled together, so this passes only while the shown page is
		// the detail of this very coupon, not one opened earlier.
		final PageDetail detail = awaitPage(container, PageDetail.class);
		until("the detail of " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.getView().getVisibility() == View.VISIBLE && title.equals(text(detail.getView(), R.id.title_page));
			}
		});
	}

	/** Taps a strip entry (0 is home) once the strip is laid out. */
	private static void tapStrip(Fragment page, final int entry) throws Exception {
		// getChildAt returns null for a child that is not laid out yet, so this waits for more
		// than entry children; entry 2, for example, needs at least 3.
		final AdapterView<?> strip = find(page, R.id.menu_view);
		until("the strip", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return strip.getChildCount() > entry;
			}
		});
		strip.getChildAt(entry).performClick();
	}

	/** Scrolls the last row into view; a footer cannot be selected. */
	static void scrollToEnd(AdapterView<?> list) {
		// A ListView with 14 items and one loading footer selects 14 - 1 - 1 = 12, its last coupon
		// row; any other AdapterView subtracts no footer and selects count - 1. The 50 ms idle
		// lets the scroll run, along with any load it triggers.
		list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
		Harness.idleFor(50);
	}

	/** Waits for a first page of rows, scrolls to its end and waits for the next page's rows. */
	static void awaitTheNextPage(final AdapterView<?> list, final int firstPage, int rows) throws Exception {
		// The adapter can be null until the first response arrives, so it is checked before
		// getCount. The rows argument is the total expected across both pages, not the size of the
		// second page.
		until("the first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= firstPage;
			}
		});
		scrollToEnd(list);
		awaitRows(list, rows);
	}

	/**
	 * Linear scan that skips items which are not MenuLeftItem and returns the first one matching
	 * both type and name. A missing entry fails with its name instead of tapping position -1.
	 */
	private static int position(AdapterView<?> list, int type, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof MenuLeftItem && ((MenuLeftItem) item).type == type && ((MenuLeftItem) item).name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not in the menu");
	}

	/**
	 * Assumes a DataCoupon sits at that position; a header or footer position throws
	 * ClassCastException.
	 */
	private static String title(AdapterView<?> list, int position) {
		return ((DataCoupon) list.getItemAtPosition(position)).coupon_title;
	}

	/**
	 * Expects 4 category rows, with 5 coupons in the first. Banner 0 starts a browser VIEW intent
	 * and banner 1 opens a coupon detail. After Back, home is waited for again and cell 2 of the
	 * first row opens its detail.
	 */
	@Test
	public void homeShowsBannersAndOneRowPerCategoryAndOpensTheirCoupons() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		PageHome page = awaitPage(home, PageHome.class);
		final LinearLayout rows = find(page, R.id.list_view);
		until("the category rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Equality rather than at-least, so a row added twice also fails the wait.
				return rows.getChildCount() == 4;
			}
		});
		assertEquals("Food & drink", text(rows.getChildAt(0), R.id.txt_header));
		final AdapterView<?> food = (AdapterView<?>) rows.getChildAt(0).findViewById(R.id.list_coupon);
		assertEquals(5, food.getAdapter().getCount());
		assertEquals("Afternoon tea set", title(food, 0));
		until("the coupon cells", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return food.getChildCount() == 5;
			}
		});
		// Each coupon cell holds its own pager of pictures; the third cell of this row has 3.
		assertEquals(3, ((ViewPager) food.getChildAt(2).findViewById(R.id.thumb)).getAdapter().getCount());

		final ViewPager banners = find(page, R.id.view_pager);
		until("the banners", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banners.getAdapter().getCount() == 3;
			}
		});
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		// The banner leaves the app, so its link is read from the next started intent rather than
		// from a page.
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/mcoupon-promo", browser.getDataString());
		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
		assertDetailOf(home, "Two cinema tickets");

		// After Back, the fragment and its rows are looked up anew instead of reusing the
		// references held from before the detail opened.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page = awaitPage(home, PageHome.class);
		final LinearLayout again = find(page, R.id.list_view);
		until("the category rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.getChildCount() == 4 && ((AdapterView<?>) again.getChildAt(0).findViewById(R.id.list_coupon)).getChildCount() == 5;
			}
		});
		((AdapterView<?>) again.getChildAt(0).findViewById(R.id.list_coupon)).getChildAt(2).performClick();
		assertDetailOf(home, "Beef noodle soup for two");
	}

	/**
	 * Strip entry 1 opens the New today filter, with 10 rows at first and 14 after scrolling to
	 * the end. Entry 2 swaps it for Hot in the same grid, and entry 0 returns home.
	 */
	@Test
	public void aStripFilterListsItsCouponsPageByPageAndHomeGoesBack() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		tapStrip(awaitPage(home, PageHome.class), 1);
		PageFilter filter = awaitPage(home, PageFilter.class);
		assertEquals("New today", text(filter.getView(), R.id.title_page));
		AdapterView<?> grid = find(filter, R.id.list_view);
		awaitRows(grid, 10);
		assertEquals("Afternoon tea set", title(grid, 0));

		scrollToEnd(grid);
		awaitRows(grid, 14);
		assertEquals("Birthday party room", title(grid, 13));

		tapStrip(filter, 2);
		// The grid object is the same one, so the wait for 10 rows alone cannot tell the new
		// filter apart; the title check below does.
		awaitRows(grid, 10);
		assertEquals("Hot", text(filter.getView(), R.id.title_page));

		tapStrip(filter, 0);
		awaitPage(home, PageHome.class);
	}

	/**
	 * Two restarts, the second while home is reloading, must still leave exactly 4 rows with no
	 * progress dialog showing. A freshly built ContainerMain that is recreated while a filter
	 * shows comes back on home, not on the filter.
	 */
	@Test
	public void aRestartWhileHomeLoadsShowsItsRowsOnceAndARebuiltScreenOpensHome() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		// Left and opened again twice, the second time while home loads again.
		Harness.restart(home);
		Harness.restart(home);
		final LinearLayout rows = find(awaitPage(home, PageHome.class), R.id.list_view);
		Harness.settle();
		assertEquals(4, rows.getChildCount());
		Harness.assertNoProgressShows();

		ActivityController<ContainerMain> screen = Robolectric.buildActivity(ContainerMain.class).setup();
		tapStrip(awaitPage(screen.get(), PageHome.class), 1);
		awaitPage(screen.get(), PageFilter.class);
		screen.recreate();
		awaitPage(screen.get(), PageHome.class);
	}

	/**
	 * The IME search action on home opens PageSearch with 1 result. A new search for "e" in the
	 * same page replaces it with 13, shown 10 at a time. A failed page load shows an alert, and
	 * the next scroll asks again and reaches all 13.
	 */
	@Test
	public void searchShowsTheCountAndResultsAndANewSearchReplacesThem() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		EditText box = find(awaitPage(home, PageHome.class), R.id.txt_search);
		box.setText("cinema tickets");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PageSearch search = awaitPage(home, PageSearch.class);
		PagingListView list = find(search, R.id.list_view);
		awaitRows(list, 1);
		assertEquals("1 coupons found", text(search.getView(), R.id.txt_count_search));
		assertEquals("Two cinema tickets", title(list, 0));

		((EditText) find(search, R.id.txt_search)).setText("e");
		find(search, R.id.btn_search).performClick();
		awaitRows(list, 10);
		assertEquals("13 coupons found", text(search.getView(), R.id.txt_count_search));
		// A next page that cannot be fetched is asked for again on the next scroll.
		String link = GlobalVars.LINK_GET_COUPON_SEARCH;
		GlobalVars.LINK_GET_COUPON_SEARCH = Harness.unreachable(link);
		try {
			scrollToEnd(list);
			assertEquals("Cannot connect to the server", Harness.awaitAlert());
		} finally {
			// Restored in finally so the retry below, and later tests, use the real link even if
			// the alert never came.
			GlobalVars.LINK_GET_COUPON_SEARCH = link;
		}
		scrollToEnd(list);
		awaitRows(list, 13);
		tap(list, 0);
		assertDetailOf(home, "Afternoon tea set");
	}

	@Test
	public void theLeftMenuOpensCategoriesWithTheirFiltersAndTheUsersCoupons() throws Exception {
		// Fetching coupon 13's detail as this user before launch is what this test relies on for
		// the Viewed coupons section the menu must then list.
		JSONObject user = Harness.signedIn();
		Harness.post(GlobalVars.LINK_GET_DETAIL_COUPON, "email", user.getString("email"), "key", user.getString("key"), "id", "13");
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class).getView().findViewById(R.id.btn_menu_left).performClick();
		final ListView menu = (ListView) home.findViewById(R.id.lsComposer);
		until("the menu sections", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count covers every entry the adapter returns, all sections together: 11 in
				// this data set.
				return menu.getCount() == 11;
			}
		});
		assertEquals(0, ((MenuLeftItem) menu.getItemAtPosition(0)).type);
		assertTrue(Arrays.asList(((MenuLeftSectionAdapter) menu.getAdapter()).getSections()).contains("Viewed coupons"));
		tap(menu, position(menu, 1, "Food & drink"));
		PageCategory category = awaitPage(home, PageCategory.class);
		assertEquals("Food & drink", text(category.getView(), R.id.title_page));
		PagingListView list = find(category, R.id.list_view);
		awaitRows(list, 5);
		assertEquals("Afternoon tea set", title(list, 0));

		// Strip entry 4 reorders the same list. The wait needs more than one row and Spring rolls
		// first, so the old order, in which row 0 is Afternoon tea set, cannot pass.
		tapStrip(category, 4);
		until("the most liked first", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > 1 && "Spring rolls half price".equals(title(list, 0));
			}
		});
		awaitRows(list, 5);
		tap(list, 0);
		assertDetailOf(home, "Spring rolls half price");

		// A type 2 entry opens a coupon's detail directly, while the type 1 entry above opened a
		// category page.
		tap(menu, position(menu, 2, "Birthday party room"));
		assertDetailOf(home, "Birthday party room");
	}

	/**
	 * Bookmarks 6 and 9 are set on the server before launch. The right menu entry at position 2,
	 * whose id is 2, opens them as 2 rows. Scrolling to the end removes the footer because no next
	 * page exists, and a restart loads the list again.
	 */
	@Test
	public void myBookmarksListsTheFavouritesAndOpensThem() throws Exception {
		JSONObject user = Harness.signedIn();
		for (String id : new String[] { "6", "9" }) {
			Harness.post(GlobalVars.LINK_GET_FAVOURITE_COUPON, "email", user.getString("email"), "key", user.getString("key"),
					"id", id, "favourite", "true");
		}
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class).getView().findViewById(R.id.btn_menu_right).performClick();
		// A fixed idle instead of a poll, so the right menu must be filled within 100 ms of the
		// click.
		Harness.idleFor(100);
		ListView menu = (ListView) home.findViewById(R.id.mainListView);
		assertEquals(2, ((MenuRightItem) menu.getItemAtPosition(2)).id);
		tap(menu, 2);
		PageMyBookmarks bookmarks = awaitPage(home, PageMyBookmarks.class);
		final PagingListView list = find(bookmarks, R.id.list_view);
		awaitRows(list, 2);
		assertEquals("Manicure and pedicure", title(list, 0));
		scrollToEnd(list);
		until("the end of the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		awaitRows(list, 2);
		// Back from the phone's home screen, the list loads again and its rows still open.
		Harness.restart(home);
		awaitRows(list, 2);
		tap(list, 1);
		assertDetailOf(home, "Sneakers buy one get one");
	}

	/**
	 * Back goes from a filter to home. On home, a second Back shows the quit dialog, and its
	 * positive button finishes the activity.
	 */
	@Test
	public void backReturnsToThePreviousPageAndOnTheFirstAsksToQuit() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		tapStrip(awaitPage(home, PageHome.class), 2);
		awaitPage(home, PageFilter.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		awaitPage(home, PageHome.class);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to quit Mcoupon?", shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the positive button's work a short idle to run before isFinishing is read.
		Harness.idleFor(10);
		assertTrue(home.isFinishing());
	}
}
