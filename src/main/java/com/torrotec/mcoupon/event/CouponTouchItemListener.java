/*
 * Callback invoked with the DataCoupon of the coupon item that was touched.
 */
package com.torrotec.mcoupon.event;

import com.torrotec.mcoupon.data.DataCoupon;

public interface CouponTouchItemListener {
	public void onTouchCoupon(DataCoupon dataCoupon);
}
