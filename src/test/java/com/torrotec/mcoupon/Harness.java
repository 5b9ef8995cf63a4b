package com.torrotec.mcoupon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrero.core.data.JSONParser;
import com.torrotec.mcoupon.data.GlobalVars;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;

/**
 * Runs the app against the backend stand-in, started once for all tests; the app reaches it
 * through the mcoupon.host property, set before GlobalVars first loads.
 */
final class Harness {
	static final BackendServer BACKEND = start();
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	private static BackendServer start() {
		try {
			BackendServer backend = new BackendServer(new File("stubs/server"), 0);
			System.setProperty("mcoupon.host", backend.url());
			return backend;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, letting background work reply, until the condition holds. */
	static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	/** Waits until no background task runs and nothing is due on the main looper. */
	static void settle() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		until("background work to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Stops the screen and starts it again, as leaving it for the phone's home screen does. */
	static void restart(Activity screen) {
		Instrumentation lifecycle = new Instrumentation();
		lifecycle.callActivityOnStop(screen);
		lifecycle.callActivityOnStart(screen);
	}

	/** Fails while a progress dialog still shows. */
	static void assertNoProgressShows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	/** The link with the backend's address swapped for a port where nothing listens. */
	static String unreachable(String link) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return link.replace(BACKEND.url(), "http://localhost:" + socket.getLocalPort() + "/");
		}
	}

	/** Builds and shows the activity that the given one started last. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next activity that the given one starts. */
	static Activity awaitNext(final Activity from) throws Exception {
		until("an activity to start", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from);
	}

	/** The alert that shows, not a progress dialog; null while none does. */
	static AlertDialog alert() {
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	/** The message of the alert, once one shows; the alert is then closed. */
	static String awaitAlert() throws Exception {
		until("an alert", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return alert() != null;
			}
		});
		AlertDialog alert = alert();
		String message = String.valueOf(((TextView) alert.findViewById(android.R.id.message)).getText());
		alert.dismiss();
		return message;
	}

	static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The page that the container shows now. */
	static Fragment page(Activity container) {
		FragmentManager manager = ((FragmentActivity) container).getSupportFragmentManager();
		manager.executePendingTransactions();
		return manager.findFragmentByTag("TOGGLABLE_FRAG");
	}

	/** Waits until the container shows a page of the given kind, and returns it. */
	static <T extends Fragment> T awaitPage(final Activity container, final Class<T> kind) throws Exception {
		until(kind.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return kind.isInstance(page(container)) && page(container).getView() != null;
			}
		});
		return kind.cast(page(container));
	}

	/** Waits until the list holds the given number of rows. */
	static void awaitRows(final AdapterView<?> list, final int rows) throws Exception {
		until(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
				return count - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0) == rows;
			}
		});
	}

	/** Taps the row at the position, as a user would. */
	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	static String newEmail() {
		return "user" + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
	}

	/** Posts to the backend as the app does. */
	static JSONObject post(String link, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new JSONParser().postDataObject(link, params);
	}

	/** A new account on the backend. */
	static JSONObject account() throws Exception {
		return post(GlobalVars.LINK_REGISTER, "email", newEmail(), "password", "secret1",
				"full_name", "Test User", "phone", "0909000000", "language", "en").getJSONObject("info");
	}

	/** A new account on the backend, stored as the signed-in user with the English texts. */
	static JSONObject signedIn() throws Exception {
		JSONObject info = account();
		RuntimeEnvironment.getApplication().getSharedPreferences("Mcoupon", 0).edit()
				.putString("user_info", info.toString()).putString("language", "en").commit();
		return info;
	}

	/** Starts the app as its launcher does and returns the screen after the splash. */
	static Activity launch() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(1000);
		return awaitNext(main);
	}
}
