/*
 * EditText that shows its left compound drawable only while the text is empty and removes it once
 * text is typed.
 */
package com.ralrero.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchEditText extends EditText {
	private boolean mMagnifyingGlassShown = true;
	/**
	 * Field initializers run after the super constructor has applied the XML attributes, so this
	 * captures the left drawable set in the layout.
	 */
	private Drawable mMagnifyingGlass = this.getCompoundDrawables()[0];
	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onPreDraw() {
		boolean bDefaultDraw = true;
		// When emptiness has changed, swap the drawable and return false to cancel this draw pass,
		// so the next pass draws with the new drawables.
		if (mMagnifyingGlassShown != TextUtils.isEmpty(getText())) {
			mMagnifyingGlassShown = TextUtils.isEmpty(getText());
			if (mMagnifyingGlassShown) {
				this.setCompoundDrawables(mMagnifyingGlass, null, null, null);
			} else {
				this.setCompoundDrawables(null, null, null, null);
			}
			bDefaultDraw = false;
		} else {
			bDefaultDraw = super.onPreDraw();
		}
		return bDefaultDraw;
	}
}
