/*
 * Shows one location on a full-screen map, together with the device position from GlobalVars.gps.
 * The location arrives as a serialized ObjMap under the "ObjMap" extra. onCreate puts it into
 * listMap before initilizeMap runs, because markers and info windows are looked up in that list.
 * Data markers carry the item's id as their title, and the info window adapter uses that title to
 * find the item again. The device marker is titled "My Location" and gets the default window.
 */
package com.torrotec.mcoupon.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MapFullActivity extends FragmentActivity {
	private Button						btnClose;
	private Activity 					_activity;
	private GoogleMap 					mapView;
	private ObjMap 						data;
	private LinearLayout				map_holder;
	private List<ObjMap>	      		listMap		= new ArrayList<ObjMap>();
	private SupportMapFragment  		fm;
	
	View.OnClickListener onClose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_activity.finish();
		}
	};
	
	public GoogleMap.OnMapClickListener 	onMapClickListener = new GoogleMap.OnMapClickListener() {
		
		public void onMapClick(LatLng arg0) {
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen_map);
		_activity = this;
		btnClose	   		= (Button) findViewById(R.id.btnClose);
		map_holder			= (LinearLayout) findViewById(R.id.map_holder);
		Intent i 			= getIntent();
		// getExtras() must be non-null and hold the "ObjMap" entry, or this line throws.
		data				= (ObjMap)i.getExtras().getSerializable("ObjMap");
		listMap.add(data);
		btnClose.setOnClickListener(onClose);
		GlobalVars.setFontRegular(_activity, btnClose);
		initilizeMap();

	}
	
	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		// When the fragment returns no map, the block below is skipped and the screen shows no
		// camera move and no markers.
		if (mapView == null) {
			fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_full);
			mapView = fm.getMap();
		}
		
		// The camera goes to the device first. addDataToMarker then moves it to each data marker
		// in turn, so with the one item from onCreate it ends on that location.
		if (mapView != null){
			mapView.setOnMapClickListener(onMapClickListener);
			moveCamera(GlobalVars.gps.getLatitude(), GlobalVars.gps.getLongitude());
			addMyLocation();	
			addDataToMarker();
		}

	}
	
	public void moveCamera(double lat, double longti){
		// Every move uses zoom 12, so the zoom level stays the same across calls.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, longti)).zoom(12).build();
		mapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
	
	private void addMyLocation(){
		MarkerOptions marker = new MarkerOptions().position(new LatLng(GlobalVars.gps.getLatitude(), GlobalVars.gps.getLongitude())).title("My Location");

		mapView.addMarker(marker);
	}
	
	public void addDataToMarker(){
		for ( int i = 0; i < listMap.size(); i ++){
			addMarker(listMap.get(i).latitude, listMap.get(i).longitude, listMap.get(i).id);
		}
	    setInfoWindow(mapView);
	}
	
	/**
	 * For data markers, the whole info window is replaced with map_bg_marker. For the device
	 * marker, getInfoWindow returns null, so the map falls back to getInfoContents; that also
	 * returns null, so the default window is drawn.
	 */
	public void setInfoWindow(GoogleMap mMap) {
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			public View getInfoContents(final Marker arg0) {
				return null;
			}

			public View getInfoWindow(Marker arg0) {
				View myContentView = null;
				if (!arg0.getTitle().equals("My Location")){
					myContentView = getLayoutInflater().inflate(R.layout.map_bg_marker, null, false);
					final ImageView map_thumb    		= (ImageView) myContentView.findViewById(R.id.map_thumb);
					TextView txt_merchant_name 	= (TextView) myContentView.findViewById(R.id.txt_merchant_name);
					TextView txt_address 		= (TextView) myContentView.findViewById(R.id.txt_address);
					
					// The marker title is the item id, which maps the tapped marker back to its
					// ObjMap. With -1, the name and address keep the text the layout gives them.
					final int index = returnIndexOfDataMap(arg0.getTitle(), listMap);
					if (index != -1){
						txt_merchant_name.setText(listMap.get(index).merchant_name);
						txt_address.setText(listMap.get(index).address);
						
						_activity.runOnUiThread(new Runnable() {
							public void run() {
								setImageFromUrl(listMap.get(index).logo, map_thumb);
							}
						});
					}
				}
	            
				return myContentView;
			}

		});
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

			public void onInfoWindowClick(Marker arg0) {
			}
		});
	}
	
	public void setImageFromUrl(String path, ImageView imageView){
		// A null or empty path leaves the image as it is. Any connection or decode error is logged
		// under "TEST" and also leaves the image unchanged.
		if (path != null && !path.equals("")){
			try
	        {
	            URL url = new URL(path);
	            Bitmap myBitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
	            
	            imageView.setImageBitmap(myBitmap);
	        }
	        catch (Exception e)
	        {
	            Log.v("TEST", "e: "+ e.toString());
	        }
		}
    }
	
	public void addMarker(double latitude, double longitude, String id){
		MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(id);
		// The marker is added only when id matches an entry in listMap. addDataToMarker passes ids
		// taken from listMap itself, so each of its items gets a pin and a camera move.
		int index = returnIndexOfDataMap(id, listMap);
		if (index != -1){
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			mapView.addMarker(marker);	
			moveCamera(latitude, longitude);	
		}
	}

	/**
	 * Renders a view into a bitmap. The view gets wrap_content params, is measured and laid out
	 * against the screen size, and is then drawn on a canvas backed by an ARGB_8888 bitmap of its
	 * measured size. The context must be an Activity.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.buildDrawingCache();
	    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bitmap);
	    view.draw(canvas);

	    return bitmap;
	}
	
	/**
	 * Scans the list in order and returns the first index whose id string equals id, or -1 when
	 * none does. id and each entry's id must be non-null.
	 */
	public int returnIndexOfDataMap(String id, List<ObjMap> lst){
		int index = -1;
		for (int i = 0; i < lst.size(); i ++){
			if (id.equals(lst.get(i).id.toString())){
				index = i;
				break;
			}
		}
		return index;
	}
}
