/*
 * Stand-in for the Facebook Android SDK 3.x Session, which is Facebook's sign-in service: no
 * session is ever open here.
 */
package com.facebook;

import android.os.Bundle;

public class Session {

	public interface StatusCallback {
	}

	public static Session getActiveSession() {
		return null;
	}

	public static void saveSession(Session session, Bundle bundle) {
	}
}
