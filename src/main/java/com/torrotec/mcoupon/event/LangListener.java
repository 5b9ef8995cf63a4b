/*
 * Callback telling the receiver to reload after the language is changed.
 */
package com.torrotec.mcoupon.event;

public interface LangListener {
	public void onReloadChangeLang();
}
