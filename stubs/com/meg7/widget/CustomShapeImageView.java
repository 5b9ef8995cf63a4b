/*
 * Stand-in for the Android-Shape-ImageView library's CustomShapeImageView, which no registry
 * serves: the avatars show as a plain ImageView, without the shape mask.
 */
package com.meg7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomShapeImageView extends ImageView {

	public CustomShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
