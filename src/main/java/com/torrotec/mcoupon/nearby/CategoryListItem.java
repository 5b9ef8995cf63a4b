/*
 * Plain holder for one category: group, id, name, noti and icon, filled in by the constructor and
 * read through public fields.
 */
package com.torrotec.mcoupon.nearby;

public class CategoryListItem {
	public int group;
	public int id;
	public String name;
	public int noti;
	public String icon;

	public CategoryListItem(int group, int id, String name, int noti, String icon) {
		super();
		this.group = group;
		this.id = id;
		this.name = name;
		this.noti = noti;
		this.icon = icon;
	}					
}
