/*
 * Binds a paged list of DataGetGift items to rows that show the item text and a get button, and
 * passes button taps to an optional listener. Items come from the items list inherited from
 * PagingBaseAdapter. getView reuses a recycled row when it gets one, fills it from the item at
 * that position, and enables the button only when the item's can_get flag is set. The listener
 * field is public and may stay null, in which case taps do nothing.
 */
package com.torrotec.mcoupon.get_gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataGetGift;
import com.torrotec.mcoupon.data.GlobalVars;
import com.paging.listview.PagingBaseAdapter;

public class GetGiftAdapter extends PagingBaseAdapter<DataGetGift>{
	
	public interface GiftAdapterListener{
		public void onClickGetGiftItem(int pos);
	}
	
	/**
	 * Set by the owning screen; while it is null, clicks on get buttons are ignored.
	 */
	public GiftAdapterListener listener = null;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DataGetGift getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id, not its position, as the row id.
        return items.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View workView = convertView;
        DataGetGift item = this.getItem(position);

        if (null == workView) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            workView = inflater.inflate(R.layout.page_get_gift_item, null);
        }

        TextView txt = (TextView)workView.findViewById(R.id.txt);
        Button btn_get = (Button)workView.findViewById(R.id.btn_get);
        
        txt.setText(item.txt);
        btn_get.setText(GlobalVars.getTextLanguage("btn_gift_get"));
        
        // A recycled row keeps the click listener from its previous item; in the else branch that
        // listener stays attached, but a disabled button does not deliver clicks.
        if(item.can_get){
        	btn_get.setEnabled(true);
        	btn_get.setOnClickListener(new View.OnClickListener() {
    			// Copies the position into the listener, so the callback reports the row index
    			// this view was bound to, for example 3 for the fourth row.
    			int pos = position;
    			
    			@Override
    			public void onClick(View v) {
    				if(listener!=null){
    					listener.onClickGetGiftItem(pos);
    				}
    			}
    		});
        }
        else{
        	btn_get.setEnabled(false);
        }
        
        GlobalVars.setFontRegular(parent.getContext(), btn_get);
        GlobalVars.setFontRegular(parent.getContext(), txt);

        return workView;
    }

}
