/*
 * Holds one gift option with its point cost and whether it can be taken.
 */
package com.torrotec.mcoupon.data;

public class DataGetGift {
	public int id = 0;
	public String txt = "";
	public int point = 0;
	public Boolean can_get = false;
}
