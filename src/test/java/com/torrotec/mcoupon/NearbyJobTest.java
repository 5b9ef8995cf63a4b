/*
 * Tests the nearby page from the device's position: Robolectric gets the location permission and a
 * GPS fix, and the nearby page opens from the left menu's first row. The test then checks the
 * closest coupons, the map markers, the next page of results, the category filter and a coupon's
 * detail. It ends by checking that the map comes back after the user returns from that detail. The
 * map shows as a text view in the map holder, listing markers as "<name> at <latitude>,
 * <longitude>". The list's map header counts among its rows, so each row count adds
 * getHeaderViewsCount.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.BrowseJobsTest.assertDetailOf;
import static com.torrotec.mcoupon.Harness.awaitPage;
import static com.torrotec.mcoupon.Harness.awaitRows;
import static com.torrotec.mcoupon.Harness.tap;
import static com.torrotec.mcoupon.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.paging.listview.PagingListView;
import com.torrotec.mcoupon.data.DataCoupon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Nearby coupons with their map, from the device's position. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {

	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	@Test
	public void nearbyListsTheClosestCouponsFirstOnTheMapAndByCategory() throws Exception {
		// The permission is granted before launch, so the app may read the position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(10.7766);
		here.setLongitude(106.6906);
		// The fix gets the current time, so it counts as recent.
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The simulated fix becomes the position that the app reads from GPS.
		shadowOf(locations).simulateLocation(here);
		Harness.signedIn();
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class).getView().findViewById(R.id.btn_menu_left).performClick();
		final ListView menu = (ListView) home.findViewById(R.id.lsComposer);
		// The left menu gets its categories from the backend; the first row is tapped only once
		// more than five rows show.
		until("the categories in the menu", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return menu.getCount() > 5;
			}
		});
		tap(menu, 0);

		final PageNearby nearby = awaitPage(home, PageNearby.class);
		final PagingListView list = (PagingListView) nearby.getView().findViewById(R.id.list_view);
		// Ten coupons make the first page; awaitRows leaves out footers but not headers, so the
		// headers are added.
		awaitRows(list, 10 + list.getHeaderViewsCount());
		// The first coupon comes right after the header rows.
		DataCoupon first = (DataCoupon) list.getItemAtPosition(list.getHeaderViewsCount());
		// Beside the merchant's second shop: its coupons come first, with their markers at that shop.
		assertEquals("Phở Hà Nội", first.merchant_name);
		ViewGroup map = (ViewGroup) nearby.getView().findViewById(R.id.map_holder);
		String markers = String.valueOf(((TextView) ((ViewGroup) map.getChildAt(0)).getChildAt(0)).getText());
		assertTrue(markers, markers.contains("My Location at 10.7766, 106.6906"));
		// The first coupon's marker sits at the shop near the fix, not at the device's position.
		assertTrue(markers, markers.contains(first.id + " at 10.7769, 106.6903"));
		BrowseJobsTest.scrollToEnd(list);
		// Scrolling to the end brings the next four coupons, 14 in all.
		awaitRows(list, 14 + list.getHeaderViewsCount());

		nearby.getView().findViewById(R.id.txt_category).performClick();
		View popup = nearby.getView().findViewById(R.id.list_category);
		assertEquals(View.VISIBLE, popup.getVisibility());
		ListView categories = (ListView) popup.findViewById(R.id.list_view);
		assertEquals(4, categories.getCount());
		// The second of the four categories is Fashion; choosing it closes the popup.
		tap(categories, 1);
		assertEquals(View.GONE, popup.getVisibility());
		assertEquals("Fashion", Harness.text(nearby.getView(), R.id.txt_category));
		until("the fashion coupons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter's count includes headers and footers, so the three fashion coupons
				// are compared with both added.
				return list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// The last of the three fashion coupons sits two rows after the headers.
		DataCoupon last = (DataCoupon) list.getItemAtPosition(list.getHeaderViewsCount() + 2);
		tap(list, list.getHeaderViewsCount() + 2);
		assertDetailOf(home, last.coupon_title);

		// Back on the page, its new list has the map again.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final View again = awaitPage(home, PageNearby.class).getView();
		until("the map above the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewGroup holder = (ViewGroup) again.findViewById(R.id.map_holder);
				// The holder may be empty at first, so the check waits until the marker text names
				// the coupon that was tapped.
				return holder != null && holder.getChildCount() > 0
						&& String.valueOf(((TextView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0)).getText()).contains(last.id + " at ");
			}
		});
		// The rebuilt list has exactly one header, so the map is not added twice.
		assertEquals(1, ((ListView) again.findViewById(R.id.list_view)).getHeaderViewsCount());
	}
}
