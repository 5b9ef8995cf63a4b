/*
 * Navigation callbacks through which content screens ask their container to hide the menu or show
 * it with a title, and to switch content: back, search text, coupon detail given either a
 * DataCoupon or an int, home, gift history, help post, or a coupon list filtered by a
 * MenuPageData.
 */
package com.torrotec.mcoupon.event;

import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.menu_page.MenuPageData;

public interface ContainerListener {
	public void hideMenu();
	public void showMenu(String title);
	public void openContentBack();
	public void openContentSearch(String search);
	public void openContentCouponDetail(DataCoupon data);
	public void openContentCouponDetail(int data);
	public void openContentHome();
	public void openContentHistoryGift();
	public void openContentHelpPost();
	public void openContentListCouponFilter(MenuPageData data);
}
