/*
 * Stand-in for android-amazing-listview's AmazingListView, which no registry serves: a ListView
 * of an AmazingAdapter that draws a pinned header, filled by the adapter for the first visible
 * row, over the top of the list.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView implements AbsListView.OnScrollListener {
	private View header;
	private boolean headerVisible;
	private AmazingAdapter adapter;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view) {
		header = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof AmazingAdapter)) {
			throw new IllegalArgumentException("AmazingListView must use adapter of type AmazingAdapter");
		}
		this.adapter = (AmazingAdapter) adapter;
		super.setAdapter(adapter);
	}

	/**
	 * The adapter always gets full alpha, and the header is always laid at the top, unlike the
	 * library, where the header is pushed up and faded as the next section's header arrives.
	 */
	private void configureHeaderView(int position) {
		headerVisible = header != null && adapter != null
				&& adapter.getPinnedHeaderState(position) == AmazingAdapter.PINNED_HEADER_VISIBLE;
		if (headerVisible) {
			adapter.configurePinnedHeader(header, position, 255);
			header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, header, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
