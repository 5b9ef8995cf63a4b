/*
 * A horizontal menu strip. The constructor inflates the layout and binds one empty list to both an
 * adapter and a tap handler. initMenuHome or initMenuCategory then fills that list with one of two
 * fixed item sets and refreshes the adapter, and setSelected moves the highlight by slug. Taps go
 * back, with the tapped item's data, through the listener that the init methods store. The list is
 * only ever changed in place and never reassigned, because the adapter holds the same reference.
 */
package com.torrotec.mcoupon.menu_page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.MenuPageListener;

import java.util.ArrayList;
import java.util.List;

public class MenuPage extends LinearLayout{
	private MenuPageListener listener;
	private HorizontalListView menuList;
	private List<MenuPageData> data;
	
	private MenuPageAdapter listAdapter;
	/**
	 * The position indexes data directly, which works because the adapter is built on this same
	 * list. A tap before any init method has stored a listener does nothing.
	 */
	private AdapterView.OnItemClickListener onClickItemList = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
    		if(listener!=null){
    			listener.onSelectMenu(data.get(position));
    		}
		}
	}; 
	/**
	 * The list is cleared and refilled rather than replaced, so the adapter sees the new items.
	 * Home starts selected, and only the last item has theEnd set, which hides its divider.
	 */
	public void initMenuHome(MenuPageListener listener){
		this.listener = listener;
		data.clear();
		data.add(new MenuPageData("home", "", "icon_home", true,false));
		data.add(new MenuPageData("new-today", GlobalVars.getTextLanguage("menu_new_today"), "",false,false));
		data.add(new MenuPageData("hot-coupon", GlobalVars.getTextLanguage("menu_hot_coupon"), "",false,false));
		data.add(new MenuPageData("most-buy", GlobalVars.getTextLanguage("menu_most_buy"), "",false,false));
		data.add(new MenuPageData("most-like", GlobalVars.getTextLanguage("menu_most_like"), "",false,true));
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Same refill pattern, but no item starts selected and none has theEnd, so every row shows its
	 * divider.
	 */
	public void initMenuCategory(MenuPageListener listener){
		this.listener = listener;
		data.clear();
		data.add(new MenuPageData("home", "", "icon_home", false,false));
		data.add(new MenuPageData("top-new", GlobalVars.getTextLanguage("category_top_new"), "",false,false));
		data.add(new MenuPageData("top-view", GlobalVars.getTextLanguage("category_top_view"), "",false,false));
		data.add(new MenuPageData("top-buy", GlobalVars.getTextLanguage("category_top_buy"), "",false,false));
		data.add(new MenuPageData("top-like", GlobalVars.getTextLanguage("category_top_like"), "",false,false));
		data.add(new MenuPageData("nearby", GlobalVars.getTextLanguage("category_nearby"), "",false,false));
		listAdapter.notifyDataSetChanged();
	}
	public void setSelected(String slug){
		// An empty slug leaves the current selection as it is. Otherwise every flag is reset
		// first, so a slug that matches nothing leaves no item selected. For example, "top-buy" on
		// the category menu selects only the fourth item.
		if(!slug.equals("")){
			for(int i=0;i<data.size();i++){
				data.get(i).selected = false;
				if(data.get(i).slug.equals(slug)){
					data.get(i).selected = true;
				}
			}
			// Makes the list redraw its rows with the new selected flags.
			listAdapter.notifyDataSetInvalidated();
		}
	}
	public MenuPage(Context context,AttributeSet attrs) {
		super(context,attrs);		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		// attachToRoot is true, so the inflated views become children of this layout, which is
		// where findViewById then looks.
		li.inflate(R.layout.menu_page, this, true);
		menuList = (HorizontalListView)findViewById(R.id.menu_view);
		data = new ArrayList<MenuPageData>();
		// The adapter gets the same list reference, which is what lets the init methods and
		// setSelected update rows in place.
		listAdapter = new MenuPageAdapter(context,R.layout.menu_page_item,data);
		menuList.setAdapter(listAdapter);
		menuList.setOnItemClickListener(onClickItemList);
	}

}
