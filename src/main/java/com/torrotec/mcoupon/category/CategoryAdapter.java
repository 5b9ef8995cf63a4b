/*
 * A paging list adapter that shows each DataCoupon in the inherited items list as a row. It reuses
 * recycled row views and fills in the thumbnail, an optional discount badge, the title, merchant,
 * start time and the three counters. The parent's context must be an Activity, because it is cast
 * to one for image loading.
 */
package com.torrotec.mcoupon.category;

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

public class CategoryAdapter extends PagingBaseAdapter<DataCoupon> {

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
		// The row id is the coupon's own id, not its position.
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View v = convertView;
		final DataCoupon dt = getItem(position);
		// A row is inflated only when there is no recycled view, so every field below is set again
		// on each call.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.page_search_item, null);
		}

		RoundedImageView thumb = (RoundedImageView) v.findViewById(R.id.thumb);
		LinearLayout linner_discount = (LinearLayout) v
				.findViewById(R.id.linner_discount);
		TextView txt_discount = (TextView) v.findViewById(R.id.txt_discount);
		TextView title_coupon = (TextView) v.findViewById(R.id.title_coupon);
		TextView merchant_name = (TextView) v.findViewById(R.id.merchant_name);
		TextView start_time = (TextView) v.findViewById(R.id.start_time);
		TextView count_like = (TextView) v.findViewById(R.id.count_like);
		TextView count_favourite = (TextView) v
				.findViewById(R.id.count_favourite);
		TextView count_comment = (TextView) v.findViewById(R.id.count_comment);
		// Clearing the image first keeps a reused row from showing the previous coupon's thumbnail
		// while the new one loads.
		thumb.setImageBitmap(null);

		GlobalVars.loadImage((Activity) parent.getContext(), dt.thumb, thumb);

		// The badge is hidden for an empty or "0" discount; "20", for example, makes it visible
		// with the text "20".
		if (dt.discount.equals("") || dt.discount.equals("0")) {
			linner_discount.setVisibility(View.GONE);
		} else {
			linner_discount.setVisibility(View.VISIBLE);
			txt_discount.setText(dt.discount);
		}

		title_coupon.setText(dt.coupon_title);
		merchant_name.setText(dt.merchant_name);
		start_time.setText(dt.time_start);
		// The counters are ints, so they are turned into strings; setText with a plain int would
		// be read as a resource id.
		count_like.setText(String.valueOf(dt.count_like));
		count_favourite.setText(String.valueOf(dt.count_favourite));
		count_comment.setText(String.valueOf(dt.count_comment));

		GlobalVars.setFontRegular(parent.getContext(), title_coupon);
		GlobalVars.setFontRegular(parent.getContext(), merchant_name);
		GlobalVars.setFontRegular(parent.getContext(), start_time);
		GlobalVars.setFontRegular(parent.getContext(), count_like);
		GlobalVars.setFontRegular(parent.getContext(), count_favourite);
		GlobalVars.setFontRegular(parent.getContext(), count_comment);
		GlobalVars.setFontRegular(parent.getContext(), txt_discount);
		return v;
	}
}
