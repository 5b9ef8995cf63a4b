/*
 * Stand-in for MeetMe's HorizontalListView, which no registry serves: an AdapterView that lays
 * the adapter's views out side by side, scrolls them by horizontal drags and reports a tap on a
 * view that has no click listener of its own as an item click.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private boolean dataChanged;
	private int contentWidth;
	private float downX;
	private int downScroll;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		observer.onChanged();
	}

	/**
	 * Always null in this stub, unlike the library's view, which returns the child at the selected
	 * adapter index.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Does nothing in this stub; the library's view records the position as the selected index.
	 */
	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			scrollTo(0, 0);
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				final int position = i;
				// Passes no recycled view, so every data change builds each row anew, unlike the
				// library, which reuses views.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params
						: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
				if (!child.hasOnClickListeners()) {
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							performItemClick(v, position, adapter.getItemId(position));
						}
					});
				}
			}
		}
		int height = bottom - top;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getLayoutParams().width;
			child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(contentWidth, 0, contentWidth + child.getMeasuredWidth(), height);
			contentWidth += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downScroll = getScrollX();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downScroll = getScrollX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int x = downScroll + (int) (downX - event.getX());
			scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
		}
		return true;
	}
}
