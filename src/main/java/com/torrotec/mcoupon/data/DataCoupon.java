/*
 * Holds one coupon's fields for the lists and detail screens; strings start empty, numbers at zero
 * and the image list empty. CategoryAdapter treats an empty or "0" discount as no discount.
 */
package com.torrotec.mcoupon.data;

import java.util.ArrayList;
import java.util.List;

public class DataCoupon {
	public int id = 0;
	public int count_comment = 0;
	public int count_favourite = 0;
	public int count_like = 0;
	public String coupon_title = "";
	public String discount = "";
	public String merchant_name = "";
	public String thumb = "";
	public String thumb_1 = "";
	public String thumb_2 = "";
	public String time_start = "";
	public int type_coupon = 0;
	public String merchant_logo = "";
	/**
	 * Starts as an empty list, so callers can add to it without creating one.
	 */
	public List<String> image = new ArrayList<String>();
	public String time_code_created = "";
	public String code = "";
	public int time_countdown_total = 0;
	public int time_countdown = 0;
	public String info = "";
	public boolean isLike = false;
	public boolean isFavourite = false;
	public String banner_code = "";
	public int merchant_id = 0;
	public String merchant_info = "";
	public String code_available = "";
}
