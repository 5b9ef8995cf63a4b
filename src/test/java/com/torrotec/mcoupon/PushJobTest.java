/*
 * Robolectric tests of push messages. These tests feed services and broadcasts by hand:
 * Robolectric only records the services an app starts, so runStartedService takes the last
 * recorded intent and runs GCMIntentService on it. The first test checks that a launch registers
 * the device, that the id reaches the server, and that a later launch reuses the same id. The
 * second sends two pushes through the GCM receiver, checks each alert, and checks that the points
 * from the first push show in the right menu.
 */
package com.torrotec.mcoupon;

import static com.torrotec.mcoupon.Harness.awaitAlert;
import static com.torrotec.mcoupon.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.torrotec.mcoupon.data.GlobalVars;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Push messages: the device's registration, and pushes that GCM delivers. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void settle() throws Exception {
		Harness.settle();
	}

	/** Runs the push service on the intent that was started for it, as Android would. */
	private void runStartedService() throws Exception {
		// Idles first so that the service started by a launch or a broadcast has been recorded.
		Harness.idleFor(10);
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void theDeviceRegistersOnceAndTheServerGetsItsToken() throws Exception {
		JSONObject user = Harness.signedIn();
		Harness.launch();
		runStartedService();
		until("the registration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GCMRegistrar.isRegisteredOnServer(app);
			}
		});
		String registrationId = GCMRegistrar.getRegistrationId(app);
		assertEquals(registrationId, GlobalVars.regId);
		assertTrue(registrationId.startsWith("local-"));

		// Registered with GCM but not known to the server: the app registers the same id again.
		GCMRegistrar.setRegisteredOnServer(app, false);
		Harness.launch();
		// No service is started, so this launch sent the stored id to the server again instead of
		// registering anew.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(registrationId, GlobalVars.regId);
		// The backend keeps the token under the user's email, so the server really received this
		// id.
		assertEquals(registrationId, Harness.BACKEND.deviceToken(user.getString("email")));
	}

	/** Sends the push as GCM does, to the app's GCM receiver. */
	private void push(String payload) throws Exception {
		// The action and the package category are those that GCM deliveries carry, so the app's
		// GCM receiver picks the broadcast up.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra(GlobalVars.EXTRA_MESSAGE, payload));
		runStartedService();
	}

	@Test
	public void aPushShowsItsMessageAndItsPointsReachTheMenu() throws Exception {
		Harness.signedIn();
		Activity home = Harness.launch();
		// Drops the registration service started by the launch, so that each push's
		// runStartedService runs the push and not the registration.
		shadowOf(app).clearStartedServices();

		push("{\"title\":\"Mcoupon\",\"message\":\"You got 7 points\",\"point\":7}");
		assertEquals("You got 7 points", awaitAlert());
		push("{\"title\":\"Mcoupon\",\"message\":\"New coupons today\"}");
		assertEquals("New coupons today", awaitAlert());

		Harness.page(home).getView().findViewById(R.id.btn_menu_right).performClick();
		Harness.idleFor(100);
		ListView menu = (ListView) home.findViewById(R.id.mainListView);
		// Still 7 after the second push, which carries no point, so a push without points leaves
		// the count as it was.
		assertEquals("7", Harness.text(menu.getChildAt(0), R.id.txt_point));
	}
}
