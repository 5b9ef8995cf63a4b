/*
 * Holds app-wide static state and helpers shared across screens: server endpoint URLs built from
 * one host, user and language settings stored in the "Mcoupon" shared preferences, the loaded
 * translation table, push registration values, and small UI helpers for fonts, images, rounded
 * bitmaps, HTML text and the soft keyboard. The endpoint strings are concatenated once, when the
 * class initializes, so their values depend on the order of the fields. User data flows from
 * preferences through loadUserInfo into the static user object, which updatePointForUser edits,
 * saves and reloads. loadTextLanguage fills the translation table from an asset chosen by lang,
 * and getTextLanguage reads from that table.
 */
package com.torrotec.mcoupon.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.menu.MenuLeftItem;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalVars {

	// font
	
	public static String fontBold = "fonts/Roboto-Bold.ttf";
	/**
	 * Asset-relative paths that the setFont helpers pass to Typeface.createFromAsset.
	 */
	public static String fontLight = "fonts/Roboto-Light.ttf";
	public static String fontRegular = "fonts/Roboto-Regular.ttf";
	
	// Device info
	public static String deviceid;
	/**
	 * Also the prefix of DISPLAY_MESSAGE_ACTION, which is declared later in the class and so sees
	 * this value when it initializes.
	 */
	public static String packageApp = "com.torrotec.mcoupon";
	
	// Path link
	static public String HOST = System.getProperty("mcoupon.host", "https://app.example/");
	/**
	 * Read from the mcoupon.host system property when the class initializes, with a built-in
	 * default as fallback. Every LINK_ constant below is concatenated from HOST at that moment, so
	 * assigning HOST later leaves them pointing at the old host.
	 */
	static public String LINK_LOGIN = HOST + "user/login";
	static public String LINK_GET_USER = HOST + "user/get_user";
	static public String LINK_REGISTER = HOST + "user/register";
	static public String LINK_FORGET_PASSWORD = HOST + "user/forget_password";
	static public String LINK_UPLOAD_AVATAR = HOST + "user/upload_avatar";
	static public String LINK_UPDATE_PROFILE = HOST + "user/update_user";
	static public String LINK_GET_MESSAGE = HOST + "user/get_message";
	
	static public String LINK_GET_HELP = HOST + "help/get_help";
	static public String LINK_INSERT_HELP = HOST + "help/inset_help";
	
	static public String LINK_GET_LIST_GIFT = HOST + "gift/get_gift";
	static public String LINK_GET_HISTORY_GIFT = HOST + "gift/get_history";
	static public String LINK_GET_POST_GIFT = HOST + "gift/user_get_gift";
	
	static public String LINK_GET_CATEGORY = HOST + "coupon/get_list_category";
	static public String LINK_GET_COUPON_BOOKMARK = HOST + "coupon/get_list_coupon_bookmark";
	
	static public String LINK_GET_COUPON_HISTORY = HOST + "coupon_history/get_list_history";
	static public String LINK_GET_COUPON_SUGGESTED = HOST + "coupon_history/get_list_suggested";
	
	static public String LINK_GET_BANNER = HOST + "coupon/get_banner";
	static public String LINK_GET_COUPON_HOME = HOST + "coupon/get_home";
	static public String LINK_GET_COUPON_HOME_TYPE = HOST + "coupon/get_home_type";
	
	static public String LINK_GET_COUPON_CATE = HOST + "coupon/get_list_by_category";
	static public String LINK_GET_COUPON_NEARBY = HOST + "coupon/get_list_nearby";
	static public String LINK_GET_COUPON_SEARCH = HOST + "coupon/get_coupon_search";
	
	static public String LINK_GET_DETAIL_COUPON = HOST + "coupon/get_detail_coupon";
	static public String LINK_GET_LIKE_COUPON = HOST + "coupon/like_coupon";
	static public String LINK_GET_CODE_COUPON = HOST + "coupon/get_code_coupon";
	static public String LINK_GET_FAVOURITE_COUPON = HOST + "coupon/favourite_coupon";
	static public String LINK_GET_SHARE_COUPON = HOST + "coupon/share_coupon";
	
	static public String LINK_GET_INFO_COUPON = HOST + "coupon/get_info_coupon";
	static public String LINK_GET_LOCATION_COUPON = HOST + "coupon/get_location_coupon";
	static public String LINK_GET_GALLERY_COUPON= HOST + "coupon/get_gallery_coupon";
	
	static public String LINK_GET_COMMENTS = HOST + "coupon/get_comment";
	static public String LINK_GET_LAST_COMMENTS = HOST + "coupon/get_last_comment";
	static public String LINK_POST_COMMENTS = HOST + "coupon/post_comment";
	
	static public String LINK_POST_ADMIN = HOST + "merchant/check_code_admin";
	
	/**
	 * Unlike the other endpoints, this one ends with a slash, so an identifier can be appended to
	 * it directly.
	 */
	static public String LINK_GET_IMAGE_GIFT = HOST + "app_mobile/get_image_get_gift/";
	
	/**
	 * Fragments for an HTML page: viewport and UTF-8 meta tags, then html and body style rules
	 * that fix the page scale, pad the body by 10px and center images, video and iframes.
	 */
	static public String kDefaultDocumentMeta = "<meta name=\"viewport\" content=\"initial-scale=1.0; user-scalable=0; minimum-scale=1.0; maximum-scale=1.0\"/><meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
	static public String kDefaultDocumentHtmlStyle = "html {-webkit-touch-callout:none; -webkit-tap-highlight-color:rgba(0,0,0,0); -webkit-text-size-adjust:none; word-wrap:break-word;}";
	static public String kDefaultDocumentBodyStyle = "body {margin:0; padding:10px; font-family:Roboto-Regular; font-size:15; line-height:auto;} a:link {color: #3A75C4; text-decoration: underline;} img,video,iframe {display:block; padding:0 0 5px; margin:0 auto;} table {font-size:10px;} * {overflow-x:hidden;}";

	
	// ================= GOOGLE PUSH ================
	public static boolean registed = false;
	/**
	 * The push registration id. ProgressAccount sends it as the token parameter on login,
	 * registration and user checks, so those requests carry null until it is assigned.
	 */
	public static String regId;
	public static String projectID = "YOUR_GCM_PROJECT_ID";
	
	/**
	 * Intent used to display a message in the screen.
	 */
	public static String DISPLAY_MESSAGE_ACTION = packageApp + ".DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static String EXTRA_MESSAGE = "data";

	/**
	 * Notifies UI to display a message.
	 */
	
	static public void displayMessage(Context context, String data) {
		// The broadcast action is the package name plus .DISPLAY_MESSAGE, and the text rides in
		// the data extra; only receivers registered for that action get it.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(GlobalVars.EXTRA_MESSAGE, data);
		context.sendBroadcast(intent);
	}
	
	// =======LOADING USER=======
	static public JSONObject user = null;

	/**
	 * Reads the user_info string from the Mcoupon preferences (mode 0, private) and parses it. A
	 * missing entry or unparsable JSON yields null, and in every case the result also replaces the
	 * static user field.
	 */
	static public JSONObject loadUserInfo(Activity activity) {
		String smg = activity.getApplicationContext().getSharedPreferences("Mcoupon", 0).getString("user_info", null);
		JSONObject data = null;
		if (smg != null) {
			try {
				data = new JSONObject(smg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		user = data;
		return data;
	}
	/**
	 * Writes data's JSON text under user_info with a synchronous commit. It does not touch the
	 * static user field, so callers reload through loadUserInfo to see the change.
	 */
	static public void saveUserInfo(Activity activity, JSONObject data) {
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("Mcoupon", 0);
		SharedPreferences.Editor editor = pref.edit();
		String user_info = data.toString();
		editor.putString("user_info", user_info);
		editor.commit();
	}
	
	static public void clearUserInfo(Activity activity) {
		// Clears the whole Mcoupon preferences file, so the saved language is removed along with
		// user_info.
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("Mcoupon", 0); 
		SharedPreferences.Editor editor = pref.edit(); 

		editor.clear();
		editor.commit(); 
	}
	
	static public void updatePointForUser(Activity activity, int point) {
		// The static user must already be loaded. This sets point on that object, saves it, then
		// reloads so user is rebuilt from the stored text; for example, point 120 leaves user_info
		// holding "point":120.
		try {
			user.put("point", point);
			saveUserInfo(activity, user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		loadUserInfo(activity);
	}
	// =======SAVED LANGUAGE=======
	static public String loadLanguage(Activity activity) {
		// Returns null when no language has been saved.
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("Mcoupon", 0);
		String language = pref.getString("language", null); 
		
		return language;
	}
	static public void saveLanguage(Activity activity, String lang) {
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("Mcoupon", 0);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString("language", lang);
		editor.commit();
	}
	static public void clearLanguage(Activity activity) {
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("Mcoupon", 0); 
		SharedPreferences.Editor editor = pref.edit(); 
		
		// Removes only the language key, unlike clearUserInfo, which wipes every key.
		editor.remove("language");
		editor.commit();
	}
	
	// =======LOADING Language=======
	  
	static public String loadJSONFromAsset(Context context, String filename) {  
	    String json = null;  
	  
	    // Sizes the buffer from available(), fills it with one read and decodes it as UTF-8. Any
	    // IOException, such as a missing asset, returns null.
	    try {  
	        InputStream is = context.getAssets().open(filename);  
	        int size = is.available();  
	        byte[] buffer = new byte[size];    
	        is.read(buffer);  
	        is.close();  
	        json = new String(buffer, "UTF-8");    
	    } catch (IOException ex) {   
	    	ex.printStackTrace();  
	        return null;  
	    } 
	    
	    return json;  
	}
	
	/**
	 * Translation table filled by loadTextLanguage and read by getTextLanguage. It stays null
	 * until loaded, or if parsing fails.
	 */
	static public JSONObject language = null;
	
	/**
	 * Returns null instead of throwing when str is not valid JSON.
	 */
	static public JSONObject convertStringToJSONObject(String str) {
		JSONObject object = null;
		try {
			object = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	static public void loadTextLanguage(Activity activity) {
		// The asset name comes from lang: with lang "en" the file is language_en.json, so lang
		// must be set before this call.
		String language = loadJSONFromAsset(activity, "language_" + lang + ".json");
		
		GlobalVars.language = convertStringToJSONObject(language);
	}
	
	static public String getTextLanguage(String name) {
		// Returns the empty string when no table is loaded or the key is absent.
		String txt = "";
		if (GlobalVars.language != null) {
			try {
				txt = (String) GlobalVars.language.get(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return txt;
	}
	
	// ======= DEVICE NAME =======
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker when the model already starts with it. Manufacturer "acme"
		// with model "X1" gives "Acme X1", and model "acme X1" also gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	private static String capitalize(String s) {
		// Null or empty input gives the empty string. Otherwise only the first character is
		// upper-cased, so "xy" becomes "Xy".
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		} 
	}
	
	// =======CHECK EMAIL===========
	public static final boolean isValidEmail(CharSequence target) {
		// Null or empty text is rejected before the platform email pattern is matched against the
		// whole sequence.
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	// ========HIDE SOFT KEYBOARD===========
	public static void hideSoftKeyboard(Activity mActivity) {
		InputMethodManager inputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// With no view in focus there is no keyboard to hide.
		if (mActivity.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), 0);
	}
	
	// ======== GPS =========
	public static GPSTracker gps;

	public static void getGPS(Context mContext) {
		// Each call replaces the shared tracker with a new one bound to mContext.
		gps = new GPSTracker(mContext);
	}
	
	// ======== ROUND CORNER IMAGE =========
	
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels , int w , int h, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR  ) {
	    // The output is w by h. The first draw paints an opaque rounded-rectangle mask, and each
	    // square flag paints one quadrant solid so that corner loses its rounding.
	    Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, w, h);
	    final RectF rectF = new RectF(rect);
	    // The corner radius is pixels scaled by screen density: 8 at density 2.0 gives 16 px.
	    final float roundPx = pixels*densityMultiplier;

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    //Make Top-left corner square 
	    if(squareTL ){
	        canvas.drawRect(0, 0, w/2, h/2, paint);
	    }
	    //Make Top-right corner square 
	    if(squareTR ){
	        canvas.drawRect( w/2, 0, w, h/2, paint);
	    }
	    //Make bottom-left corner square 
	    if(squareBL ){
	        canvas.drawRect(0, h/2, w/2, h, paint);
	    }
	    //Make bottom-right corner square 
	    if(squareBR ){
	        canvas.drawRect(w/2, h/2, w, h, paint);
	    }

	    // SRC_IN keeps the input only where the mask is opaque, so the mask has to be drawn first.
	    // The input is drawn unscaled from the top-left, and anything beyond w by h is cut off.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(input, 0,0, paint);
	    return output;
	}
	
	public static void setFontTitle(Activity activity, TextView title_page) {
		// Each call creates a new Typeface from the asset; setFontTitle and setFontBold apply the
		// same bold file.
		Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), GlobalVars.fontBold);
        title_page.setTypeface(tfBold);
	}
	
	public static void setFontRegular(Context activity, TextView title_page) {
		Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), GlobalVars.fontRegular);
        title_page.setTypeface(tfBold);
	}
	
	public static void setFontBold(Context activity, TextView title_page) {
		Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), GlobalVars.fontBold);
        title_page.setTypeface(tfBold);
	}

	// Load Image
	
	public static void loadImage(Activity activity, String link, ImageView img) {
		// The link is trimmed before use, so it must not be null.
		String link_img = link.trim();
		// Configures the shared ImageLoader on first use with a frequency-limited memory cache of
		// 5 * 1024 * 1024 = 5,242,880 bytes; later calls reuse that setup.
		if (!ImageLoader.getInstance().isInited()) {
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
		            .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
		            .build();
		    ImageLoader.getInstance().init(config);
		}
		
		// Shows the stub, empty and error drawables while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk and decoded as RGB_565, which has no
		// alpha and uses 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.build();
		
		ImageLoader.getInstance()
			.displayImage(link_img, img, options);
	}
	
	// show html description

	public static String displayHtmlText(String txt) {
		String description = "";
		try {
			// Reverses postHtmlText's URL encoding and then strips the markup. For example,
			// %3Cb%3EHi%3C%2Fb%3E decodes to <b>Hi</b> and yields Hi.
			description = Html.fromHtml(URLDecoder.decode(txt, "UTF-8")).toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return description;
	}
		
	public static String postHtmlText(String txt) {
		String description = "";
		try {
			// Form-encodes as UTF-8, so a space becomes + and < becomes %3C.
			description = URLEncoder.encode(txt, "UTF-8").toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return description;
	}
	
	//====================================
	
	public static String lang = "";
	public static String token = "";
	public static String device = "";
	
	/**
	 * Screen size in pixels, zero until assigned.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/**
	 * Shared mutable list of left-menu category items, created empty when the class initializes.
	 */
	public static List<MenuLeftItem> listCategory = new ArrayList<MenuLeftItem>();
	
}
