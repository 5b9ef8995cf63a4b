/*
 * Binds paged coupon search results, held in the items list of the PagingBaseAdapter base class,
 * to rows built from page_search_item. Count, item and id lookups all read that inherited list,
 * with the id taken from the coupon's own id field. getView reuses a recycled row when one is
 * passed in, finds its child views, fills them from the coupon, starts the thumbnail load through
 * GlobalVars.loadImage and applies the regular font to every text view.
 */
package com.torrotec.mcoupon.search;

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

public class SearchAdapter extends PagingBaseAdapter<DataCoupon>{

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
		// The coupon's own id, widened to long, is returned rather than the position.
		return items.get(position).id;
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View workView = convertView;
	     final DataCoupon item = getItem(position);
    	 // A row is inflated only when no recycled one is given; every field below is set on each
    	 // call so a reused row keeps nothing from its previous coupon.
    	 if (workView == null) {
    		 // Inflating with a null parent means the layout_ attributes on the row's root element
    		 // are not applied.
    		 workView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_search_item, null);
    	 }
    	 
    	 RoundedImageView thumb = (RoundedImageView) workView.findViewById(R.id.thumb);
    	 LinearLayout linner_discount = (LinearLayout)workView.findViewById(R.id.linner_discount);
    	 TextView txt_discount = (TextView)workView.findViewById(R.id.txt_discount);
    	 TextView title_coupon = (TextView)workView.findViewById(R.id.title_coupon);
     	 TextView merchant_name = (TextView)workView.findViewById(R.id.merchant_name);
     	 TextView start_time = (TextView)workView.findViewById(R.id.start_time);
     	 TextView count_like = (TextView)workView.findViewById(R.id.count_like);
     	 TextView count_favourite = (TextView)workView.findViewById(R.id.count_favourite);
     	 TextView count_comment = (TextView)workView.findViewById(R.id.count_comment);
     	 
     	 // The discount badge shows only when the value is neither empty nor "0": "20" shows it,
     	 // "0" hides it, and GONE also removes the space it takes.
     	 if(!item.discount.equals("") && !item.discount.equals("0")){
     		 linner_discount.setVisibility(View.VISIBLE);
     		 txt_discount.setText(item.discount);
     	 }else
     		 linner_discount.setVisibility(View.GONE);
     	 
     	 // Cleared first so a reused row does not show the previous coupon's picture while the new
     	 // one loads.
     	 thumb.setImageBitmap(null);
     	 // The cast requires the list's context to be an Activity.
     	 GlobalVars.loadImage((Activity)parent.getContext(), item.thumb, thumb);
     	 title_coupon.setText(item.coupon_title);
     	 merchant_name.setText(item.merchant_name);
     	 start_time.setText(item.time_start);
     	 count_like.setText(String.valueOf(item.count_like));
     	 count_favourite.setText(String.valueOf(item.count_favourite));
     	 count_comment.setText(String.valueOf(item.count_comment));
     	 
     	 
     	 // The font is applied on every bind, so reused and new rows look the same.
     	 GlobalVars.setFontRegular(parent.getContext(), title_coupon);
     	 GlobalVars.setFontRegular(parent.getContext(), merchant_name);
     	 GlobalVars.setFontRegular(parent.getContext(), start_time);
     	 GlobalVars.setFontRegular(parent.getContext(), count_like);
     	 GlobalVars.setFontRegular(parent.getContext(), count_favourite);
     	 GlobalVars.setFontRegular(parent.getContext(), count_comment);
     	 GlobalVars.setFontRegular(parent.getContext(), txt_discount);
     	 
     	 
		return workView;
	 }

}
