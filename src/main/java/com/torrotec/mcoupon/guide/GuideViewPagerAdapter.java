/*
 * Pages through a fixed list of drawable resource ids for a ViewPager, showing one image page per
 * id. Each page is inflated from guide_item on request, added to the pager and returned as its own
 * key, which isViewFromObject matches by identity. destroyItem removes that same view. saveState
 * returns null, so the pager keeps no adapter state.
 */
package com.torrotec.mcoupon.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torrotec.mcoupon.R;

import java.util.ArrayList;
import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {
    /** --- Declarations --- */
    Activity activity;
    /**
     * Replaced by the list passed to the constructor; the page count follows that list's size.
     */
    List<Integer> imageArray = new ArrayList<Integer>();
    private Context mContext;

    public GuideViewPagerAdapter(Context mContext, Activity act, List<Integer> imgArra) {
    	this.imageArray = imgArra;
    	this.activity = act;
    	this.mContext = mContext;
    }
               
    @Override
    public int getCount() 
    {
        return imageArray.size();
    }
 
    public void initZoom(){
    }
    
    @Override
    public Object instantiateItem(View collection, final int position) {
        LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added at index 0 of the pager.
        View view = inflater.inflate(R.layout.guide_item, null);
        ((ViewPager) collection).addView(view,0);
        
        ImageView image=(ImageView)view.findViewById(R.id.image);
        // The list values are used directly as image resource ids.
        image.setImageResource(imageArray.get(position));

        return view;
    }
 
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view==object;
    }
    
    @Override
    public Parcelable saveState() {
        return null;
    }
}
