package com.ralrero.core.ui;

import android.graphics.Bitmap;

public class BitmapUtils {
	/**
	 * Bitmap resize for image view
	 * @param source
	 * @param reqWidth
	 * @param reqHeight
	 * @return the scaled bitmap, or the source if it already fits
	 */
	public static Bitmap resizeBitmap(Bitmap source, int reqWidth, int reqHeight) {
		int intResizeWidth = 0;
		int intResizeHeight = 0;
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		boolean isNeedChange = false;
		if (srcWidth > reqWidth || srcHeight > reqHeight) {
			isNeedChange = true;
			// the side that overflows the box the most sets the scale
			if ((long) srcWidth * reqHeight > (long) srcHeight * reqWidth) {
				intResizeWidth = reqWidth;
				float fRate = (float) intResizeWidth / srcWidth;
				intResizeHeight = (int) (srcHeight * fRate);
			} else {
				intResizeHeight = reqHeight;
				float fRate = (float) intResizeHeight / srcHeight;
				intResizeWidth = (int) (srcWidth * fRate);
			}
		} else {
			intResizeWidth = srcWidth;
			intResizeHeight = srcHeight;
		}
		Bitmap bitmapCopy ;
		if(isNeedChange)
			bitmapCopy = Bitmap.createScaledBitmap(source, intResizeWidth,intResizeHeight, true);	
		else
			bitmapCopy = source;
		return bitmapCopy;
	}
	
}
