/*
 * Reads the "list" of image URLs and the "position" from the intent and shows them in a pager of
 * SlideShowImageAdapter pages. The close button finishes the screen.
 */
package com.torrotec.mcoupon.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrotec.mcoupon.R;

/**
 * The coupon's photos full screen, one page each, opened at the photo that was tapped.
 */
public class FullScreenViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new SlideShowImageAdapter(this, getIntent().getStringArrayListExtra("list")));
		// Set after the adapter so the pager has pages to move to; a missing extra opens page 0.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
