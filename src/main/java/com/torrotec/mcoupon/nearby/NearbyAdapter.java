/*
 * Renders nearby coupons for a paging list from the items held by PagingBaseAdapter. Each row
 * shows a thumbnail, an optional discount badge, the title, the merchant, the start time, and the
 * like, favourite and comment counts. Views are recycled, so every field, the badge's visibility
 * and the fonts are set again on each bind.
 */
package com.torrotec.mcoupon.nearby;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.RoundedImageView;
import com.paging.listview.PagingBaseAdapter;

public class NearbyAdapter extends PagingBaseAdapter<DataCoupon> {
	
	public NearbyAdapter() {
		super();		
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public DataCoupon getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by the coupon's id rather than by their position.
		return items.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final DataCoupon data = getItem(position);
		// A recycled row keeps its inflated layout; only a null convertView is inflated fresh.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.page_nearby_item, null);			
		}		

		RoundedImageView thumb				= (RoundedImageView) 	v.findViewById(R.id.thumb);
		
		LinearLayout linner_discount		= (LinearLayout) 	v.findViewById(R.id.linner_discount);
		TextView txt_discount				= (TextView) 	v.findViewById(R.id.txt_discount);
		
		TextView title_coupon					= (TextView)			v.findViewById(R.id.title_coupon);
		TextView merchant_name			= (TextView)			v.findViewById(R.id.merchant_name);
		TextView start_time						= (TextView)			v.findViewById(R.id.start_time);
		TextView count_like				= (TextView) 			v.findViewById(R.id.count_like);
		TextView count_favourite		= (TextView) 			v.findViewById(R.id.count_favourite);
		TextView count_comment			= (TextView)			v.findViewById(R.id.count_comment);

		// Clears the thumbnail left over from the previous row before this coupon's image is
		// loaded.
		thumb.setImageBitmap(null);
		GlobalVars.loadImage((Activity) parent.getContext(), data.thumb, thumb);
		
		// The badge is hidden when the discount is empty or exactly "0". For example, "0" hides
		// it, while "20" shows the badge with the text "20".
		if(data.discount.equals("") || data.discount.equals("0"))
			linner_discount.setVisibility(View.GONE);
		else
		{
			// VISIBLE is set explicitly because a recycled row may have been hidden for an earlier
			// coupon without a discount.
			linner_discount.setVisibility(View.VISIBLE);
			txt_discount.setText(data.discount);
		}
		title_coupon.setText(data.coupon_title);		
		merchant_name.setText(data.merchant_name);
		start_time.setText(data.time_start);
		
		// Concatenating with an empty string turns each count into its text form before it is
		// handed to setText.
		count_like.setText(""+data.count_like);
		count_favourite.setText(""+data.count_favourite);
		count_comment.setText(""+data.count_comment);
				
		GlobalVars.setFontRegular(parent.getContext(), title_coupon);
		GlobalVars.setFontRegular(parent.getContext(), merchant_name);
		GlobalVars.setFontRegular(parent.getContext(), start_time);
		
		GlobalVars.setFontRegular(parent.getContext(), count_like);
		GlobalVars.setFontRegular(parent.getContext(), count_favourite);
		GlobalVars.setFontRegular(parent.getContext(), count_comment);
		
		// The discount text gets its font even while the badge is hidden, so the badge is ready
		// when a later bind shows it.
		GlobalVars.setFontRegular(parent.getContext(), txt_discount);
		
		return v;
	}
}
