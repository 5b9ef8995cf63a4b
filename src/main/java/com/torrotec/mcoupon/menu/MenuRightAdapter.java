/*
 * Renders the right-menu rows by group: each row is inflated from the layout for its group and
 * then filled. The header shows the user's avatar, name, points and notification badge from
 * GlobalVars.user. Item rows show a label, an optional count and a drawable looked up by name. The
 * language row holds a switch that sets, saves and reloads the app language, then calls the
 * LangListener so the menu rebuilds.
 */
package com.torrotec.mcoupon.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.meg7.widget.CustomShapeImageView;
import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.LangListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MenuRightAdapter extends ArrayAdapter<MenuRightItem> {

	private Activity activity;
	/**
	 * This is the same list instance MenuRight edits, so its changes show after
	 * notifyDataSetChanged.
	 */
	private List<MenuRightItem> data = null;
	private LangListener listener;

	public MenuRightAdapter(Activity mainActivity, int resourceId,
			List<MenuRightItem> arr) {
		super(mainActivity, resourceId, arr);

		this.activity = mainActivity;
		data = arr;
	}
	
	public void addListener(LangListener event) {
		listener = event;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every known group inflates a fresh view, so a recycled convertView is not reused. A
		// group outside -2 to 4 returns convertView unchanged and unfilled.
		View row = convertView;

		final MenuRightItem item = data.get(position);

		if (item.group == -1) { // Line
			// Inflating with a null parent is what the InflateParams lint suppression on the class
			// covers.
			row = activity.getLayoutInflater().inflate(
					R.layout.menu_right_line, null);
		} else if (item.group == -2) { // End
			row = activity.getLayoutInflater().inflate(R.layout.menu_right_end,
					null);
		} else if (item.group == 0) { // Header
			row = activity.getLayoutInflater().inflate(
					R.layout.menu_right_header, null);
		} else if (item.group >= 1 && item.group < 4) { // Item
			row = activity.getLayoutInflater().inflate(R.layout.menu_right_item, null);
		} else if (item.group == 4) { // Language switch
			row = activity.getLayoutInflater().inflate(
					R.layout.menu_right_lang, null);
		}

		if (item.group == 0) { // Header
			// Load MyInfo
			GlobalVars.loadUserInfo(activity);
			JSONObject user = GlobalVars.user;

			String link_avatar = "";
			String username = "";
			int notifi_num = 0;
			int point = 0;
			
			// The reads stop at the first missing key. Without "avatar", the link stays "" and the
			// other fields keep their defaults.
			try {
				// The random suffix makes the avatar link differ on each call, so "a" becomes
				// something like "a/0/0.42...".
				link_avatar = user.getString("avatar")+"/0/"+Math.random();
				notifi_num = user.getInt("count_notification");
				username = user.getString("full_name");
				point = user.getInt("point");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			TextView notifi = (TextView) row.findViewById(R.id.notifi);
			notifi.setText(String.valueOf(notifi_num));
			// The badge is hidden by default and shown only for a count above 0.
			notifi.setVisibility(View.GONE);
			if (notifi_num > 0) {
				notifi.setVisibility(View.VISIBLE);
			}

			TextView full_name = (TextView) row.findViewById(R.id.full_name);
			// The name is parsed as HTML, so entities and simple tags in it render as formatted
			// text.
			full_name.setText(Html.fromHtml(username));
			
			TextView txt_point = (TextView) row.findViewById(R.id.txt_point);
			txt_point.setText(String.valueOf(point));

			CustomShapeImageView avatar = (CustomShapeImageView) row.findViewById(R.id.avatar);
			GlobalVars.loadImage(activity, link_avatar, avatar);

			GlobalVars.setFontRegular(getContext(), txt_point);
			GlobalVars.setFontRegular(getContext(), full_name);
		} else if (item.group >= 1 && item.group < 4) {
			TextView lName = (TextView) row.findViewById(R.id.lName);
			TextView lNoti = (TextView) row.findViewById(R.id.lNoti);
			ImageView thumb = (ImageView) row.findViewById(R.id.thumb);

			thumb.setImageBitmap(null);

			lNoti.setText("");

			lName.setText(item.name);

			// A count of 3 shows "(3)", while zero leaves the field empty.
			if (item.noti > 0) {
				lNoti.setText("(" + item.noti + ")");
			}
			
			Resources res = activity.getResources();
			// The drawable is looked up by name in the app package, for example "right_icon_2".
			int picId = res.getIdentifier(item.icon, "drawable", GlobalVars.packageApp);
			thumb.setImageResource(picId);

			GlobalVars.setFontRegular(getContext(), lName);
			GlobalVars.setFontRegular(getContext(), lNoti);
		} else if (item.group == 4) { // switch language
			TextView lName = (TextView) row.findViewById(R.id.lName);
			Switch switchLang = (Switch)row.findViewById(R.id.switchLang);
			
			GlobalVars.setFontRegular(getContext(), switchLang);
			
			// Checked means English; any language code other than "en" shows the switch off.
			if (GlobalVars.lang.equals("en")) {
				switchLang.setChecked(true);
			} else {
				switchLang.setChecked(false);
			}

			// The listener is attached after setChecked, so setting the initial state does not
			// trigger a language change.
			switchLang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isChecked is true when the switch is in the On (English) position
                	
                	if (isChecked) {
                		GlobalVars.lang = "en";
                	} else {
                		GlobalVars.lang = "vn";
                	}
                	
                	// The language is saved and the texts reloaded before notifying, so the
                	// rebuilt rows read their labels in the new language.
                	GlobalVars.saveLanguage(activity, GlobalVars.lang);
                	GlobalVars.loadTextLanguage(activity);
                	
                	if (listener != null) {
    					listener.onReloadChangeLang();
    				}
                }
            });
			
			GlobalVars.setFontRegular(getContext(), lName);
		}

		return row;
	}
}
