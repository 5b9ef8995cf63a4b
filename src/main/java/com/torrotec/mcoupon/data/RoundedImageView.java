/*
 * On each draw the drawable's bitmap is stretched to the view's size and drawn through
 * GlobalVars.getRoundedCornerBitmap with 6 and four false flags. Drawables that are not bitmaps
 * fall back to the plain ImageView drawing.
 */
package com.torrotec.mcoupon.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Coupon thumbnail drawn with rounded corners.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Before layout the size is 0, and createScaledBitmap rejects a zero width or height.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		// A new scaled bitmap is made on every draw, and the scale type is ignored.
		Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), getWidth(), getHeight(), true);
		canvas.drawBitmap(GlobalVars.getRoundedCornerBitmap(getContext(), bitmap, 6, getWidth(), getHeight(),
				false, false, false, false), 0, 0, null);
	}
}
