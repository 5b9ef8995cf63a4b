/*
 * Supplies one full-size, center-cropped ImageView page for each BannerData in the list and loads
 * each image URL through GlobalVars.loadImage. Pages are added to the container at index 0 and
 * serve as their own keys, so isViewFromObject compares by identity and destroyItem removes the
 * same view. The list is held by reference, so callers add entries and then call
 * notifyDataSetChanged.
 */
package com.torrotec.mcoupon.home;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrero.core.RalreroLog;
import com.torrotec.mcoupon.banner.BannerData;
import com.torrotec.mcoupon.data.GlobalVars;

import java.util.List;

public class HomeThumbAdapter extends PagerAdapter{
	private List<BannerData> data = null;
    private Context context;
    
    /**
     * w and h are accepted but not stored.
     */
    public HomeThumbAdapter(Context context, List<BannerData>  objects, int w, int h) {
		super();
		this.context = context;
		data = objects;
	}
    
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BannerData item = data.get(position);
		String image_url = item.image;
		
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(vp);
		container.addView(imageView, 0);
		
		// The context is cast to Activity, so this adapter must be built with an Activity context
		// or the cast throws.
		GlobalVars.loadImage((Activity) context, image_url, imageView);

        return imageView;	
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		RalreroLog.Trace("destroyItem:"+container.getChildCount()+" "+String.valueOf(position));
		container.removeView((ImageView) object);
	}

}
