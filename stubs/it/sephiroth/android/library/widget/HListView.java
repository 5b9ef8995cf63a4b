/*
 * Stand-in for sephiroth74's HorizontalVariableListView (HListView), which no registry serves.
 * It is the same horizontal list of adapter views as the HorizontalListView stand-in; it draws no
 * header or footer dividers.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meetme.android.horizontallistview.HorizontalListView;

public class HListView extends HorizontalListView {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderDividersEnabled(boolean enabled) {
	}

	public void setFooterDividersEnabled(boolean enabled) {
	}
}
