package com.torrotec.mcoupon.menu;

public class MenuRightItem {
	/**
	 * Group => -1: line, -2: end, 0: header, 1-3: items, 4: language switch
	 */
	public int group;
	/**
	 * Action id. Separator, end, header and language rows use 0.
	 */
	public int id;
	public String name;
	public String icon;
	/**
	 * Count shown in parentheses, only when above 0.
	 */
	public int noti;

	/* Constructor */
	public MenuRightItem(int g, int id, String name, int noti, String icon) {
		this.group = g;
		this.id = id;
		this.name = name;
		this.noti = noti;
		this.icon = icon;
	}
}
