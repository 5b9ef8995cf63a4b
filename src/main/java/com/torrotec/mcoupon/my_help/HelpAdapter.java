/*
 * A paged adapter for help entries. Each row shows the user and admin avatars, the question and
 * answer rendered from HTML, and a localized "view more" label. The item's isExpand flag switches
 * the row between two-line previews and full text. Everything is rebound on each call, because a
 * recycled row may still hold another entry's content.
 */
package com.torrotec.mcoupon.my_help;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meg7.widget.CustomShapeImageView;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataHelp;
import com.torrotec.mcoupon.data.GlobalVars;
import com.paging.listview.PagingBaseAdapter;

public class HelpAdapter extends PagingBaseAdapter<DataHelp>{
	@Override
	public int getCount() {
		return items.size();
	}
	 
	@Override
	public DataHelp getItem(int position) {
		return items.get(position);
	}
	 
	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workView = convertView;
		DataHelp item = getItem(position);
		if (workView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			workView = inflater.inflate(R.layout.page_help_item, null);
		}
		CustomShapeImageView avatar_user = (CustomShapeImageView)workView.findViewById(R.id.avatar_user);
		CustomShapeImageView avatar_admin = (CustomShapeImageView)workView.findViewById(R.id.avatar_admin);
		TextView txt_question = (TextView)workView.findViewById(R.id.txt_question);
		TextView txt_answer = (TextView)workView.findViewById(R.id.txt_answer);
		TextView txt_view_more = (TextView)workView.findViewById(R.id.txt_view_more);
		// Both avatars are cleared before loading, so a recycled row does not keep the previous
		// entry's pictures.
		avatar_user.setImageBitmap(null);
		avatar_admin.setImageBitmap(null);
		// The list's context must be an Activity, or this cast throws ClassCastException.
		GlobalVars.loadImage((Activity)parent.getContext(), item.avatar_user, avatar_user);
		GlobalVars.loadImage((Activity)parent.getContext(), item.avatar_admin, avatar_admin);
		txt_question.setText(GlobalVars.displayHtmlText(item.question));
		txt_answer.setText(GlobalVars.displayHtmlText(item.answer));
		txt_view_more.setText(GlobalVars.getTextLanguage("help_detail"));
		// Expanded rows allow up to 1000 lines and hide the label. Collapsed rows cap the question
		// and answer at 2 lines each and show the label, so both branches set all three views.
		if(item.isExpand){
			txt_question.setMaxLines(1000);
			txt_answer.setMaxLines(1000);
			txt_view_more.setVisibility(View.GONE);
		}
		else{
			txt_question.setMaxLines(2);
			txt_answer.setMaxLines(2);
			txt_view_more.setVisibility(View.VISIBLE);
		}
		
		GlobalVars.setFontRegular(parent.getContext(), txt_view_more);
		GlobalVars.setFontRegular(parent.getContext(), txt_question);
		GlobalVars.setFontRegular(parent.getContext(), txt_answer);
		return workView;
	}
}
