/*
 * Callback that receives one search string from a search box.
 */
package com.torrotec.mcoupon.event;

public interface BoxSearchListener {
	public void onSearch(String string);
}
