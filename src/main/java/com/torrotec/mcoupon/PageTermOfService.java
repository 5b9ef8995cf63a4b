package com.torrotec.mcoupon;

import android.app.Activity;

import com.torrotec.mcoupon.event.ContainerListener;

/**
 * Static page with the terms of service, shown as PageAbout shows its page.
 */
public class PageTermOfService extends PageAbout {

	public PageTermOfService(Activity activity, ContainerListener listener) {
		super(activity, listener);
		titleKey = "txt_profile_term_of_service";
		page = "term_of_service_";
	}
}
