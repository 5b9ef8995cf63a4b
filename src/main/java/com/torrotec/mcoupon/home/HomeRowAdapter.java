/*
 * Fills each item of a coupon row with a discount badge, an image pager, the title, the start time
 * and two counts, and reports taps on the whole item to a CouponTouchItemListener. The data list
 * is the one the caller passed in, so the caller's changes appear after notifyDataSetChanged. Each
 * getView call builds a new HomeThumbAdapter over up to three thumbnail URLs and starts auto
 * scrolling only when there are two or more.
 */
package com.torrotec.mcoupon.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrero.core.RalreroLog;
import com.torrotec.lib.autoscrollviewpager.AutoScrollViewPager;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.banner.BannerData;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.CouponTouchItemListener;

import java.util.ArrayList;
import java.util.List;

public class HomeRowAdapter extends  ArrayAdapter<DataCoupon>{
	private List<DataCoupon> data = null;
    private Context context;
    private int mResource;
    /**
     * These hold the pager and thumbnail state from the latest getView call only; each bind
     * overwrites them.
     */
    private AutoScrollViewPager thumb;
    private HomeThumbAdapter adapter;
    private List<BannerData> dataThumb;
    private CouponTouchItemListener listener;
    
    LayoutInflater mInflater;

    public HomeRowAdapter(Context context, int resourceId, List<DataCoupon> objects, CouponTouchItemListener listener) {
        super(context, resourceId, objects);
        this.context = context;
        data = objects;
        mResource = resourceId;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
     }

    @Override
    public boolean hasStableIds() {
            return true;
    }

    @Override
    public long getItemId(int position) {
            // Ids come from the item's hashCode, so they stay stable only as long as that hashCode
            // stays the same for the same item.
            return getItem(position).hashCode();
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
            // Always inflates home_row_item, whatever resource id was passed to the constructor.
            convertView = mInflater.inflate(R.layout.home_row_item, parent, false);
    }

    thumb = (AutoScrollViewPager)convertView.findViewById(R.id.thumb);
    RalreroLog.Trace("position"+position);

    LinearLayout linner_discount = (LinearLayout)convertView.findViewById(R.id.linner_discount);
    TextView txt_discount = (TextView)convertView.findViewById(R.id.txt_discount);
    TextView title_coupon = (TextView)convertView.findViewById(R.id.title_coupon);
    TextView start_time = (TextView)convertView.findViewById(R.id.start_time);
    TextView count_favourite = (TextView)convertView.findViewById(R.id.count_favourite);
    TextView count_comment = (TextView)convertView.findViewById(R.id.count_comment);

    final DataCoupon item = data.get(position);

    // An empty or "0" discount hides the badge; for example, "20" shows the badge with the text
    // 20.
    if(item.discount.equals("") || item.discount.equals("0")){
         linner_discount.setVisibility(View.GONE);
    }
    else{
         linner_discount.setVisibility(View.VISIBLE);
         txt_discount.setText(item.discount);
    }


    dataThumb = new ArrayList<BannerData>();

        // The width and height arguments are 0; HomeThumbAdapter's constructor does not keep them.
        adapter = new HomeThumbAdapter(context, dataThumb, 0, 0);

        thumb.setAdapter(adapter);
        thumb.setInterval(3000);
        thumb.setCurrentItem(0);
        thumb.swipeable = false;


    // Only non-empty thumbnail URLs become pages, and each keeps its slot number as the first
    // BannerData argument. For example, with thumb and thumb_2 set there are two pages, numbered 0
    // and 2.
    if(!item.thumb.equals("")) dataThumb.add(new BannerData(0,item.thumb,"",""));
    if(!item.thumb_1.equals("")) dataThumb.add(new BannerData(1,item.thumb_1,"",""));
    if(!item.thumb_2.equals("")) dataThumb.add(new BannerData(2,item.thumb_2,"",""));

    // The adapter was attached before the list was filled, so this notification makes the pager
    // pick up the added pages.
    adapter.notifyDataSetChanged();
        // A single image has nothing to rotate, so auto scroll starts only for two or more pages.
        if (dataThumb.size()>1) {
            thumb.startAutoScroll();
        }


    title_coupon.setText(item.coupon_title);
    start_time.setText(item.time_start);

    // Converting the counts to String keeps setText from treating a numeric value as a string
    // resource id.
    count_favourite.setText(String.valueOf(item.count_favourite));
    count_comment.setText(String.valueOf(item.count_comment));

    GlobalVars.setFontRegular(context, title_coupon);
    GlobalVars.setFontRegular(context, start_time);
    GlobalVars.setFontRegular(context, count_comment);
    GlobalVars.setFontRegular(context, count_favourite);
    GlobalVars.setFontRegular(context, txt_discount);

    // A new click listener is set on every bind, so a recycled view reports the item now at its
    // position; item is final so the inner class can capture it.
    convertView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(listener!=null)
                listener.onTouchCoupon(item);
        }
    });

    return convertView;

    }

}
