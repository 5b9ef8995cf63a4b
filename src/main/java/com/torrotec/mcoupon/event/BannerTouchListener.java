/*
 * Callback invoked with the BannerData of the banner that was touched.
 */
package com.torrotec.mcoupon.event;

import com.torrotec.mcoupon.banner.BannerData;

public interface BannerTouchListener {
	public void onTouchBanner(BannerData data);
}
