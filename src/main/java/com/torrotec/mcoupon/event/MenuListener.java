/*
 * Callback through which a menu hands over the selected left or right item so its content is
 * shown.
 */
package com.torrotec.mcoupon.event;

import com.torrotec.mcoupon.menu.MenuLeftItem;
import com.torrotec.mcoupon.menu.MenuRightItem;

public interface MenuListener {

	public void showContentWithMenuLeft(MenuLeftItem data);
	
	public void showContentWithMenuRight(MenuRightItem data);
}
