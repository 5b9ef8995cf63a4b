/*
 * A custom layout that shows photo strings in a staggered grid. Tapping a cell notifies the
 * optional listener, then opens FullScreenViewActivity with the tapped index and the whole list.
 * addData copies a new list into the shared mData and refreshes the grid. ViewPhotoListener is
 * also the listener type taken by ViewMap.
 */
package com.torrotec.mcoupon.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.torrotec.mcoupon.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ViewPhoto extends LinearLayout {
	private StaggeredGridView mGridView;
	private PhotoAdapter mAdapter;

	private Context context;
	private ViewPhotoListener listener;
	private ArrayList<String> mData;

	private AdapterView.OnItemClickListener onClickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (listener != null) {
				listener.showFullPhoto();
			}
			
			Intent i = new Intent(context, FullScreenViewActivity.class);
			i.putExtra("position", position);
			// Sends the complete list together with the tapped index instead of the single tapped
			// string.
			i.putStringArrayListExtra("list", mData);
			context.startActivity(i);
		}
	};

	public ViewPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detail_photo, this, true);

		// Created before the adapter so the adapter is built over this same instance; addData then
		// only mutates it.
		mData = new ArrayList<String>();

		mGridView = (StaggeredGridView) findViewById(R.id.grid_view);
		mAdapter = new PhotoAdapter(context, R.layout.detail_photo_item, mData);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(onClickItem);
	}

	public void addListener(ViewPhotoListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the elements, so later changes to the caller's list do not reach the grid; list must
	 * be non-null.
	 */
	public void addData(ArrayList<String> list) {
		mData.clear();
		mData.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	public interface ViewPhotoListener {
		public void showFullPhoto();
	}
}
