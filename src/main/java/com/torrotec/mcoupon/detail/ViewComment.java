/*
 * Comment panel for one coupon, with a list of comments, a text field, and send and done buttons.
 * getComment and postComment each start a new DetailProgressData task, and onPostExecute rebuilds
 * the list from the reply; a post reply is parsed the same way as a loaded list. addCoupon must be
 * called before either request, because coupon.id is read there. addActivity is needed before a
 * post reply arrives, because points are updated through that activity. CommentListener tells the
 * owner when the panel closes and what the comment count is.
 */
package com.torrotec.mcoupon.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataComment;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.HomeDataListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewComment extends LinearLayout implements HomeDataListener {
	private Button   				btn_done;
	private Button   				btn_send;
	private ListView 				list_view;
	private TextView 				txt_loading;
	private EditText 				txt_comment;
	private List<DataComment> 		data;
	private CommentAdapter 			listAdapter;
	private DetailProgressData 		mService;
	private Activity 				activity;
	private Context 				context;
	private CommentListener			listener;
	private DataCoupon				coupon;
	private int						point_comment;
	public ViewComment(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.detail_comment, this, true);
		
		btn_done    	= (Button) findViewById(R.id.btn_done);
		txt_comment    	= (EditText) findViewById(R.id.txt_comment);
		btn_send    	= (Button) findViewById(R.id.btn_send);
		list_view		= (ListView) findViewById(R.id.list_view);
		txt_loading		= (TextView) findViewById(R.id.txt_loading);
		data 			= new ArrayList<DataComment>();
		// The adapter shares data, so each clear and add below shows once notifyDataSetChanged is
		// called.
		listAdapter		= new CommentAdapter(context, R.layout.comment_item, data);
		list_view.setAdapter(listAdapter);
		list_view.setOnItemClickListener(onClickItemList);
		
		btn_done.setOnClickListener(onDone);
		btn_send.setOnClickListener(onSend);
		
		txt_comment.setHint(GlobalVars.getTextLanguage("txt_comment_holder"));
		btn_done.setText(GlobalVars.getTextLanguage("txt_comment_done"));
		btn_send.setText(GlobalVars.getTextLanguage("txt_comment_send"));
		txt_loading.setText("");
	}
	
	
	/**
	 * onShowCountComment receives the point_comment value from a reply with a true status.
	 */
	public interface CommentListener {
		void onCloseViewComment();
		void onShowCountComment(int count);
	}
	
	public void addListener(CommentListener astListener) {
		listener = astListener;
	}
	
	public void addActivity (Activity acti) {
		activity    = acti;
		GlobalVars.setFontRegular(acti, txt_loading);
		GlobalVars.setFontRegular(acti, txt_comment);
		GlobalVars.setFontRegular(acti, btn_done);
		GlobalVars.setFontRegular(acti, btn_send);
	}
	public void addCoupon (DataCoupon data) {
		coupon    	= data;
	}
	
	private AdapterView.OnItemClickListener onClickItemList = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		}
	};
	private View.OnClickListener onDone  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null)listener.onCloseViewComment();
		}
	};
	private View.OnClickListener onSend  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			postComment();
		}
	};
	
	public void getComment(){
		// The list is emptied before the request, so old comments are not shown while it runs.
		txt_loading.setText(GlobalVars.getTextLanguage("txt_alert_connecting"));
		data.clear();
		listAdapter.notifyDataSetChanged();
		mService = new DetailProgressData();
		mService.addListener(ViewComment.this);
		mService.execute("get_comment", String.valueOf(coupon.id));
	}
	
	public void postComment(){
		txt_loading.setText(GlobalVars.getTextLanguage("txt_alert_connecting"));
		mService = new DetailProgressData();
		mService.addListener(ViewComment.this);
		// The text is copied into the task before the field is cleared, so clearing it right after
		// execute does not change what is sent.
		mService.addComment(txt_comment.getText().toString());
		mService.execute("post_comment", String.valueOf(coupon.id));
		txt_comment.setText("");
	}
	
	public void onPostExecute(JSONObject dt) {
	}
	
	@Override
	public void onPostExecute(String type, JSONObject dt) {
		// Setting the field to null marks that no request is running. The loading text is cleared
		// for every reply type.
		mService = null;
		txt_loading.setText("");
		// load list comment
		if (type.equals("get_comment") || type.equals("post_comment")){
			data.clear();
			listAdapter.notifyDataSetChanged();
			// A post reply carries the user's new point total. If "point" is missing, the error is
			// only printed and the list is still reloaded.
			if (type.equals("post_comment")){
				try {
					int point = dt.getInt("point");
					GlobalVars.updatePointForUser(activity, point);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try{
				// A false status leaves the list empty, since it was already cleared above.
				if (dt.getBoolean("status")) {
					point_comment = dt.getInt("point_comment");
					if (listener != null)listener.onShowCountComment(point_comment);
					JSONArray tmp = dt.getJSONArray("data");
					// The do-while runs only after the length check, so an empty array adds
					// nothing.
					if ( tmp.length() > 0){
						int i = 0;
						do {
							JSONObject t = tmp.getJSONObject(i);
							DataComment item		= new DataComment();
							item.id					= t.getInt("id");
							item.time				= t.getString("time");
							item.avatar				= t.getString("avatar");
							item.user				= t.getString("user");
							item.comments			= t.getString("comments");
							item.admin				= t.getString("admin");
							item.answer				= t.getString("answer");
							data.add(item);
							i++;
						}while(i < tmp.length());
					}
					listAdapter.notifyDataSetChanged();
				}
			}catch (JSONException e){
				 e.printStackTrace();
				 // The comments read before the bad one stay, and the list is told of them.
				 listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Shows a dialog with a single Close button, which only dismisses it.
	 */
	public void showAlertDialog(Context context, String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
				.setMessage(message)
				.setNeutralButton("Close", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
