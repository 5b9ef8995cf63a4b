/*
 * Robolectric tests that sign in, open the profile page from the home menu, fill its fields and
 * press save, then read the alert that the Harness waits for. They check the order in which the
 * page validates fields, that a good save rewrites the user kept in the "Mcoupon" preferences,
 * that a new password needs the current one and then works for a login, and that a save that
 * cannot reach the server leaves the stored user as it was. The last test uploads an avatar from
 * the gallery and from the camera and checks the shown image. Every test calls Harness.signedIn
 * before openProfile, and Harness.settle runs after each test.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.Harness.awaitAlert;
import static com.torrotec.mcoupon.Harness.awaitPage;
import static com.torrotec.mcoupon.Harness.text;
import static com.torrotec.mcoupon.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.mcoupon.data.GlobalVars;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The profile page: the user's data, saving edits, the password and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	/**
	 * The launched activity: the avatar tests ask its shadow for the started activities and hand
	 * it their results.
	 */
	private Activity home;
	private View page;

	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	/**
	 * Waits for the home page, opens the menu's entry 1, then waits for the profile page and keeps
	 * its view in page for type, save and choose.
	 */
	private void openProfile() throws Exception {
		home = Harness.launch();
		awaitPage(home, PageHome.class);
		MenuPagesTest.openFromMenu(home, 1);
		page = awaitPage(home, PageProfile.class).getView();
	}

	private void type(int field, String value) {
		((EditText) page.findViewById(field)).setText(value);
	}

	/**
	 * Without these three fields the validation stops before any request is sent. The birthday is
	 * written straight into the view, in the day/month/two-digit-year form that the date picker
	 * produces.
	 */
	private void fillTheFieldsANewUserLacks() {
		type(R.id.txt_job, "Designer");
		((TextView) page.findViewById(R.id.txt_brithday)).setText("05/03/90");
		type(R.id.txt_address, "12 Le Loi, District 1");
	}

	/** Saves and returns the message that shows. */
	private String save() throws Exception {
		page.findViewById(R.id.btn_update).performClick();
		return awaitAlert();
	}

	/**
	 * Each step fixes the field the last message named, so the next save shows the next check:
	 * name, phone, job, birthday, address, then the new password's length and its match.
	 */
	@Test
	public void theProfileChecksEachFieldBeforeSaving() throws Exception {
		Harness.signedIn();
		openProfile();
		assertEquals("Test User", text(page, R.id.txt_full_name));
		assertEquals("0909000000", text(page, R.id.txt_phone));
		assertFalse(page.findViewById(R.id.txt_email).isEnabled());

		type(R.id.txt_full_name, "");
		assertEquals("Please enter your full name", save());
		type(R.id.txt_full_name, "Lan Nguyen");
		type(R.id.txt_phone, "");
		assertEquals("Please enter your phone number", save());
		type(R.id.txt_phone, "0909111222");
		assertEquals("Please enter your job title", save());
		type(R.id.txt_job, "Designer");
		assertEquals("Please enter your date of birth", save());
		page.findViewById(R.id.txt_brithday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March; the page shows 5 March 1990 as
		// "05/03/90".
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click on the dialog's button reach the page before its text is read.
		Harness.idleFor(10);
		assertEquals("05/03/90", text(page, R.id.txt_brithday));
		assertEquals("Please enter your address", save());
		type(R.id.txt_address, "12 Le Loi, District 1");

		// All required fields are filled by now. Five characters fail the length check, and six
		// pass on to the match check.
		type(R.id.txt_new_password, "abc12");
		assertEquals("The password needs at least 6 characters", save());
		type(R.id.txt_new_password, "abc123");
		type(R.id.txt_re_new_password, "abc124");
		assertEquals("The passwords do not match", save());
	}

	@Test
	public void aUserWithoutABirthdayIsAskedForOne() throws Exception {
		Harness.signedIn();
		openProfile();
		// Settles first so that no work still pending can restore dob after it is removed.
		Harness.settle();
		// The page comes back to a stored user that holds no birthday.
		GlobalVars.user.remove("dob");
		Harness.restart(home);
		// Name and phone come from the stored user, so after the job is filled, the birthday is
		// the first check that fails.
		type(R.id.txt_job, "Designer");
		assertEquals("Please enter your date of birth", save());
	}

	@Test
	public void savedEditsAreStoredAnewAndTheNewPasswordNeedsTheCurrentOne() throws Exception {
		JSONObject user = Harness.signedIn();
		openProfile();
		type(R.id.txt_full_name, "Lan Nguyen");
		fillTheFieldsANewUserLacks();
		assertEquals("Your profile has been saved.", save());
		// The default "{}" means a missing entry fails at getString on a key rather than with a
		// null.
		JSONObject stored = new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("Mcoupon", 0).getString("user_info", "{}"));
		assertEquals("Lan Nguyen", stored.getString("full_name"));
		assertEquals("Designer", stored.getString("job_title"));
		assertEquals("05/03/90", stored.getString("dob"));
		assertEquals("12 Le Loi, District 1", stored.getString("address"));

		type(R.id.txt_current_password, "wrong1");
		type(R.id.txt_new_password, "secret2");
		type(R.id.txt_re_new_password, "secret2");
		assertEquals("Your current password is wrong.", save());
		// secret1 is the password of the account that Harness.signedIn creates, since only this
		// value lets the save through.
		type(R.id.txt_current_password, "secret1");
		assertEquals("Your profile has been saved.", save());
		// A fresh login with secret2 shows that the server now holds the new password, and not
		// just the page.
		assertTrue(Harness.post(GlobalVars.LINK_LOGIN, "type", "web", "email", user.getString("email"),
				"password", "secret2", "language", "en").getBoolean("status"));
	}

	@Test
	public void aSaveThatCannotReachTheServerSaysSoAndKeepsTheStoredUser() throws Exception {
		Harness.signedIn();
		openProfile();
		fillTheFieldsANewUserLacks();
		// This is a snapshot of the stored user before the failing save, compared again at the
		// end.
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("Mcoupon", 0).getString("user_info", null);
		String link = GlobalVars.LINK_UPDATE_PROFILE;
		GlobalVars.LINK_UPDATE_PROFILE = Harness.unreachable(link);
		try {
			assertEquals("Cannot connect to the server", save());
		} finally {
			// GlobalVars is static and shared by all tests, so the real link is put back even when
			// the assertion fails.
			GlobalVars.LINK_UPDATE_PROFILE = link;
		}
		assertEquals(stored, RuntimeEnvironment.getApplication().getSharedPreferences("Mcoupon", 0).getString("user_info", null));
	}

	/** Picks the avatar's source in the choice dialog and returns what the page asked Android for. */
	private Intent choose(int button) {
		page.findViewById(R.id.btn_change_avatar).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Harness.idleFor(10);
		// Robolectric does not start the picker or the camera. The page's request is taken from
		// the shadow and answered by hand with receiveResult.
		return shadowOf(home).getNextStartedActivityForResult().intent;
	}

	/**
	 * Returns the avatar's bytes as the server serves them at the moment of the call.
	 */
	private byte[] served(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			return in.readAllBytes();
		}
	}

	private void awaitUploadAndShown(final String avatar, final byte[] before) throws Exception {
		until("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// A change in the served bytes means the upload has reached the server.
				return !Arrays.equals(before, served(avatar));
			}
		});
		Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.avatar)).getDrawable()).getBitmap();
		// Both the gallery file and the 120 by 90 camera bitmap must end up shown 100 pixels wide.
		assertEquals(100, shown.getWidth());
	}

	/**
	 * Native graphics decodes and scales real pixels, so the shown bitmap has a true width.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewAvatarFromTheGalleryOrTheCameraIsUploadedAndShown() throws Exception {
		String avatar = Harness.signedIn().getString("avatar");
		openProfile();
		byte[] first = served(avatar);

		Intent pick = choose(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A photo in the device's gallery.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The page resolves the chosen Uri to its DATA path, so a real file has to be copied to
		// that path.
		Uri chosen = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor entry = home.getContentResolver().query(chosen, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		entry.moveToFirst();
		File photo = new File(entry.getString(0));
		entry.close();
		photo.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/server/img/coupon_1.png"), photo.toPath());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		awaitUploadAndShown(avatar, first);
		// The second snapshot makes the camera upload prove itself against the gallery upload, not
		// against the first avatar.
		byte[] second = served(avatar);
		// A gallery entry whose file cannot be read.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "gone.png");
		Uri gone = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		shadowOf(home).receiveResult(choose(DialogInterface.BUTTON_POSITIVE), Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals("Unable to get Image", ShadowToast.getTextOfLatestToast());

		Intent capture = choose(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap taken = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		// Fills the bitmap with a solid colour so its upload differs from the gallery image.
		taken.eraseColor(0xff2e7d32);
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", taken));
		awaitUploadAndShown(avatar, second);
	}
}
