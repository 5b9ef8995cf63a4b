package com.torrotec.mcoupon.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torrotec.mcoupon.event.BannerTouchListener;
import com.torrotec.mcoupon.home.HomeThumbAdapter;

import java.util.List;

/**
 * One page per banner, shown as HomeThumbAdapter shows a thumbnail; a tap on a page goes to the
 * listener with that banner.
 */
public class BannerAdapter extends HomeThumbAdapter {

	private List<BannerData> data;
	private BannerTouchListener listener;

	public BannerAdapter(Context context, List<BannerData> data) {
		super(context, data, 0, 0);
		this.data = data;
	}

	public void addEvent(BannerTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = (View) super.instantiateItem(container, position);
		final BannerData banner = data.get(position);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTouchBanner(banner);
				}
			}
		});
		return page;
	}

	/**
	 * The list is refilled in place, so every page is built again after a change.
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
