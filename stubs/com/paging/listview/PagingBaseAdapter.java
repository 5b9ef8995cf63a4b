/*
 * Stand-in for PagingListView's adapter base (nicolasjafelle/PagingListView), which no registry
 * serves: a BaseAdapter over a list that PagingListView extends page by page.
 */
package com.paging.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {
	protected List<T> items;

	public PagingBaseAdapter() {
		items = new ArrayList<T>();
	}

	public void addMoreItems(List<T> newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void removeAllItems() {
		items.clear();
		notifyDataSetChanged();
	}
}
