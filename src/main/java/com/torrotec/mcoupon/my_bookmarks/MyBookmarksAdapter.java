/*
 * A paged list adapter that draws each bookmarked DataCoupon from the inherited items list into a
 * page_my_bookmarks_item row. The count, item and id methods all read items directly, so each
 * row's id is the coupon's id. getView rebinds the text, counters, discount badge and thumbnail on
 * every call, because convertView may be a recycled row that still shows another coupon. It also
 * applies the regular font to each of these text views on every call.
 */
package com.torrotec.mcoupon.my_bookmarks;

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

public class MyBookmarksAdapter extends PagingBaseAdapter<DataCoupon>{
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
		// The row id comes from the coupon itself, so an item keeps the same id however its
		// position changes.
		return items.get(position).id;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workView = convertView;
		DataCoupon item = getItem(position);
		if (workView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			workView = inflater.inflate(R.layout.page_my_bookmarks_item, null);
		}
		RoundedImageView thumb = (RoundedImageView)workView.findViewById(R.id.thumb);
		LinearLayout linner_discount = (LinearLayout)workView.findViewById(R.id.linner_discount);
		TextView txt_discount = (TextView)workView.findViewById(R.id.txt_discount);
		TextView title_coupon = (TextView)workView.findViewById(R.id.title_coupon);
		TextView merchant_name = (TextView)workView.findViewById(R.id.merchant_name);
		TextView start_time = (TextView)workView.findViewById(R.id.start_time);
		TextView count_like = (TextView)workView.findViewById(R.id.count_like);
		TextView count_favourite = (TextView)workView.findViewById(R.id.count_favourite);
		TextView count_comment = (TextView)workView.findViewById(R.id.count_comment);
		
		// The discount block is hidden when the value is empty or the literal "0". Any other
		// string, such as "20", is shown as it is.
		if(item.discount.equals("") || item.discount.equals("0")){
			linner_discount.setVisibility(View.GONE);
		}
		else{
			linner_discount.setVisibility(View.VISIBLE);
			txt_discount.setText(item.discount);
		}
		// Clears any picture left from the previous coupon on a recycled row before loadImage sets
		// the new one.
		thumb.setImageBitmap(null);
		// The cast requires the list's context to be an Activity; any other context throws
		// ClassCastException.
		GlobalVars.loadImage((Activity)parent.getContext(), item.thumb, thumb);
		title_coupon.setText(item.coupon_title);
		merchant_name.setText(item.merchant_name);
		start_time.setText(item.time_start);
		// String.valueOf turns each count into display text, because an int passed straight to
		// setText would be read as a string resource id.
		count_like.setText(String.valueOf(item.count_like));
		count_favourite.setText(String.valueOf(item.count_favourite));
		count_comment.setText(String.valueOf(item.count_comment));
		// Fonts are applied on every bind, not only when the row is first inflated.
		GlobalVars.setFontRegular(parent.getContext(), txt_discount);
		GlobalVars.setFontRegular(parent.getContext(), title_coupon);
		GlobalVars.setFontRegular(parent.getContext(), merchant_name);
		GlobalVars.setFontRegular(parent.getContext(), start_time);
		GlobalVars.setFontRegular(parent.getContext(), count_like);
		GlobalVars.setFontRegular(parent.getContext(), count_favourite);
		GlobalVars.setFontRegular(parent.getContext(), count_comment);
		return workView;
	}
}
