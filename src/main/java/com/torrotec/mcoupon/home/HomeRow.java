/*
 * Shows a horizontal row of coupons under a category header, built by inflating home_row into this
 * LinearLayout. The row owns a list that it passes to HomeRowAdapter; initData refills that same
 * list from a HomeRowData and notifies the adapter. Coupon taps come back from the adapter through
 * onTouchCoupon and go on to the listener set by addEvent.
 */
package com.torrotec.mcoupon.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.DataCoupon;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.CouponTouchItemListener;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class HomeRow extends LinearLayout implements CouponTouchItemListener{
	private TextView txt_header;
    private HListView listCoupon;
    /**
     * Shared with listAdapter, so it must be changed in place, not replaced, or the adapter would
     * keep showing the old list.
     */
    private List<DataCoupon> data;
    private HomeRowAdapter listAdapter;
    private HomeRowData dataRow;
    private CouponTouchItemListener listener = null;
    private Context context;
	
	public HomeRow(Context context) {
		super(context);
        this.context = context;
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.home_row, this, true);
		txt_header = (TextView)findViewById(R.id.txt_header);
		listCoupon = (HListView) findViewById(R.id.list_coupon);
		data = new ArrayList<DataCoupon>();
		listCoupon.setHeaderDividersEnabled(false);
		listCoupon.setFooterDividersEnabled(false);
        // The row registers itself as the adapter's touch listener, so taps pass through
        // onTouchCoupon below.
        listAdapter = new HomeRowAdapter(context, R.layout.home_row_item, data, this);
        listCoupon.setAdapter(listAdapter);
        GlobalVars.setFontRegular(context, txt_header);
	}

	public void addEvent(CouponTouchItemListener list){
		listener = list;
	}
	
	/**
	 * A null argument leaves the header and coupons unchanged; otherwise clearing before addAll
	 * replaces the old coupons instead of appending to them.
	 */
	public void initData(HomeRowData dt){
		this.dataRow = dt;
		if(dataRow!=null){
			txt_header.setText(dataRow.category);
			data.clear();
			data.addAll(dataRow.listCoupon);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTouchCoupon(DataCoupon cp) {
		if(listener!=null)
			listener.onTouchCoupon(cp);
	}
}
