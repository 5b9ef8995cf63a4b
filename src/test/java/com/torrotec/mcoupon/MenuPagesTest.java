package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.Harness.awaitAlert;
import static com.torrotec.mcoupon.Harness.awaitPage;
import static com.torrotec.mcoupon.Harness.awaitRows;
import static com.torrotec.mcoupon.Harness.tap;
import static com.torrotec.mcoupon.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.torrotec.mcoupon.data.GlobalVars;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The right menu's static pages, a question to the help desk, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	/** Opens the right menu's row at the position. */
	private static void openFromMenu(Activity home, int position) {
		Harness.page(home).getView().findViewById(R.id.btn_menu_right).performClick();
		Harness.idleFor(100);
		tap((ListView) home.findViewById(R.id.mainListView), position);
	}

	@Test
	public void aboutAndTermsShowTheirPageInTheUsersLanguage() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class);
		openFromMenu(home, 5);
		Fragment about = awaitPage(home, PageAbout.class);
		assertEquals("About", Harness.text(about.getView(), R.id.title_page));
		assertEquals("file:///android_asset/about_en.html",
				shadowOf((WebView) about.getView().findViewById(R.id.web_view)).getLastLoadedUrl());

		openFromMenu(home, 7);
		Fragment terms = awaitPage(home, PageTermOfService.class);
		assertEquals("Terms of service", Harness.text(terms.getView(), R.id.title_page));
		assertEquals("file:///android_asset/term_of_service_en.html",
				shadowOf((WebView) terms.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void aQuestionToTheHelpDeskIsTakenAndListed() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		awaitPage(home, PageHome.class);
		openFromMenu(home, 4);
		Fragment help = awaitPage(home, PageHelp.class);
		awaitRows((ListView) help.getView().findViewById(R.id.list_view), 2);
		help.getView().findViewById(R.id.btn_ask).performClick();
		Fragment ask = awaitPage(home, PageHelpPost.class);

		ask.getView().findViewById(R.id.btn_send).performClick();
		assertEquals("Please write your question.", awaitAlert());
		((EditText) ask.getView().findViewById(R.id.input_question)).setText("Can I use two codes at once?");
		ask.getView().findViewById(R.id.btn_send).performClick();
		assertEquals("Thank you, we will answer your question soon.", awaitAlert());
		help = awaitPage(home, PageHelp.class);
		ListView list = (ListView) help.getView().findViewById(R.id.list_view);
		awaitRows(list, 3);
		assertEquals("Can I use two codes at once?", Harness.text(list.getAdapter().getView(2, null, list), R.id.txt_question));
	}

	@Test
	public void theRegistrationIdBecomesTheTokenAndAPushShowsItsMessage() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		until("the registration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication());
			}
		});
		assertEquals(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()), GlobalVars.regId);
		assertTrue(GlobalVars.regId.startsWith("local-"));

		Intent push = new Intent().putExtra(GlobalVars.EXTRA_MESSAGE, "{\"title\":\"Mcoupon\",\"message\":\"You got 7 points\",\"point\":7}");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 2);
		assertEquals("You got 7 points", awaitAlert());
		assertEquals(7, GlobalVars.user.getInt("point"));
		assertTrue(home instanceof ContainerMain);
	}
}
