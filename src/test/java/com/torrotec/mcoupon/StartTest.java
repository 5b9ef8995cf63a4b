/*
 * Checks that a launch with nothing stored opens the language screen with its two language
 * buttons, before any other page.
 */
package com.torrotec.mcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallOpensTheLanguageScreen() throws Exception {
		Activity screen = Harness.launch();

		assertEquals(SelectLanguageActivity.class, screen.getClass());
		assertNotNull(screen.findViewById(R.id.btnEn));
		assertNotNull(screen.findViewById(R.id.btnVn));
	}
}
