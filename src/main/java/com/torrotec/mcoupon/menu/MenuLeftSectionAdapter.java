/*
 * Keeps a list of (title, items) pairs and maps one flat position over all their items.
 * getPositionForSection sums the sizes of the earlier sections, getSectionForPosition subtracts
 * sizes until the position goes negative, and getItem combines the two. AmazingAdapter uses these
 * mappings for the rows, the section headers and the pinned header.
 */
package com.torrotec.mcoupon.menu;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of the left menu. Positions run through the items of all sections in order; each
 * section's title heads its first row and shows in the pinned header, except an empty title.
 */
public class MenuLeftSectionAdapter extends AmazingAdapter {

	private Activity activity;
	/**
	 * Holds the pairs added by addData.
	 */
	private List<Pair<String, List<MenuLeftItem>>> sections = new ArrayList<Pair<String, List<MenuLeftItem>>>();

	public MenuLeftSectionAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Empties this adapter's own copy only; the caller's list is left as it is.
	 */
	public void clearData() {
		sections.clear();
	}

	/**
	 * Appends to what is held; to reload, call clearData first or the sections show twice.
	 */
	public void addData(List<Pair<String, List<MenuLeftItem>>> data) {
		sections.addAll(data);
	}

	@Override
	public int getCount() {
		// An empty section adds 0 and has no row.
		int count = 0;
		for (Pair<String, List<MenuLeftItem>> section : sections) {
			count += section.second.size();
		}
		return count;
	}

	@Override
	public MenuLeftItem getItem(int position) {
		int section = getSectionForPosition(position);
		// With section sizes [3, 2], position 4 is in section 1, which starts at 3, so item 1 of
		// that section is returned.
		return sections.get(section).second.get(position - getPositionForSection(section));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		String[] titles = new String[sections.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = sections.get(i).first;
		}
		return titles;
	}

	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		// A section past the end gives the total count.
		for (int i = 0; i < section && i < sections.size(); i++) {
			position += sections.get(i).second.size();
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// With sizes [3, 2]: position 2 gives 2-3 = -1, so section 0; position 3 gives 0, then -2,
		// so section 1. An empty section never turns the value negative and is skipped.
		for (int i = 0; i < sections.size(); i++) {
			position -= sections.get(i).second.size();
			if (position < 0) {
				return i;
			}
		}
		// A position at or past the total count maps to the last section; with no sections this is
		// -1.
		return sections.size() - 1;
	}

	@Override
	protected View getAmazingView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.menu_left_item, null);
		}
		MenuLeftItem item = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.lName);
		ImageView icon = (ImageView) row.findViewById(R.id.thumb);
		name.setText(item.name);
		GlobalVars.setFontRegular(activity, name);
		// A nearby row names a drawable; category and coupon rows carry an image URL.
		if (item.type == 0) {
			icon.setImageResource(activity.getResources().getIdentifier(item.icon, "drawable", GlobalVars.packageApp));
		} else {
			GlobalVars.loadImage(activity, item.icon, icon);
		}
		// The divider line shows only under footer rows.
		row.findViewById(R.id.line).setVisibility(item.isFooter ? View.VISIBLE : View.GONE);
		return row;
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		TextView header = (TextView) view.findViewById(R.id.txt_header);
		String title = sections.get(getSectionForPosition(position)).first;
		header.setText(title);
		// Shown only when AmazingAdapter asks for a header here and the title is not empty.
		header.setVisibility(displaySectionHeader && !title.equals("") ? View.VISIBLE : View.GONE);
	}

	/**
	 * The header view must be a TextView; alpha is not used.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header).setText(sections.get(getSectionForPosition(position)).first);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// The range is checked first, so getSectionForPosition is only asked about a real row.
		if (position < 0 || position >= getCount() || sections.get(getSectionForPosition(position)).first.equals("")) {
			return PINNED_HEADER_GONE;
		}
		return PINNED_HEADER_VISIBLE;
	}
}
