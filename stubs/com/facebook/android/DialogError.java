/*
 * Stand-in for the Facebook Android SDK 3.x DialogError.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
