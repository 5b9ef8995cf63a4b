/*
 * Robolectric tests that drive the account screens through Harness and check what they show.
 * store() reads the "Mcoupon" preferences, where the tests find the saved "language" and
 * "user_info". A test sets up that state, launches a screen, clicks, and reads either the alert
 * text through awaitAlert or the next activity through next or awaitNext. Tests needing an
 * existing account call Harness.signedIn and then remove "user_info", so the launch lands on the
 * log-in screen instead of home.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.Harness.awaitAlert;
import static com.torrotec.mcoupon.Harness.awaitNext;
import static com.torrotec.mcoupon.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.menu.MenuRightItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First start, language, register, log in, Facebook, forgotten password, auto log-in, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs after every test so one test's leftover work does not reach the next.
	 */
	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	private static SharedPreferences store() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Mcoupon", 0);
	}

	/**
	 * With a saved language the launch skips the language screen and opens log-in in English, the
	 * language the expected texts below are in.
	 */
	private static Activity loginScreen() throws Exception {
		store().edit().putString("language", "en").commit();
		return Harness.launch();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * Use only for clicks that end in an alert, since the alert's text is what is returned.
	 */
	private static String click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return awaitAlert();
	}

	@Test
	public void aPickedLanguageIsSavedAndLoginOpensInIt() throws Exception {
		// Each case pairs a language code with the log-in title expected in that language.
		String[][] cases = { { "en", "Log in" }, { "vn", "Đăng nhập" } };
		for (String[] pick : cases) {
			Activity languages = Harness.launch();
			languages.findViewById(pick[0].equals("en") ? R.id.btnEn : R.id.btnVn).performClick();
			Activity login = Harness.next(languages);

			assertEquals(LoginActivity.class, login.getClass());
			assertEquals(pick[0], store().getString("language", null));
			assertEquals(pick[1], text(login, R.id.title_page));
			// Cleared so the next case's launch shows the language screen again.
			store().edit().clear().commit();
		}
	}

	@Test
	public void registerChecksEachFieldThenCreatesTheAccount() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btn_sign_up).performClick();
		Activity register = Harness.next(login);

		// Each click fills one more field than the last, so each alert is the next check in order:
		// empty email, invalid email, empty password, mismatch, length, name, phone, terms.
		assertEquals("Please enter your email", click(register, R.id.btn_sign_up));
		type(register, R.id.input_email, "not an email");
		assertEquals("Please enter a valid email", click(register, R.id.btn_sign_up));
		String email = Harness.newEmail();
		type(register, R.id.input_email, email);
		assertEquals("Please enter your password", click(register, R.id.btn_sign_up));
		type(register, R.id.input_password, "abc");
		type(register, R.id.input_re_password, "abd");
		assertEquals("The passwords do not match", click(register, R.id.btn_sign_up));
		type(register, R.id.input_re_password, "abc");
		// Both boxes now hold "abc", which matches but has only 3 characters.
		assertEquals("The password needs at least 6 characters", click(register, R.id.btn_sign_up));
		type(register, R.id.input_password, "secret1");
		type(register, R.id.input_re_password, "secret1");
		assertEquals("Please enter your full name", click(register, R.id.btn_sign_up));
		type(register, R.id.input_fullname, "Nguyen Van An");
		assertEquals("Please enter your phone number", click(register, R.id.btn_sign_up));
		type(register, R.id.input_phone, "0909123456");
		assertEquals("I agree to the terms of service", click(register, R.id.btn_sign_up));
		((CheckBox) register.findViewById(R.id.check_register)).setChecked(true);
		register.findViewById(R.id.btn_sign_up).performClick();

		assertEquals(ContainerMain.class, awaitNext(register).getClass());
		// The stored user is the account just created.
		assertEquals(email, new JSONObject(store().getString("user_info", null)).getString("email"));
	}

	@Test
	public void registeringATakenEmailShowsTheServersMessage() throws Exception {
		JSONObject taken = Harness.signedIn();
		// Removing the stored user makes the launch open log-in instead of home.
		store().edit().remove("user_info").commit();
		Activity login = loginScreen();
		login.findViewById(R.id.btn_sign_up).performClick();
		Activity register = Harness.next(login);
		type(register, R.id.input_email, taken.getString("email"));
		type(register, R.id.input_password, "secret1");
		type(register, R.id.input_re_password, "secret1");
		type(register, R.id.input_fullname, "Someone Else");
		type(register, R.id.input_phone, "0909000001");
		((CheckBox) register.findViewById(R.id.check_register)).setChecked(true);

		assertEquals("This email is already registered.", click(register, R.id.btn_sign_up));
	}

	@Test
	public void loginWithTheRightPasswordOpensHomeAndAWrongOneShowsTheMessage() throws Exception {
		String email = Harness.signedIn().getString("email");
		store().edit().remove("user_info").commit();
		Activity login = loginScreen();

		assertEquals("Please enter your email", click(login, R.id.btn_login));
		type(login, R.id.input_email, email);
		type(login, R.id.input_password, "wrong-password");
		assertEquals("Wrong email or password.", click(login, R.id.btn_login));
		// The test relies on signedIn accounts having this password.
		type(login, R.id.input_password, "secret1");
		login.findViewById(R.id.btn_login).performClick();

		assertEquals(ContainerMain.class, awaitNext(login).getClass());
		// GlobalVars.user is filled by loadUserInfo on a successful log-in.
		assertEquals(email, GlobalVars.user.getString("email"));
	}

	@Test
	public void facebookLoginOpensHomeWithTheFacebookAccount() throws Exception {
		Activity login = loginScreen();
		// Nothing is typed; the email and name asserted are those of the Facebook profile this
		// test setup returns.
		login.findViewById(R.id.btn_login_fb).performClick();

		assertEquals(ContainerMain.class, awaitNext(login).getClass());
		assertEquals("facebook.user@example.com", GlobalVars.user.getString("email"));
		assertEquals("Facebook User", GlobalVars.user.getString("full_name"));
	}

	@Test
	public void forgottenPasswordShowsTheServersMessage() throws Exception {
		String email = Harness.signedIn().getString("email");
		store().edit().remove("user_info").commit();
		Activity login = loginScreen();

		type(login, R.id.input_email, email);
		// The server's message names the email the new password went to.
		assertEquals("A new password has been sent to " + email + ".", click(login, R.id.btn_forget));
		type(login, R.id.input_email, "nobody@example.com");
		assertEquals("No account uses this email.", click(login, R.id.btn_forget));
		assertEquals(LoginActivity.class, login.getClass());
	}

	@Test
	public void aStoredUserIsCheckedAndOpensHomeWithTheFreshUser() throws Exception {
		JSONObject user = Harness.signedIn();
		// Liking coupon 13 on the server changes the user's points behind the stored copy.
		Harness.post(GlobalVars.LINK_GET_LIKE_COUPON, "email", user.getString("email"), "key", user.getString("key"),
				"id", "13", "like", "true");

		assertEquals(ContainerMain.class, Harness.launch().getClass());
		// A point value of 1 shows the launch replaced the stored user with the server's fresh
		// one.
		assertEquals(1, new JSONObject(store().getString("user_info", null)).getInt("point"));
	}

	@Test
	public void aKeyTheServerNoLongerKnowsShowsItsMessage() throws Exception {
		JSONObject user = Harness.signedIn();
		// The stored key is replaced so the server rejects the automatic log-in.
		store().edit().putString("user_info", user.put("key", "stale").toString()).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Gives the start-up check time to reach the server and show its alert.
		Harness.idleFor(1000);

		assertEquals("Your session has ended, please log in again.", awaitAlert());
	}

	@Test
	public void signOutClearsTheUserAndStartsOverAtTheLanguageScreen() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		home.findViewById(R.id.btn_menu_right).performClick();
		Harness.idleFor(100);
		ListView menu = (ListView) home.findViewById(R.id.mainListView);
		// Sign-out is the second-to-last row; the id check below guards that position.
		int signOut = menu.getCount() - 2;
		assertEquals(10, ((MenuRightItem) menu.getItemAtPosition(signOut)).id);
		menu.performItemClick(null, signOut, 0);

		// Sign-out clears both the user and the language, so the next start asks for a language
		// again.
		assertNull(store().getString("user_info", null));
		assertNull(store().getString("language", null));
		Activity main = Harness.next(home);
		// Gives the started screen time to move on to the language screen.
		Harness.idleFor(1000);
		assertEquals(SelectLanguageActivity.class, Harness.next(main).getClass());
	}
}
