/*
 * Tests the helper library com.ralrero.core one class at a time, in Robolectric and without
 * starting the app, plus GlobalVars' rounded thumbnails. The file and database tests point the
 * library's static paths in Contants at a JUnit temporary folder, so whatever they write lands
 * there. The database test resets Contants.IS_DATABASE to false in a finally block, because that
 * static flag outlives the test. Images to download come from the shared backend that Harness
 * starts.
 */
package com.torrotec.mcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.ralrero.core.Contants;
import com.ralrero.core.helper.Database;
import com.ralrero.core.helper.UI;
import com.ralrero.core.ui.BitmapUtils;
import com.ralrero.core.ui.FileCli;
import com.ralrero.core.ui.Loading;
import com.ralrero.core.ui.SearchEditText;
import com.torrotec.mcoupon.data.GlobalVars;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The helper package com.ralrero.core, each part as its callers use it, and GlobalVars' rounded thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class HelperCodeTest {

	/**
	 * JUnit gives each test a new folder and deletes it when the test ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theLoadingViewRunsItsAnimationOnlyWhileShown() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with no attribute set, so the view's defaults apply.
		Loading loading = new Loading(screen, null);
		screen.setContentView(loading);
		// The animation frames are read from the view's own image, whose id comes from the
		// library's R class.
		AnimationDrawable frames = (AnimationDrawable) ((ImageView) loading.findViewById(com.landatra.android.R.id.imageView1)).getDrawable();
		// A new Loading view stays hidden until start is called.
		assertEquals(View.GONE, loading.getVisibility());
		loading.start();
		// The main looper runs for 10 ms before the checks, so any work that start posts to it has
		// run; stop is checked at once.
		Harness.idleFor(10);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(frames.isRunning());
		loading.stop();
		assertEquals(View.GONE, loading.getVisibility());
		assertFalse(frames.isRunning());
	}

	@Test
	public void theSearchFieldHidesItsMagnifierWhileItHoldsText() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The attribute gives the field a left drawable, the magnifier that the test expects to
		// vanish.
		SearchEditText search = new SearchEditText(screen, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.drawableLeft, "@drawable/ic_stub").build());
		screen.setContentView(search);
		// Each draw of the window first runs the tree's pre-draw listeners.
		search.setText("pizza");
		search.getViewTreeObserver().dispatchOnPreDraw();
		// Index 0 of getCompoundDrawables is the left drawable; it is gone while the field holds
		// text.
		assertNull(search.getCompoundDrawables()[0]);
		search.setText("");
		search.getViewTreeObserver().dispatchOnPreDraw();
		assertNotNull(search.getCompoundDrawables()[0]);
	}

	@Test
	public void aBitmapLargerThanTheBoxIsScaledDownToFitIt() {
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// 400×200 into a 100×100 box: the longer side sets the scale, 400 to 100 is a quarter, so
		// the height becomes 200 / 4 = 50.
		Bitmap resized = BitmapUtils.resizeBitmap(wide, 100, 100);
		assertEquals(100, resized.getWidth());
		assertEquals(50, resized.getHeight());
		Bitmap tall = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
		// The same case turned on its side: 200×400 becomes 50×100.
		resized = BitmapUtils.resizeBitmap(tall, 100, 100);
		assertEquals(50, resized.getWidth());
		assertEquals(100, resized.getHeight());
		Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// A 300×300 square in a 100×400 box is limited by the width of 100; the box's extra height
		// is left unused.
		resized = BitmapUtils.resizeBitmap(square, 100, 400);
		assertEquals(100, resized.getWidth());
		assertEquals(100, resized.getHeight());
		Bitmap small = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		// A picture already inside the box comes back as the same object, not as a resized copy.
		assertSame(small, BitmapUtils.resizeBitmap(small, 100, 100));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRoundedThumbnailShowsThePictureInsideItsCornersOnly() {
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Bitmap rounded = GlobalVars.getRoundedCornerBitmap(RuntimeEnvironment.getApplication(), picture, 6, 40, 40,
				false, false, false, true);
		// With a radius of 6 and these four flags, the top-left pixel falls outside the rounded
		// edge and turns transparent, while the centre and the bottom-right pixel (39, 39) stay
		// red.
		assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
		assertEquals(Color.RED, rounded.getPixel(20, 20));
		assertEquals(Color.RED, rounded.getPixel(39, 39));
	}

	@Test
	public void filesAreKeptInTheDataFolderAndImagesComeFromUrls() throws Exception {
		// This static path now holds for every FileCli call that follows, and nothing sets it back
		// afterwards.
		Contants.LINK_DATA_SDCARD = new File(folder.getRoot(), "mcoupon").getPath();
		// An empty folder name stands for the data folder itself, which does not exist yet.
		assertFalse(FileCli.checkFolderDataInSDCard(""));
		assertTrue(FileCli.createFolderInSDCard(""));
		assertTrue(FileCli.checkFolderDataInSDCard(""));
		assertFalse(FileCli.checkFolderDataInSDCard("img"));

		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		String url = Harness.BACKEND.url() + "img/admin.png";
		// The file name is the part of the address after its last slash.
		String name = FileCli.getFileNameImage(url);
		assertEquals("admin.png", name);
		FileCli.SaveImageToSDcard(picture, "img", name);
		FileCli.SaveImageToSDcard(picture, "img", "photo.jpeg");
		assertTrue(FileCli.checkFolderDataInSDCard("img"));
		assertEquals(30, FileCli.LoadImage_FromSDcard("img/admin.png").getWidth());
		assertTrue(FileCli.File_IsAvailable_SDcard("img/photo.jpeg"));
		// A length above zero shows that the JPEG save really wrote bytes.
		assertTrue(new File(Contants.LINK_DATA_SDCARD, "img/photo.jpeg").length() > 0);
		assertFalse(FileCli.File_IsAvailable_SDcard("img/none.png"));
		// A missing file gives null instead of an exception.
		assertNull(FileCli.LoadImage_FromSDcard("img/none.png"));

		assertNotNull(FileCli.LoadImageFormUrl(url));
		// An address that the backend does not serve also gives null.
		assertNull(FileCli.LoadImageFormUrl(Harness.BACKEND.url() + "img/none.png"));
	}

	@Test
	public void theDatabaseIsCheckedCreatedAndGivenTablesOnlyWhenUsed() {
		// Sends the database file into the temporary folder, so the first check finds none there.
		Contants.LINK_DATABASE = new File(folder.getRoot(), Contants.DATABASE_NAME).getPath();
		assertFalse(Database.checkDataBase());
		assertTrue(Database.createDatabase());
		assertTrue(Database.checkDataBase());
		Contants.IS_DATABASE = false;
		// With the flag off, no tables are made and the call returns false.
		assertFalse(Database.createTableDatabase());
		Contants.IS_DATABASE = true;
		try {
			assertTrue(Database.createTableDatabase());
		} finally {
			Contants.IS_DATABASE = false;
		}
	}

	@Test
	public void thePhoneNumberComesFromTheLineNumber() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+84909123456");
		assertEquals("+84909123456", UI.getMyPhoneNumber(screen));
		// The 10-digit form keeps the last ten characters: "+84909123456" becomes "4909123456".
		assertEquals("4909123456", UI.getMy10DigitPhoneNumber(screen));
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		// With no line number, the 10-digit form gives null.
		assertNull(UI.getMy10DigitPhoneNumber(screen));
	}
}
