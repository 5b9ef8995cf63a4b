/*
 * Holds one help question and answer; isExpand starts false.
 */
package com.torrotec.mcoupon.data;

public class DataHelp {
	public int id = 0;
	public String avatar_admin = "";
	public String avatar_user = "";
	public String question = "";
	public String answer = "";
	public Boolean isExpand = false;
}
