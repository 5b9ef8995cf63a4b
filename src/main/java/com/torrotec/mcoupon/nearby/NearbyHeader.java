/*
 * Header view for the nearby page that hosts a NearbyHeaderMap fragment in its map_holder
 * container. addMap must run before addData, because addData forwards the points to the fragment
 * that addMap created. removeMap looks the fragment up by its "map_nearby" tag through the parent
 * fragment's manager and removes it only if it is found.
 */
package com.torrotec.mcoupon.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.ObjMap;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NearbyHeader extends LinearLayout {
	
	private FragmentTransaction transaction;	
	private NearbyHeaderMap mapFragment;
	private Activity activity;
	
	private ArrayList<String> mData;
	
	private Fragment parent;

	public NearbyHeader(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		
		this.activity = activity;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.page_nearby_header, this, true);
	}
	
	public void addMap(Fragment parent)
	{
		this.parent = parent;
		mapFragment = new NearbyHeaderMap(activity);		
		transaction = parent.getFragmentManager().beginTransaction();
		// The tag "map_nearby" is what removeMap looks up later, so the two strings must match.
		transaction.add(R.id.map_holder, mapFragment, "map_nearby");
		transaction.commit();		
	}
	
	public void removeMap()
	{
		// Looked up by tag rather than through mapFragment, so nothing happens if the fragment is
		// already gone.
		Fragment oldFragment=parent.getFragmentManager().findFragmentByTag("map_nearby");	
		if (oldFragment!=null)
		{
			transaction = parent.getFragmentManager().beginTransaction();			
			transaction.remove(oldFragment);						
			transaction.commit();
		}
	}
	
	public void addData(List<ObjMap> list)
	{
		// Passes the list straight to the fragment, which places its markers and moves the camera.
		mapFragment.setData(list);
	}
}
