/*
 * Splits clicks by timing: a click less than 300 ms after the previous one goes to onDoubleClick,
 * any other click to onSingleClick. The first click of a pair always fires onSingleClick too.
 */
package com.torrotec.mcoupon.event;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        // Updated on every click, so clicks at 1000, 1200 and 1400 ms give single, double, double.
        lastClickTime = clickTime;
    }

    public abstract void onDoubleClick(View v);
    public abstract void onSingleClick(View v);
}
