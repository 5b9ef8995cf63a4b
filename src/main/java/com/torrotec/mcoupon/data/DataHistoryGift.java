/*
 * Holds one entry of gift history; got starts false.
 */
package com.torrotec.mcoupon.data;

public class DataHistoryGift {
	public int id = 0;
	public String txt = "";
	public String time = "";
	public Boolean got = false;
}
