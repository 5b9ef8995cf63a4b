/*
 * Stand-in for the adapter of android-amazing-listview, which no registry serves: a sectioned
 * adapter whose rows carry their section's header on the first row of each section, and which
 * fills the pinned header that AmazingListView draws over the list.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = getAmazingView(position, convertView, parent);
		bindSectionHeader(row, position, getPositionForSection(getSectionForPosition(position)) == position);
		return row;
	}

	public int getPinnedHeaderState(int position) {
		return position < 0 || getCount() == 0 ? PINNED_HEADER_GONE : PINNED_HEADER_VISIBLE;
	}

	protected abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
