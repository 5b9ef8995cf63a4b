/*
 * Binds each DataComment in a list to a recycled comment_item row, showing user and comment text,
 * an avatar image, an optional admin answer and a time stamp. The adapter keeps a reference to the
 * list it was built with, so items the owner adds to or clears from that list show after
 * notifyDataSetChanged. The context must be an Activity, because rows are inflated and images are
 * loaded through it.
 */
package com.torrotec.mcoupon.detail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataComment;
import com.torrotec.mcoupon.data.GlobalVars;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<DataComment> {
	private Context 				activity;
	private List<DataComment> 		data = null;
	
	public CommentAdapter(Context activity, int textViewResourceId, List<DataComment> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		data = objects;	
	}
	
	/**
	 * Reuses convertView when the list hands one back and inflates a new row only otherwise. A
	 * reused row still holds the previous item's text and visibility, so each branch below sets
	 * both.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View workView = convertView;
		DataComment item = data.get(position);
		if (workView == null) {
			LayoutInflater inflater = ((Activity) activity).getLayoutInflater();
			workView = inflater.inflate(R.layout.comment_item, null);
		}
		ImageView avatar 			= (ImageView) workView.findViewById(R.id.avatar);
		TextView txt_user    		= (TextView) workView.findViewById(R.id.txt_user);
		TextView txt_comment    	= (TextView) workView.findViewById(R.id.txt_comment);
		TextView txt_admin    		= (TextView) workView.findViewById(R.id.txt_admin);
		TextView txt_answer    		= (TextView) workView.findViewById(R.id.txt_answer);
		TextView txt_time    		= (TextView) workView.findViewById(R.id.txt_time);
		
		// The row is refilled when its comment text is empty or differs from the user-and-comment
		// string built here. The font calls below run in either case.
		if (txt_comment.getText().toString().equals("") || !txt_comment.getText().toString().equals(
				GlobalVars.displayHtmlText(item.user)+" say: \n" + GlobalVars.displayHtmlText(item.comments))){
			GlobalVars.loadImage((Activity) activity, item.avatar, avatar);
			txt_user.setText(GlobalVars.displayHtmlText(item.user)+" say:");
			txt_comment.setText(GlobalVars.displayHtmlText(item.comments));
			// An empty answer hides both the admin line and the answer. answer must be non-null,
			// since equals is called on it.
			if (!item.answer.equals("")){
				txt_admin.setText(GlobalVars.displayHtmlText(item.admin)+" answer:");
				txt_answer.setText(GlobalVars.displayHtmlText(item.answer));
				txt_admin.setVisibility(View.VISIBLE);
				txt_answer.setVisibility(View.VISIBLE);
			}else {
				txt_admin.setVisibility(View.GONE);
				txt_answer.setVisibility(View.GONE);
			}
			txt_time.setText(GlobalVars.displayHtmlText(item.time));
		}

		GlobalVars.setFontRegular(activity, txt_time);
		GlobalVars.setFontBold(activity, txt_user);
		GlobalVars.setFontRegular(activity, txt_comment);
		GlobalVars.setFontBold(activity, txt_admin);
		GlobalVars.setFontRegular(activity, txt_answer);
		return workView;
	}
	
}
