/*
 * Callback receiving the MenuPageData entry that was selected.
 */
package com.torrotec.mcoupon.event;

import com.torrotec.mcoupon.menu_page.MenuPageData;

public interface MenuPageListener {
	public void onSelectMenu(MenuPageData data);
}
