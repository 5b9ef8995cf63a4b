/*
 * Loading indicator that inflates the loading layout into itself, takes the image's drawable as a
 * frame animation and starts hidden. start shows the view, then posts the animation start to the
 * image's message queue. stop halts the animation and hides the view again. The image's drawable
 * must be an AnimationDrawable, or the cast in the constructor throws.
 */
package com.ralrero.core.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landatra.android.R;

public class Loading extends LinearLayout {
	ImageView image ;
	AnimationDrawable lightsAnimation ;	
	public Loading(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.loading, this, true);
		
		image= (ImageView) findViewById(R.id.imageView1);
		lightsAnimation = (AnimationDrawable) image.getDrawable();
		this.setVisibility(View.GONE);
	}
	
	
	public void stop() {
		lightsAnimation.stop();
		this.setVisibility(View.GONE);
	}

	public void start() {
		this.setVisibility(View.VISIBLE);
		image.post(new Runnable() {
			public void run() {
				lightsAnimation.start();
			}
		});
	}
		
}
