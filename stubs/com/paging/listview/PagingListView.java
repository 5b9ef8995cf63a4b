/*
 * Stand-in for nicolasjafelle/PagingListView, which no registry serves: a ListView that shows a
 * loading footer while it has more items, asks its Pagingable for more once the last row comes
 * into view, and adds each page it is handed to the PagingBaseAdapter it shows.
 */
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class PagingListView extends ListView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private boolean isLoading;
	private boolean hasMoreItems;
	private Pagingable pagingableListener;
	private final TextView loadingView;

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingView = new TextView(context);
		loadingView.setText("Loading ...");
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setPadding(0, 24, 0, 24);
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !isLoading && hasMoreItems && pagingableListener != null) {
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
		if (!hasMoreItems) {
			removeFooterView(loadingView);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(loadingView, null, false);
		}
	}

	/**
	 * Ends a load: the footer stays only if more items follow, and the new items are appended.
	 */
	@SuppressWarnings("unchecked")
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
		setHasMoreItems(hasMoreItems);
		isLoading = false;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (newItems != null && !newItems.isEmpty() && adapter instanceof PagingBaseAdapter) {
			((PagingBaseAdapter<Object>) adapter).addMoreItems((List<Object>) newItems);
		}
	}
}
