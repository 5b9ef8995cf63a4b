/*
 * A RelativeLayout that inflates banner_coupon and holds an auto-scrolling view pager with a
 * circle page indicator. The pager's adapter shares the data list with this view, so entries added
 * here appear after notifyDataSetChanged. initData clears the list and starts BanerProgressData,
 * and onPostExecute adds one BannerData for each element of the reply's "data" array. Taps
 * reported by the adapter come in through onTouchBanner and are passed on to the listener set with
 * addEvent.
 */
package com.torrotec.mcoupon.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torrotec.lib.autoscrollviewpager.AutoScrollViewPager;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BanerProgressDataEvent;
import com.torrotec.mcoupon.event.BannerTouchListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerCoupon extends RelativeLayout implements BanerProgressDataEvent, BannerTouchListener {

	private List<BannerData> data;
	private BannerAdapter adapter;
	private AutoScrollViewPager viewPager;
	private CirclePageIndicator titleIndicator;
	
	private BanerProgressData mService;
	private BannerTouchListener listener;
	
	public BannerCoupon(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.banner_coupon, this, true);
		
		data = new ArrayList<BannerData>();
		viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		adapter = new BannerAdapter(context, data);
		adapter.addEvent(this);
		viewPager.setAdapter(adapter);
		
		titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(viewPager);

		viewPager.setInterval(5000);
		viewPager.setCurrentItem(0);
		
		
		// Resize banner quảng cáo hình ảnh
		float scale = GlobalVars.screenWidth / 640f;
		// The height keeps the 640 by 258 proportions at the full screen width. For example, a
		// screenWidth of 1080 gives a scale of 1.6875 and a height of 435.
		int height = (int) (258f * scale);
		
				
		LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
		params.height = height;
		params.width = GlobalVars.screenWidth;
		
		LayoutParams paramsIndicator = (LayoutParams) titleIndicator.getLayoutParams();
		// The indicator sits 20 pixels above the pager's bottom edge; a height of 435 gives a top
		// margin of 415.
		paramsIndicator.topMargin = height - 20;
		titleIndicator.setLayoutParams(paramsIndicator);
	}

	
	public void addEvent(BannerTouchListener listener) {
		this.listener = listener;
	}
	
	public void stopAutoScroll() {
		viewPager.stopAutoScroll();
	}

	public void startAutoScroll() {
		viewPager.startAutoScroll();
	}

	public void initData() {
		// Clearing and notifying before the request makes old banners vanish at once. The second
		// notify after execute runs before any result arrives.
		data.clear();
		adapter.notifyDataSetChanged();
	
		mService = new BanerProgressData();
		mService.addEvent(this);
		mService.execute("");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPostExecute(JSONObject dt) {
		try {
			if (dt != null) {
				// Each image URL is the shared "link" prefix with the item's "image" value
				// appended.
				String linkThumbBanner = dt.getString("link");
				JSONArray banner = dt.getJSONArray("data");
				for (int i = 0; i < banner.length(); i++) {
					JSONObject b = banner.getJSONObject(i);
					data.add(new BannerData(
						b.getInt("id"),
						linkThumbBanner + b.getString("image"), 
						b.getString("type"), 
						b.getString("link")
					));
				}

				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTouchBanner(BannerData banner) {
		// With no listener set, banner taps are ignored.
		if (listener != null) {
			listener.onTouchBanner(banner);
		}
		
	}
}
