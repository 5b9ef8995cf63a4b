/*
 * Overlay that shows the category list as a popup and reports the chosen category to a listener.
 * The constructor inflates the layout and makes a tap on the background close the popup. After
 * that, addActivity must be called to attach a CategoryListAdapter over GlobalVars.listCategory,
 * and addListener before any item is tapped. showPopup and the private close step only switch
 * visibility between VISIBLE and GONE.
 */
package com.torrotec.mcoupon.nearby;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.menu.MenuLeftItem;

public class ListCategory extends LinearLayout {

	private LinearLayout bg;
	private TextView title_category;
	private ListView mainListView;
	private CategoryListAdapter listAdapter;
	private ListCategoryListener listener;
		
	public interface ListCategoryListener{
		public void onClickItemCategory(MenuLeftItem data);
	}
	
	private AdapterView.OnItemClickListener onClickItemCate = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onClosePopup();
			// The popup closes before the listener runs. The tapped position indexes
			// GlobalVars.listCategory directly, which lines up because the adapter is built over
			// that same list.
			listener.onClickItemCategory(GlobalVars.listCategory.get(position));
		}
	};

	private OnClickListener onClose = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onClosePopup();			
		}
	};

	public ListCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.page_nearby_list_category, this, true);
		bg = (LinearLayout) 		findViewById(R.id.bg);						
		// Tapping the dimmed background outside the list closes the popup.
		bg.setOnClickListener(onClose);
		title_category = (TextView) findViewById(R.id.title_category);	
		mainListView = (ListView)	findViewById(R.id.list_view);
		
		GlobalVars.setFontRegular(context, title_category);		
	}

	//Listener
	public void addListener(ListCategoryListener listener){
		this.listener = listener;
	}
	
	public void addActivity(Activity activity)
	{
		// The adapter holds GlobalVars.listCategory itself rather than a copy, so later changes to
		// that list appear after notifyDataSetChanged.
		listAdapter = new CategoryListAdapter(activity, R.layout.list_category_item, GlobalVars.listCategory);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnItemClickListener(onClickItemCate);
		listAdapter.notifyDataSetChanged();
	}

	public void showPopup()
	{
		setVisibility(View.VISIBLE);
	}

	private void onClosePopup()
	{
		// GONE rather than INVISIBLE, so the hidden popup takes no space in its parent layout.
		setVisibility(View.GONE);
	}
}
