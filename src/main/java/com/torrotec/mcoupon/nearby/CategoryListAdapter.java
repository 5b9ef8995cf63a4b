/*
 * Builds the rows of the category picker from a list of MenuLeftItem, each row showing a name
 * beside a 30dp square icon. The adapter keeps the same list it hands to ArrayAdapter, so getView
 * and the base class read one shared list. Views are recycled, and every field is reset on each
 * bind.
 */
package com.torrotec.mcoupon.nearby;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.menu.MenuLeftItem;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<MenuLeftItem> {

	private Activity activity;
	/**
	 * Same list object passed to the superclass; getView reads positions from it directly.
	 */
	private List<MenuLeftItem> data = null;

	public CategoryListAdapter(Activity activity, int textViewResourceId, List<MenuLeftItem> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// The local shadows the field and holds the item at this position.
		final MenuLeftItem data = this.data.get(position);
		if (v == null) {											
			v = activity.getLayoutInflater().inflate(R.layout.list_category_item, null);
		}
		TextView lName		= (TextView) 	v.findViewById(R.id.lName);
		ImageView thumb		= (ImageView)		v.findViewById(R.id.thumb);
		thumb.setImageBitmap(null);
		
		lName.setText(data.name);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lName.getLayoutParams();
		// -1 is RelativeLayout.TRUE, so this centres the name vertically within its row.
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lName.setLayoutParams(params);
		
		// Converts 30dp to pixels for this screen, for example 60 px at a density of 2.0. The same
		// value is used for both sides to keep the icon square.
		int widthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());				
		thumb.getLayoutParams().height = widthHeight;
		thumb.getLayoutParams().width = widthHeight;
		
		GlobalVars.loadImage((Activity) parent.getContext(), data.icon, thumb);
		GlobalVars.setFontRegular(getContext(), lName);
		return v;
	}

}
