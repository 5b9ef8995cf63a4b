/*
 * Holds one home row, a category title and the coupons shown under it, which HomeRow.initData
 * reads.
 */
package com.torrotec.mcoupon.home;

import com.torrotec.mcoupon.data.DataCoupon;

import java.util.List;

public class HomeRowData {
	public String category;
	public List<DataCoupon> listCoupon;

	public HomeRowData(String category, List<DataCoupon> listCoupon) {
		this.category = category;
		this.listCoupon = listCoupon;
	}

}
