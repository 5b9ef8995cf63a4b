/*
 * Stand-in for the Facebook Android SDK 3.x FacebookError.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
