/*
 * Fills one detail_map_item row per ObjMap with its address and phone number, side by side in a
 * row whose width is split by weight. When the phone is blank, its block is hidden and the address
 * takes the whole width. The context must be an Activity, because rows are inflated through it.
 */
package com.torrotec.mcoupon.detail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.ObjMap;

import java.util.List;

public class MapAdapter extends ArrayAdapter<ObjMap> {
	private Context 				activity;
	private List<ObjMap> 			data = null;
	
	public MapAdapter(Context activity, int textViewResourceId, List<ObjMap> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		data = objects;	
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View workView = convertView;
		ObjMap item = data.get(position);
		
		if (workView == null) {
			LayoutInflater inflater = ((Activity) activity).getLayoutInflater();
			workView = inflater.inflate(R.layout.detail_map_item, null);
		}
		
		TextView txt_location    	= (TextView) workView.findViewById(R.id.txt_location);
		TextView txt_phone    		= (TextView) workView.findViewById(R.id.txt_phone);
		LinearLayout liner_location = (LinearLayout) workView.findViewById(R.id.liner_location);
		LinearLayout liner_phone    = (LinearLayout) workView.findViewById(R.id.liner_phone);

		txt_location.setText(item.address);
		txt_phone.setText(item.phone);
		// Visibility and both layout params are set on every call, because a recycled row may
		// still carry the hidden phone state of an earlier item.
		liner_phone.setVisibility(View.VISIBLE);
		
		// Width 0 with a weight splits the row by weight: 0.3 and 0.7 give the phone 30% and the
		// address 70%.
		LinearLayout.LayoutParams layoutParamsPhone		= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.3);
		LinearLayout.LayoutParams layoutParamsLocation	= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.7);

		// An empty phone, or one made of a single space, counts as blank; phone must be non-null.
		// Weights 0 and 1 then give the address all the width.
		if (item.phone.equals("") || item.phone.equals(" ") || item.phone.isEmpty()){
			liner_phone.setVisibility(View.GONE);	
			layoutParamsPhone	 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0);
			layoutParamsLocation = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		}
		liner_phone.setLayoutParams(layoutParamsPhone);
		liner_location.setLayoutParams(layoutParamsLocation);

		GlobalVars.setFontRegular(activity, txt_phone);
		GlobalVars.setFontRegular(activity, txt_location);
		
		return workView;
	}
}
