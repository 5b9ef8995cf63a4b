/*
 * Holds one message; isExpand starts false, collapsed.
 */
package com.torrotec.mcoupon.data;

public class DataMessages {
	public int id = 0;
	public String avatar = "";
	public String time = "";
	public String message = "";
	public Boolean isExpand = false;
}
