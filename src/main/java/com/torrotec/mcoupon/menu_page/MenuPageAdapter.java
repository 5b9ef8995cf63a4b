/*
 * Turns each MenuPageData into a menu_page_item row, reusing recycled views when the list supplies
 * them. Items are read from the list passed to the constructor, the same one MenuPage fills. The
 * icon, divider and selection underline are each set explicitly on every call, because a recycled
 * row still carries the state of whatever item it showed before.
 */
package com.torrotec.mcoupon.menu_page;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;

import java.util.List;

public class MenuPageAdapter extends ArrayAdapter<MenuPageData>{
	private Context context;
	private List<MenuPageData> data = null;	
	public MenuPageAdapter(Context context, int textViewResourceId,List<MenuPageData> objects){
		super(context, textViewResourceId, objects);
		this.context= context;
		data = objects;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workView = convertView;
		if (workView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			workView = inflater.inflate(R.layout.menu_page_item, null);
		}
		TextView menu_name = (TextView)workView.findViewById(R.id.menu_name);
		ImageView icon = (ImageView)workView.findViewById(R.id.icon);
		View line = workView.findViewById(R.id.line);
		View line_selected = workView.findViewById(R.id.line_selected);
		MenuPageData item = data.get(position);
		
		GlobalVars.setFontRegular(context, menu_name);
		menu_name.setText(item.name);
		
        // An empty icon name hides the icon. Otherwise the name is looked up as a drawable in
        // GlobalVars.packageApp, for example "icon_home" for the home entry; getIdentifier returns
        // 0 when no such drawable exists.
        if(item.icon.equals("")){
        	icon.setVisibility(View.GONE);
        }
        else{
            Resources res1 = context.getResources();
            int picId = res1.getIdentifier(item.icon, "drawable", GlobalVars.packageApp);
            icon.setImageResource(picId);
            icon.setVisibility(View.VISIBLE);
        }
        // Shown first and then hidden only for the last item, so a recycled row that was last does
        // not keep its hidden divider.
        line.setVisibility(View.VISIBLE);
        if(item.theEnd){
        	line.setVisibility(View.GONE);
        }
        // Hidden by default and shown only for the selected item, for the same recycling reason.
        line_selected.setVisibility(View.GONE);
        if(item.selected){
        	line_selected.setVisibility(View.VISIBLE);
        }
        return workView;
	}

}
