/*
 * List adapter that renders DataCoupon rows. Each row shows a thumbnail, an optional discount
 * badge, the title, the start time and the favourite and comment counts, all in the regular font.
 * Rows come from a list the caller supplies and can extend or empty through addData and clearData.
 */
package com.torrotec.mcoupon.filter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
	public Context context;
	/**
	 * The initial empty list is replaced by the constructor, so the adapter works on the caller's
	 * own list and addData or clearData change that list as well.
	 */
	public List<DataCoupon> data = new ArrayList<DataCoupon>();

	public FilterAdapter(Context context, List<DataCoupon> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Appends without calling notifyDataSetChanged; the caller must notify so the list view
	 * refreshes.
	 */
	public void addData(List<DataCoupon> data){
		this.data.addAll(data);
	}
	
	public void clearData() {
		this.data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DataCoupon getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the coupon's own id as the row id, so row ids follow the data rather than the
		// position.
		return data.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;

		// A recycled row is reused as is; only a missing one is inflated, and every field is then
		// reset below.
		if (v == null) {
			v = inflater.inflate(R.layout.page_filter_item, null);

		}

		final RoundedImageView thumb = (RoundedImageView) v
				.findViewById(R.id.thumb);
		final LinearLayout linner_discount = (LinearLayout) v.findViewById(R.id.linner_discount);
		final TextView txt_discount = (TextView) v.findViewById(R.id.txt_discount);
		
		final TextView title_coupon = (TextView) v
				.findViewById(R.id.title_coupon);
		final TextView start_time = (TextView) v
				.findViewById(R.id.start_time);
		final TextView count_favourite = (TextView) v
				.findViewById(R.id.count_favourite);
		final TextView count_comment = (TextView) v
				.findViewById(R.id.count_comment);

		DataCoupon item = data.get(position);
		
		// The badge is hidden for an empty discount or "0" and shown for any other value, for
		// example "20"; discount must be non-null.
		if(item.discount.equals("") || item.discount.equals("0")){
			linner_discount.setVisibility(View.GONE);
		} else {
			linner_discount.setVisibility(View.VISIBLE);
			txt_discount.setText(item.discount);
		}

		// Cleared first so a recycled row does not keep the previous coupon's image until the new
		// one is set.
		thumb.setImageBitmap(null);
		// The cast requires the adapter's context to be an Activity.
		GlobalVars.loadImage((Activity) context, item.thumb, thumb);

		title_coupon.setText(item.coupon_title);
		start_time.setText(item.time_start);
		// Converted to String because setText with an int would be read as a string resource id.
		count_favourite.setText(String.valueOf(item.count_favourite));
		count_comment.setText(String.valueOf(item.count_comment));

		GlobalVars.setFontRegular(context, title_coupon);
		GlobalVars.setFontRegular(context, start_time);
		GlobalVars.setFontRegular(context, count_favourite);
		GlobalVars.setFontRegular(context, count_comment);
		GlobalVars.setFontRegular(context, txt_discount);

		return v;
	}

}
