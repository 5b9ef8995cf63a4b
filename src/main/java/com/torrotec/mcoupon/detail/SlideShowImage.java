/*
 * Compound view holding an auto-scrolling image pager, with a circle page indicator placed over
 * its lower edge. The pager's adapter shares the data list, so initData replaces that list's
 * contents in place and notifies the adapter. The owner starts and stops scrolling through the two
 * wrapper methods.
 */
package com.torrotec.mcoupon.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torrotec.lib.autoscrollviewpager.AutoScrollViewPager;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BannerTouchListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SlideShowImage extends RelativeLayout {
	private BannerTouchListener			listener;
	private List<String> 				data;
	private AutoScrollViewPager 		viewPager;
	private SlideShowImageAdapter 		adapter;
	private CirclePageIndicator 		titleIndicator;
	public SlideShowImage(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.slide_show_image, this, true);
		

		// The same list object is given to the adapter and later refilled by initData, so it must
		// not be reassigned.
		data 			= new ArrayList<String>();
		viewPager    	= (AutoScrollViewPager) findViewById(R.id.view_pager);
		adapter			= new SlideShowImageAdapter(context, data);
		viewPager.setAdapter(adapter);

		titleIndicator 	= (CirclePageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(viewPager);
		// Pages advance every 5000 ms once auto scroll has been started.
		viewPager.setInterval(5000);
		viewPager.setCurrentItem(0);
		
        // Keeps a 2:1 banner across the full screen width: a 1080 px wide screen gives scale
        // 1.6875 and height 540. The float divisor keeps the scale from being cut to an integer.
        // GlobalVars.screenWidth must be set before this view is built.
        float scale = GlobalVars.screenWidth / 640f;
        int height 	= (int)(320f * scale);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = height;
        params.width  = GlobalVars.screenWidth;
        
        RelativeLayout.LayoutParams paramsIndicator = (RelativeLayout.LayoutParams) titleIndicator.getLayoutParams();
        // Places the indicator 20 px above the pager's bottom edge, which is 520 px down in the
        // example above.
        paramsIndicator.topMargin = height-20;
        titleIndicator.setLayoutParams(paramsIndicator);
	}
	
	public void stopAutoScroll(){
		viewPager.stopAutoScroll();
	}
	public void startAutoScroll(){
		viewPager.startAutoScroll();
	}

	/**
	 * list must be non-null. Clearing first means a repeated call replaces the images rather than
	 * appending to them.
	 */
	public void initData(List<String> list){
		data.clear();
		data.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
