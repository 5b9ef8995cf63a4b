/*
 * A plain menu entry: a slug for lookup, a label, a drawable name or empty string, and flags for
 * the underline and the hidden divider.
 */
package com.torrotec.mcoupon.menu_page;

public class MenuPageData {
	public String slug;
	public String name;
	public String icon;
	public boolean selected;
	public boolean theEnd;
	public MenuPageData(String slug,String name,String icon,boolean selected,boolean theEnd){
		this.slug = slug;
		this.name = name;
		this.icon = icon;
		this.selected = selected;
		this.theEnd = theEnd;
	}
}
