/*
 * Map fragment that pins nearby merchants and marks the user's own position. onActivityCreated
 * fetches the GoogleMap, and setData then stores the merchant list. Once a map exists, setData
 * adds one pin per entry, installs a custom info window and animates the camera to the current GPS
 * fix. Each marker carries its merchant id as its title, which the info window and addMarker use
 * to find the entry again in listMap. The user's own marker is titled "My Location" and gets the
 * default window.
 */
package com.torrotec.mcoupon.nearby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.data.ObjMap;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NearbyHeaderMap extends SupportMapFragment {

	/**
	 * Stays null until onActivityCreated or initilizeMap obtains the map; while it is null,
	 * setData keeps the list but draws nothing.
	 */
	GoogleMap mapView;
	private SupportMapFragment fm;
	private Activity activity;
	/**
	 * Captured in onCreateView and reused by the info window adapter to inflate every window.
	 */
	private LayoutInflater inflater;

	/**
	 * Starts empty, so lookups made before setData return -1.
	 */
	private List<ObjMap> listMap = new ArrayList<ObjMap>();

	public NearbyHeaderMap(Activity context)
	{
		activity = context;					
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The info window reads the merchant's logo on the main thread. The detail and profile
		// pages permit that too, but this page can open before either of them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflater = layoutInflater;
		View view = super.onCreateView(layoutInflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Replaces the activity given to the constructor with the one the fragment is attached to.
		activity = getActivity();

		mapView = getMap();
	}	 

	public void setData(List<ObjMap> list)
	{
		listMap = list;
		initilizeMap();
	}

	private void initilizeMap() {
		// Fallback when getMap returned nothing at activity creation: the code asks this
		// fragment's manager for a map fragment with id R.id.map.
		if (mapView == null) {
			fm = (SupportMapFragment) getFragmentManager().findFragmentById(
					R.id.map);
			mapView = fm.getMap();  
		}

		if(mapView != null)
		{
			mapView.setOnMapClickListener(onMapClickListener);
			addDataToMarker();
			// Centres on the current GPS fix from GlobalVars.gps, not on any merchant.
			moveCamera(GlobalVars.gps.getLatitude(), GlobalVars.gps.getLongitude());
		}
	}

	public void moveCamera(double lat, double longti){

		// The camera uses a fixed zoom of 19, whatever the spread of the pins.
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(lat, longti)).zoom(19).build();

		MarkerOptions marker = new MarkerOptions().position(
				new LatLng(lat, longti)).title("My Location");		

		// Each call adds another "My Location" marker, and markers already on the map stay in
		// place.
		mapView.addMarker(marker);

		mapView.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	public void addDataToMarker() {
		for (int i = 0; i < listMap.size(); ++i) {
			// addMarker checks each id against listMap again before placing a pin.
			addMarker(listMap.get(i).latitude, listMap.get(i).longitude, listMap.get(i).id);
		}
		// The adapter is installed after the pins are placed; it reads listMap each time a window
		// opens.
		setInfoWindow(mapView);
	}

	public void setInfoWindow(GoogleMap map) {
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker marker) {

				View myContentView = null;

				// Returning null here makes the map call getInfoContents, which also returns null,
				// so the user's marker shows the default window with its title.
				if(marker.getTitle().equals("My Location"))
					myContentView = null;
				else
				{
					myContentView = inflater.inflate(R.layout.map_bg_marker, null, false);
					final ImageView		map_thumb				= (ImageView)	myContentView.findViewById(R.id.map_thumb);					
					final TextView		txt_merchant_name		= (TextView)	myContentView.findViewById(R.id.txt_merchant_name);
					final TextView		txt_address				= (TextView)  	myContentView.findViewById(R.id.txt_address);

					// The title holds the merchant id. For example, a marker titled "42" matches
					// the first entry whose id.toString() is "42".
					final int index = returnIndexOfDataMap(marker.getTitle(), listMap);

					if(index != -1)
					{
						txt_merchant_name.setText(listMap.get(index).merchant_name);
						txt_address.setText(listMap.get(index).address);

						// getInfoWindow is called on the main thread, where runOnUiThread runs the
						// Runnable at once. The logo is therefore set before the view is returned
						// and drawn.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setImageFromUrl(listMap.get(index).logo, map_thumb);
							}
						});
					}
				}
				return myContentView;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker arg0) {
			}
		});
	}

	public void setImageFromUrl(String path, ImageView imageView){

		// Null or empty paths are skipped. Any failure is only logged, and the view is left
		// unchanged. The map draws the info window once, when getInfoWindow returns, so the logo
		// is read before that.
		if(path != null && !path.equals(""))
		{
			try{
				URL url = new URL(path);
				// The connection is opened and the whole stream decoded before returning.
				// decodeStream gives null for undecodable data, which leaves the view with no
				// image.
				Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
				imageView.setImageBitmap(bmp);
			}catch(Exception e){ 
				Log.v("TEST", "e: "+e.toString());	
			}
		}
	}

	public void addMarker(double latitude, double longitude, String id) {
		final MarkerOptions marker = new MarkerOptions().position(
				new LatLng(latitude, longitude)).title(id);

		// A pin is placed only when the id exists in listMap; any other id is skipped without
		// notice.
		int indexMap = returnIndexOfDataMap(id, listMap);

		if(indexMap != -1)
		{
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			mapView.addMarker(marker);
		}
	}

	/**
	 * Listener with an empty body, installed by initilizeMap, so a tap on the map does nothing.
	 */
	public GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng arg0) {
		}
	};

	/**
	 * Renders a view off-screen into a bitmap. The view is laid out against the full display size,
	 * then drawn onto a canvas sized to its measured width and height. The context is cast to
	 * Activity, so any other context throws.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
		.getMetrics(displayMetrics);

		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		// The bitmap takes the size from measure, not the display-sized layout bounds.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}	

	/**
	 * Linear search that compares each entry's id.toString() with the given id. The first match
	 * wins, and -1 is returned for an empty list or no match.
	 */
	public int returnIndexOfDataMap(String id, List<ObjMap> lst)
	{
		int index = -1;

		for(int i =0; i < lst.size(); i++)
		{
			if(id.equals(lst.get(i).id.toString()))
			{
				index = i;
				break;
			}
		}
		return index;
	}
}
