/*
 * Renders one row per DataMessages for a paging list, backed by the items list inherited from
 * PagingBaseAdapter. Each row shows the sender avatar, the message text and the time. A row whose
 * isExpand flag is set shows the whole message, and any other row is cut to two lines.
 */
package com.torrotec.mcoupon.my_messages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meg7.widget.CustomShapeImageView;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataMessages;
import com.torrotec.mcoupon.data.GlobalVars;
import com.paging.listview.PagingBaseAdapter;

public class MessagesAdapter extends PagingBaseAdapter<DataMessages> {
		
	public MessagesAdapter() {
		super();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public DataMessages getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by the message's own id rather than by their position.
		return items.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final DataMessages data = getItem(position);
		// A recycled view is reused as it is; a new layout is inflated only when convertView is
		// null.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.page_messages_item, null);			
		}

		CustomShapeImageView thumb			= (CustomShapeImageView) 	v.findViewById(R.id.thumb);
		TextView txt						= (TextView)			v.findViewById(R.id.txt);
		TextView txt_time					= (TextView)			v.findViewById(R.id.txt_time);
			
		// Clears the avatar left over from the row this recycled view last showed, before this
		// message's avatar is loaded.
		thumb.setImageBitmap(null);
		GlobalVars.loadImage((Activity) parent.getContext(), data.avatar, thumb);
						
		txt.setText(data.message);
		txt_time.setText(data.time);
		
		// Max lines is set on every bind because a recycled view keeps the limit from its previous
		// row; 1000 lines serves as no limit.
		if(data.isExpand)
			txt.setMaxLines(1000);
		else
			txt.setMaxLines(2);

		GlobalVars.setFontRegular(parent.getContext(), txt_time);
		GlobalVars.setFontRegular(parent.getContext(), txt);

		return v;
	}
}
