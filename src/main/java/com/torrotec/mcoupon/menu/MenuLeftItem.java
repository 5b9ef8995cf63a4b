/*
 * Holder for one left-menu row built by MenuLeft.
 */
package com.torrotec.mcoupon.menu;

public class MenuLeftItem {
	
	public static final String TAG = MenuLeftItem.class.getSimpleName();
	
	/**
	 * 0 for nearby, 1 for category, 2 for coupon, as MenuLeft assigns them.
	 */
	public int type;
	public boolean isFooter;
	public int id;
	public String name;
	public String icon;
	
	public MenuLeftItem (int type, boolean is_ft, int id, String name, String icon) {
		this.type = type;
		this.isFooter = is_ft;
		this.id = id;
		this.name = name;
		this.icon = icon;
	}
}
