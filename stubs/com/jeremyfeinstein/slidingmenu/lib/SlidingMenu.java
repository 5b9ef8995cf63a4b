/*
 * Stand-in for jfeinstein10's SlidingMenu library, which no registry serves. It takes the
 * activity's content into itself and shows a left or a right menu view over it, leaving the
 * behind offset of the content visible. There is no sliding animation and no drag.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private View menu, secondaryMenu;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/**
	 * Moves the views of the activity's content frame into this layout and puts this layout in
	 * their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		FrameLayout content = new FrameLayout(activity);
		while (frame.getChildCount() > 0) {
			View child = frame.getChildAt(0);
			frame.removeViewAt(0);
			content.addView(child);
		}
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffset(int px) {
		behindOffset = px;
		place(menu, ALIGN_PARENT_LEFT);
		place(secondaryMenu, ALIGN_PARENT_RIGHT);
	}

	public void setMenu(View v) {
		menu = v;
		v.setVisibility(GONE);
		addView(v);
		place(v, ALIGN_PARENT_LEFT);
	}

	public void setSecondaryMenu(View v) {
		secondaryMenu = v;
		v.setVisibility(GONE);
		addView(v);
		place(v, ALIGN_PARENT_RIGHT);
	}

	private void place(View v, int side) {
		if (v == null) {
			return;
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(side);
		params.leftMargin = side == ALIGN_PARENT_RIGHT ? behindOffset : 0;
		params.rightMargin = side == ALIGN_PARENT_LEFT ? behindOffset : 0;
		v.setLayoutParams(params);
	}

	public void showMenu(boolean animate) {
		show(menu);
	}

	public void showSecondaryMenu(boolean animate) {
		show(secondaryMenu);
	}

	public void showContent(boolean animate) {
		show(null);
	}

	private void show(View shown) {
		if (menu != null) {
			menu.setVisibility(menu == shown ? VISIBLE : GONE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(secondaryMenu == shown ? VISIBLE : GONE);
		}
	}
}
