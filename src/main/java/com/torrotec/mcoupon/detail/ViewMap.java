/*
 * A custom layout that inflates a list of map entries and shows them through a MapAdapter built
 * over the listMap field. Tapping a row first notifies the optional listener, then opens
 * MapFullActivity with the tapped entry. addData replaces the shown entries.
 */
package com.torrotec.mcoupon.detail;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.ObjMap;

import java.util.ArrayList;
import java.util.List;

public class ViewMap extends LinearLayout {
	private ListView list_view;
	private MapAdapter listAdapter;

	private Context context;
	private ViewPhoto.ViewPhotoListener listener;
	/**
	 * Passed to the adapter's constructor and never reassigned; addData only mutates it in place
	 * and follows each change with notifyDataSetChanged.
	 */
	private List<ObjMap> listMap = new ArrayList<ObjMap>();

	private AdapterView.OnItemClickListener onClickItemList = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (listener != null) {
				listener.showFullPhoto();
			}

			Intent i = new Intent(context, MapFullActivity.class);
			// The row position indexes listMap directly, so the list must not change between
			// display and tap without a notify.
			i.putExtra("ObjMap", listMap.get(position));
			context.startActivity(i);
		}
	};

	public ViewMap(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detail_map, this, true);

		list_view = (ListView) findViewById(R.id.list_view);
		listAdapter = new MapAdapter(context, R.layout.detail_map_item, listMap);
		list_view.setAdapter(listAdapter);
		list_view.setOnItemClickListener(onClickItemList);
	}

	public void addListener(ViewPhoto.ViewPhotoListener listener) {
		this.listener = listener;
	}

	/**
	 * Empties the list and notifies, then refills and notifies again.
	 */
	public void addData(List<ObjMap> list) {
		listMap.clear();
		listAdapter.notifyDataSetChanged();

		listMap.addAll(list);
		listAdapter.notifyDataSetChanged();
	}
}
