/*
 * Reads the device's line-1 number from the telephony service. A variant trims that number by its
 * first two characters.
 */
package com.ralrero.core.helper;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class UI {
	public static String getMyPhoneNumber (Activity activityBase)
	{
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)activityBase.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
		// The SIM serial and device id read next are not used; only this value is returned.
		String mPhoneNumber = mTelephonyMgr.getLine1Number();		
		String pNumber = mTelephonyMgr.getSimSerialNumber();
		String dId = mTelephonyMgr.getDeviceId();
		return mPhoneNumber;	
	}
	
	public static String getMy10DigitPhoneNumber (Activity activityBase)
	{
		String phoneNumber = getMyPhoneNumber(activityBase);
		// Drops the first two characters, so a 12-character number comes back as its last 10. A
		// value of exactly 2 characters becomes empty, and null or 1-character values are returned
		// unchanged.
		if (phoneNumber != null && phoneNumber.length() >= 2) phoneNumber = phoneNumber.substring(2);
		return phoneNumber;
	}
}
