/*
 * Each page is a new center-cropped ImageView that is added to the container and filled by
 * GlobalVars.loadImage. The view itself is the page's key, which isViewFromObject checks by
 * identity and destroyItem removes.
 */
package com.torrotec.mcoupon.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrotec.mcoupon.data.GlobalVars;

import java.util.List;

/**
 * One page per image URL. The list is refilled in place, so every page is built again after a
 * change.
 */
public class SlideShowImageAdapter extends PagerAdapter {

	private Context context;
	private List<String> data;

	public SlideShowImageAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view, so identity decides.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(image);
		// The context is cast to Activity, so the constructor must be given an Activity.
		GlobalVars.loadImage((Activity) context, data.get(position), image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
