/*
 * Each cell is the inflated resource layout cast to ImageView, so the layout's root must be an
 * ImageView. The context must be an Activity, because loadImage is given it cast.
 */
package com.torrotec.mcoupon.detail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torrotec.mcoupon.data.GlobalVars;

import java.util.ArrayList;

/**
 * One grid cell per photo URL; positions are the list's indexes.
 */
public class PhotoAdapter extends ArrayAdapter<String> {

	private Context context;
	private int resource;

	public PhotoAdapter(Context context, int resource, ArrayList<String> data) {
		super(context, resource, data);
		this.context = context;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; loadImage runs on every bind, so the cell gets the URL
		// for its current position.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = (ImageView) LayoutInflater.from(context).inflate(resource, parent, false);
		}
		GlobalVars.loadImage((Activity) context, getItem(position), image);
		return image;
	}
}
