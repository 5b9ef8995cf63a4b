/*
 * Binds a paged list of DataHistoryGift items to rows that show the time above the gift text, next
 * to a status button. Rows come from the inherited items list, and recycled views are reused. The
 * button's label and enabled state depend only on the item's got flag. No click handler is
 * attached here.
 */
package com.torrotec.mcoupon.history_gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataHistoryGift;
import com.torrotec.mcoupon.data.GlobalVars;
import com.paging.listview.PagingBaseAdapter;

public class HistoryGiftAdapter   extends PagingBaseAdapter<DataHistoryGift>{
	
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DataHistoryGift getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's id field, not its position.
        return items.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View workView = convertView;
        DataHistoryGift item = this.getItem(position);
        
        if (null == workView) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            workView = inflater.inflate(R.layout.page_history_gift_item, null);
        }

        TextView txt = (TextView)workView.findViewById(R.id.txt);
        Button btn_get = (Button)workView.findViewById(R.id.btn_get);
        
        // Time and text are joined with a newline; for example, "10:00" and "Gift" show as two
        // lines.
        txt.setText(item.time+"\n"+item.txt);
        
        // Both branches set the enabled state and the label, so a recycled row never keeps the
        // previous item's button state.
        if(item.got){
        	btn_get.setEnabled(false);
        	btn_get.setText(GlobalVars.getTextLanguage("txt_gift_got"));
        }
        else{
        	btn_get.setEnabled(true);
        	btn_get.setText(GlobalVars.getTextLanguage("txt_gift_get"));
        }
        
        GlobalVars.setFontRegular(parent.getContext(), txt);
        GlobalVars.setFontRegular(parent.getContext(), btn_get);

        return workView;
    }

}
