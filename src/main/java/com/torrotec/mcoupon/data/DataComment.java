/*
 * Holds one comment's fields; the strings start empty.
 */
package com.torrotec.mcoupon.data;

public class DataComment {
	public int id = 0;
	public String time = "";
	public String avatar = "";
	public String user = "";
	public String comments = "";
	public String admin = "";
	public String answer = "";
}
