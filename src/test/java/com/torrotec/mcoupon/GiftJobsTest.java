/*
 * Checks taking gifts for points, from an account that gets its points by share requests posted
 * straight to the backend before the app starts. openGifts signs in a new account, shares twice,
 * launches the app and opens the gift page from the right menu; giftList waits for that page's
 * three gift rows. The first test takes a gift, follows it into the history and pages through a
 * longer history. The second restarts the screen and spends the points behind the list's back, so
 * the server refuses the gift.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.Harness.awaitAlert;
import static com.torrotec.mcoupon.Harness.awaitPage;
import static com.torrotec.mcoupon.Harness.awaitRows;
import static com.torrotec.mcoupon.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torrotec.mcoupon.data.GlobalVars;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Getting gifts for points, and the history of the gifts taken. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
	/**
	 * The account from Harness.signedIn; its email and key sign every post that spend makes.
	 */
	private JSONObject user;
	/**
	 * The screen after the splash, which holds the pages; openGifts sets it and giftList reads it.
	 */
	private Activity home;

	@After
	public void settle() throws Exception {
		// Waits for background tasks and the main looper after each test, so no late reply reaches
		// the next test.
		Harness.settle();
	}

	/** A signed-in user with 10 points, from sharing twice, on the gift page. */
	private ListView openGifts() throws Exception {
		user = Harness.signedIn();
		for (int i = 0; i < 2; i++) {
			// Each share adds 5 points: two give the "You have 10 points" that the first test
			// checks.
			spend(GlobalVars.LINK_GET_SHARE_COUPON);
		}
		home = Harness.launch();
		awaitPage(home, PageHome.class);
		// Row 9 of the right menu leads to the gift page, which giftList waits for.
		MenuPagesTest.openFromMenu(home, 9);
		return giftList();
	}

	private ListView giftList() throws Exception {
		ListView list = (ListView) awaitPage(home, PageGetGift.class).getView().findViewById(R.id.list_view);
		awaitRows(list, 3);
		// Lets the list lay out its rows, since the checks read them through getChildAt.
		Harness.idleFor(100);
		return list;
	}

	private void spend(String link) throws Exception {
		Harness.post(link, "email", user.getString("email"), "key", user.getString("key"), "id", "1");
	}

	@Test
	public void takingAGiftLowersThePointsAndListsItInTheHistory() throws Exception {
		ListView gifts = openGifts();
		assertEquals("You have 10 points", text(Harness.page(home).getView(), R.id.txt_point));
		assertEquals("Coffee voucher - 10 points", text(gifts.getChildAt(0), R.id.txt));
		assertTrue(gifts.getChildAt(0).findViewById(R.id.btn_get).isEnabled());
		// With 10 points only the first row, a 10-point gift, can be taken; the second row's
		// button is off.
		assertFalse(gifts.getChildAt(1).findViewById(R.id.btn_get).isEnabled());

		gifts.getChildAt(0).findViewById(R.id.btn_get).performClick();
		// awaitAlert also closes the alert, so the history page behind it can be read.
		assertEquals("Your gift is on its way.", awaitAlert());
		// After a gift is taken, the app moves to the history page by itself.
		View history = awaitPage(home, PageHistoryGift.class).getView();
		ListView taken = (ListView) history.findViewById(R.id.list_view);
		awaitRows(taken, 1);
		// Lets the history finish its later loads before its panel is checked.
		Harness.settle();
		// The empty page that ends the list keeps the no-gift panel hidden.
		assertEquals(View.GONE, history.findViewById(R.id.liner_img_gift).getVisibility());
		// Only the end of the row's text is fixed: a newline, then the gift's name and price.
		assertTrue(text(taken.getChildAt(0), R.id.txt).endsWith("\nCoffee voucher - 10 points"));
		assertEquals("Waiting", text(taken.getChildAt(0), R.id.btn_get));

		history.findViewById(R.id.btn_back).performClick();
		gifts = giftList();
		// 10 points less the 10-point gift leaves 0.
		assertEquals("You have 0 points", text(Harness.page(home).getView(), R.id.txt_point));
		assertFalse(gifts.getChildAt(0).findViewById(R.id.btn_get).isEnabled());

		// Ten more gifts fill the history's first page; the eleventh comes on scrolling to its end.
		for (int i = 0; i < 20; i++) {
			// Twenty shares give 100 points, which the ten 10-point gifts below spend in full.
			spend(GlobalVars.LINK_GET_SHARE_COUPON);
		}
		for (int i = 0; i < 10; i++) {
			spend(GlobalVars.LINK_GET_POST_GIFT);
		}
		// Row 10 of the right menu opens the history directly; it now holds 1 + 10 = 11 gifts.
		MenuPagesTest.openFromMenu(home, 10);
		ListView all = (ListView) awaitPage(home, PageHistoryGift.class).getView().findViewById(R.id.list_view);
		BrowseJobsTest.awaitTheNextPage(all, 10, 11);
	}

	@Test
	public void aGiftBeyondThePointsShowsTheServersMessage() throws Exception {
		ListView gifts = openGifts();
		// Left and opened again twice, the second time while the list loads again.
		Harness.restart(home);
		// Both restarts reload the list, and the second one overlaps the first one's load.
		Harness.restart(home);
		Harness.settle();
		// The overlapping loads must not leave a progress dialog open.
		Harness.assertNoProgressShows();
		// Still three gifts, so the two reloads did not add rows twice; footers are not counted.
		assertEquals(3, gifts.getAdapter().getCount() - gifts.getFooterViewsCount());
		// The points go elsewhere after the list came.
		spend(GlobalVars.LINK_GET_POST_GIFT);
		// The stale list still has the button on, so the request reaches the server, and its
		// refusal shows as an alert.
		gifts.getChildAt(0).findViewById(R.id.btn_get).performClick();
		assertEquals("You need 10 points for this gift.", awaitAlert());
	}
}
