/*
 * Edits the profile held in GlobalVars.user. onCreateView binds the layout's fields and click
 * handlers, and onStart fills them through showData. The update button runs onCheckSubmit, which
 * checks the fields in a fixed order and, if they pass, hands them to a new ProfileProgressData
 * run as "update". The reply comes back through onPostExecute(String, JSONObject), which closes
 * the progress dialog and saves the returned info. The avatar button offers gallery or camera, and
 * onActivityResult decodes the picture, shows a small copy and uploads it as "change_avatar", with
 * isChangeAvatar keeping that picture from being replaced on the next onStart.
 */
package com.torrotec.mcoupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrero.core.RalreroLog;
import com.meg7.widget.CustomShapeImageView;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.event.HomeDataListener;
import com.torrotec.mcoupon.profile.ProfileProgressData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PageProfile extends Fragment implements HomeDataListener {
	
	// Key for the saved instance state
    private static final String KEY_USE_TOGGLABLE_LANGUAGE = "detail_usetog";
  
	/**
	 * Kept across recreation: it is written in onSaveInstanceState and read back in onCreateView
	 * when a saved state exists.
	 */
	private boolean useTogglableLanguage=false;

	private Activity activity;
	private View layout;
	private TextView title_page,title_change_pass,title_info,txt_brithday;
	private EditText txt_email,txt_full_name,txt_phone,txt_job,txt_address,txt_current_password,txt_new_password,txt_re_new_password;
	private Button btn_back,btn_change_avatar,btn_update;
	/**
	 * Replaced by a new instance for every profile submit and every avatar upload, and this
	 * fragment registers itself as its listener each time.
	 */
	private ProfileProgressData mService;
	private CustomShapeImageView avatar;
	/**
	 * Set true by any activity result, including a cancelled one, and cleared by onStart after it
	 * is checked. onCreateView sets it false first, so onStart does not unbox a null.
	 */
	private Boolean isChangeAvatar;
	private ProgressDialog progressDialog;
	/**
	 * Holds the last picked or captured avatar. The previous one is recycled before a new one is
	 * stored, so only one full bitmap is held here.
	 */
	private Bitmap bitmapAvatar;
	private ContainerListener listener;
	
	/**
	 * Holds the birthday picker's selection. It starts at the current date, not at the stored date
	 * of birth, and keeps the last pick while the view lives.
	 */
	private Calendar myCalendar;

	private DatePickerDialog.OnDateSetListener date ;

	public PageProfile(Activity activity,ContainerListener listener) {

		this.useTogglableLanguage = false;
		this.activity = activity;
		this.listener = listener;
		
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {

		
		super.onInflate(activity, attrs, savedInstanceState);
		
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// Lifts all StrictMode thread checks for the calling thread, so disk or network work done
		// on it, such as the media query in getpath, is not reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		
		layout = inflater.inflate(R.layout.page_profile, container,false);	
		
		// Only the language flag is restored here; the field contents come from showData in
		// onStart.
		if (savedInstanceState != null ) {
			this.useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);
		}
				

		
		title_page = (TextView) layout.findViewById(R.id.title_page);
		
		btn_back = (Button) layout.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(onClickButtonBack);
		
		avatar = (CustomShapeImageView) layout.findViewById(R.id.avatar);
		btn_change_avatar = (Button) layout.findViewById(R.id.btn_change_avatar);
		
		txt_email = (EditText) layout.findViewById(R.id.txt_email);
		txt_full_name = (EditText) layout.findViewById(R.id.txt_full_name);
		txt_phone = (EditText) layout.findViewById(R.id.txt_phone);
		txt_job = (EditText) layout.findViewById(R.id.txt_job);
		txt_address = (EditText) layout.findViewById(R.id.txt_address);
		title_change_pass = (TextView) layout.findViewById(R.id.title_change_pass);
		txt_brithday = (TextView) layout.findViewById(R.id.txt_brithday);
		title_info = (TextView) layout.findViewById(R.id.title_info);
		
		txt_current_password = (EditText) layout.findViewById(R.id.txt_current_password);
		txt_new_password = (EditText) layout.findViewById(R.id.txt_new_password);
		txt_re_new_password = (EditText) layout.findViewById(R.id.txt_re_new_password);
		
		btn_update = (Button) layout.findViewById(R.id.btn_update);
		
		btn_change_avatar.setOnClickListener(onChangeAvatar);
		btn_update.setOnClickListener(onSubmit);
		

	    myCalendar = Calendar.getInstance();
	    // DatePicker reports months from 0, the same base that Calendar.MONTH uses, so the values
	    // go in unchanged.
	    date = new DatePickerDialog.OnDateSetListener() {
		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		                          int dayOfMonth) {
		        myCalendar.set(Calendar.YEAR, year);
		        myCalendar.set(Calendar.MONTH, monthOfYear);
		        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        updateLabel();
		    }
		};
		
		
		txt_brithday.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	RalreroLog.Trace("setOnClickListener");
		    	// The dialog opens at myCalendar's date, so a second tap shows the last picked
		    	// day.
		    	new DatePickerDialog(activity, date,  myCalendar
		                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
		                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
		    }
		});
		
		// A fresh view starts with no picked bitmap and lets the first onStart load the stored
		// data.
		isChangeAvatar=false;
		bitmapAvatar=null;
		
		this.setFonts();
		
		return layout;
	}
	
	 private void setFonts(){		 
		 GlobalVars.setFontTitle(activity, title_page); 
		 GlobalVars.setFontRegular(activity, txt_email);
		 GlobalVars.setFontRegular(activity, txt_full_name);
		 GlobalVars.setFontRegular(activity, txt_phone);
		 GlobalVars.setFontRegular(activity, txt_job);
		 GlobalVars.setFontRegular(activity, txt_address);
		 GlobalVars.setFontRegular(activity, title_change_pass);
		 GlobalVars.setFontRegular(activity, txt_brithday);
		 GlobalVars.setFontRegular(activity, title_info);
		 GlobalVars.setFontRegular(activity, txt_current_password);
		 GlobalVars.setFontRegular(activity, txt_new_password);
		 GlobalVars.setFontRegular(activity, txt_re_new_password);
		 GlobalVars.setFontRegular(activity, btn_update);
	 }
	 
	 
	/**
	 * Shows a two-button chooser, and each button starts an activity with the request code that
	 * onActivityResult switches on. onChangeAvatar calls it with an empty title and a localized
	 * prompt.
	 */
	public void chooseImageDialog(String title, String message,
			Context context, final boolean redirectToPreviousScreen) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		// Request code 1: pick from gallery
		alertDialog.setPositiveButton("Gallery",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Request code 1 marks a gallery pick in onActivityResult. The picker lists the
				// shared-storage image collection, where the user's photos are.
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		});

		// Request code 2: capture with camera
		alertDialog.setNegativeButton("Camera",	new DialogInterface.OnClickListener() {
					// Request code 2 routes the result to the camera case, which reads the bitmap
					// from the result's "data" extra.
					public void onClick(DialogInterface dialog, int which) {
						Intent intentfile = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intentfile, 2);
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}
	 
	private void updateLabel() {
		// Uses a two-digit day, month and year, so 5 March 1990 becomes "05/03/90". Locale.US
		// keeps the digits the same on every device locale.
		String myFormat = "dd/MM/yy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		txt_brithday.setText(sdf.format(myCalendar.getTime()));
	}
	
	
	
	/**
	 * Uploads without a progress dialog. Its "change_avatar" result reaches onPostExecute, which
	 * acts only on "update".
	 */
	private void postAvatar(Bitmap bitmap){
		RalreroLog.Trace("postAvatar");
		mService=new ProfileProgressData();
		mService.addListener(this);		
		mService.addAvatar(bitmap);
		mService.execute("change_avatar");
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one alert shows: full
	 * name, phone, job, birthday, address, then passwords. Each key passed to showAlertSubmit is
	 * looked up as localized text.
	 */
	private void onCheckSubmit(){
		
		if(onGetTextInTextField(txt_full_name).equals("")){
			showAlertSubmit("txt_alert_full_name");
			return;
		}else{
			
			if(onGetTextInTextField(txt_phone).equals("")){
				showAlertSubmit("txt_alert_phone");
				return;
			}else{
				
				if(onGetTextInTextField(txt_job).equals("")){
					showAlertSubmit("txt_alert_job");
					return;
				}else{
					
					if(txt_brithday.getText().toString().equals("")){
						showAlertSubmit("txt_alert_dob");
						return;
					}else{
						
						if(onGetTextInTextField(txt_address).equals("")){
							showAlertSubmit("txt_alert_address");
							return;
						}else{
							
							// The password change is optional, and with all three fields empty the
							// profile is sent without it. If any one is filled, the new password
							// must be at least 6 characters and equal its repetition; for example,
							// "abc12" fails on length (5) before the match is compared.
							if(onGetTextInTextField(txt_new_password).equals("") 
									&&  onGetTextInTextField(txt_current_password).equals("")
									&&  onGetTextInTextField(txt_re_new_password).equals("")){
								onStartSubmit();
								return;
							}
							
							if(onGetTextInTextField(txt_new_password).length()<6){
								showAlertSubmit("txt_alert_password_limit");
								return;
							}else{
								
								if(!onGetTextInTextField(txt_new_password).equals(
										onGetTextInTextField(txt_re_new_password))){
									showAlertSubmit("txt_alert_password_not_math");
									return;
								}else{
									onStartSubmit();
									return;
								}
							}
							
						}
					}
				}
			}
		}
	}
	
	private void onStartSubmit(){
		// Kept in a field because onPostExecute dismisses it when the "update" reply arrives.
		progressDialog = ProgressDialog.show(activity, "","", true);
		mService=new ProfileProgressData();
		mService.addListener(this);	
		// The arguments go in this order: full name, phone, job, birthday text, address, new
		// password, current password. The birthday is taken from the TextView as shown, which is
		// dd/MM/yy after a pick.
		mService.addData(onGetTextInTextField(txt_full_name), 
				onGetTextInTextField(txt_phone),
				onGetTextInTextField(txt_job), 
				txt_brithday.getText().toString(), 
				onGetTextInTextField(txt_address), 
				onGetTextInTextField(txt_new_password),
				onGetTextInTextField(txt_current_password));
		mService.execute("update");
	}
	
	/**
	 * A null field reads as "", so the checks in onCheckSubmit can compare with "" directly.
	 */
	private String onGetTextInTextField(EditText input){
		if(input !=null){
			return input.getText().toString();
		}
		
		return "";
	}
	
	
	private View.OnClickListener onClickButtonBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no container listener set, the back button does nothing.
			if(listener!=null){
				listener.openContentBack();
			}

		}
	};
	
	private View.OnClickListener onChangeAvatar = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			chooseImageDialog("",GlobalVars.getTextLanguage("txt_action"), activity, false);
		}
	};
	
	private View.OnClickListener onSubmit = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onCheckSubmit();
		}
	};
	
	private void showAlertSubmit(String keyMassage){
		showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert_update_profile"),GlobalVars.getTextLanguage(keyMassage));
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}

	@Override
	public void onStart() {		
		super.onStart();		
		// Skips the reload once when an activity result has just set the flag, so the picked
		// avatar and any edits on screen are kept instead of being reset from GlobalVars.user.
		if(!isChangeAvatar){
			showData();
		}
		isChangeAvatar=false;
	}

	
	
	@Override
	public void onResume() {
		
		super.onResume();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_USE_TOGGLABLE_LANGUAGE, this.useTogglableLanguage);
		
	}

	
	@Override
	public void onPause() {
		
		super.onPause();
		
	}

	
	@Override
	public void onStop() {		
		RalreroLog.Trace("onStop");		
		super.onStop();
		
	}

	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		RalreroLog.Trace("onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {		
		super.onDetach();
		RalreroLog.Trace("onDetach");
	}
	
	public void showData(){
		// Labels and hints are looked up by key through GlobalVars.getTextLanguage on every call.
		title_page.setText(GlobalVars.getTextLanguage("txt_title_edit_profile"));
		title_info.setText(GlobalVars.getTextLanguage("txt_edit_info"));
		title_change_pass.setText(GlobalVars.getTextLanguage("txt_edit_change_pass"));
		txt_email.setHint(GlobalVars.getTextLanguage("holder_input_email"));
		// The email is shown but cannot be edited, and onStartSubmit does not send it.
		txt_email.setEnabled(false);
		txt_full_name.setHint(GlobalVars.getTextLanguage("holder_input_fullname"));
		txt_phone.setHint(GlobalVars.getTextLanguage("holder_input_phone"));
		txt_job.setHint(GlobalVars.getTextLanguage("holder_input_job"));
		txt_brithday.setHint(GlobalVars.getTextLanguage("holder_input_dob"));
		txt_address.setHint(GlobalVars.getTextLanguage("holder_input_address"));
		txt_current_password.setHint(GlobalVars.getTextLanguage("holder_input_current_password"));
		txt_new_password.setHint(GlobalVars.getTextLanguage("holder_input_new_password"));
		txt_re_new_password.setHint(GlobalVars.getTextLanguage("holder_input_new_re_password"));
		btn_update.setText(GlobalVars.getTextLanguage("txt_btn_change"));
		
		// The fields are filled in this order. A JSONException on any key stops the rest,
		// including the avatar load, and leaves the earlier fields set.
		try {			
			txt_email.setText(GlobalVars.user.getString("email"));
			txt_phone.setText(GlobalVars.user.getString("phone"));
			txt_brithday.setText(GlobalVars.user.getString("dob"));
			txt_full_name.setText(GlobalVars.displayHtmlText(GlobalVars.user.getString("full_name")));			
			txt_address.setText(GlobalVars.displayHtmlText(GlobalVars.user.getString("address")));	
			txt_job.setText(GlobalVars.displayHtmlText(GlobalVars.user.getString("job_title")));
			
			// Appends "/0/" and a number from 65 to 79 to the stored avatar URL; for example,
			// nextInt returning 5 gives ".../0/70".
			Random rnd = new Random();
			int i = rnd.nextInt(15)+65;
			String image_url=GlobalVars.user.getString("avatar")+"/0/"+i;
			GlobalVars.loadImage(getActivity(), image_url, avatar);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	  public void showAlertDialog(Context context, String title, String message)  
      {  
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
  		builder.setTitle(title)
  		.setMessage(message)
  				.setNeutralButton("Close", null);
  		AlertDialog alert = builder.create();	    
  		alert.show();  
      }  

	
	@Override
	public void onPostExecute(JSONObject dt) {
		
	}
	
	@Override
	public void onPostExecute(String type,JSONObject dt) {
		
		// Only the profile update reply is handled. The dialog is dismissed before parsing, so a
		// JSON error still leaves the screen usable.
		if(type.equals("update")){
			progressDialog.dismiss();
			RalreroLog.Trace(dt);
			// A null reply is shown as a failure to reach the server.
			if(dt!=null){
				
				try {
					
					// On success the returned "info" object is saved as the user data before the
					// server message is shown. On failure only the message is shown.
					if(dt.getBoolean("status")){					
						
						GlobalVars.saveUserInfo(activity,dt.getJSONObject("info"));
						showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), dt.getString("message"));

					}else{	
						
						showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert_register"), dt.getString("message"));
						
					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}

			}else{
				showAlertDialog(activity, GlobalVars.getTextLanguage("txt_alert"), GlobalVars.getTextLanguage("txt_alert_not_connect_server"));
			}
			
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Set before the result is checked, so even a cancelled pick skips the next showData.
		isChangeAvatar=true;
		
		// RGB_565 stores 2 bytes per pixel instead of the 4 that ARGB_8888 uses, and keeps no
		// alpha. A 2000x1500 photo therefore takes about 6 MB instead of 12 MB.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		
		switch (requestCode) {
		
		case 1:

			if (resultCode == Activity.RESULT_OK) {
				
				Uri chosenImageUri = data.getData();
				// The gallery returns a content URI, and getpath turns it into a file path for
				// decodeFile.
				String imagepath = getpath(chosenImageUri);

				if(bitmapAvatar!=null){
					bitmapAvatar.recycle();
					bitmapAvatar=null;
				}
				bitmapAvatar = BitmapFactory.decodeFile(imagepath,
						options);
				// Only a 100x100 copy is displayed, scaled without filtering. The full decoded
				// bitmap is the one uploaded. A picture that cannot be read is reported instead.
				if (bitmapAvatar == null) {
					Toast.makeText(activity, "Unable to get Image", Toast.LENGTH_SHORT).show();
					break;
				}
				avatar.setImageBitmap(Bitmap.createScaledBitmap(bitmapAvatar, 100,100, false));
				postAvatar(bitmapAvatar);

			} else {
				Toast.makeText(activity, "Unable to get Image", Toast.LENGTH_SHORT).show();
			}

			break;

		case 2:

			if (resultCode == Activity.RESULT_OK) {
				
				try {
					
					if(bitmapAvatar!=null){
						bitmapAvatar.recycle();
						bitmapAvatar=null;
					}
					
					// The capture intent carries no output URI, so the camera app returns a small
					// preview bitmap in the "data" extra, and that bitmap is what gets shown and
					// uploaded. Any failure here, including running out of memory, is printed and
					// nothing is uploaded.
					bitmapAvatar = (Bitmap) data.getExtras().get("data");
					
					avatar.setImageBitmap(Bitmap.createScaledBitmap(bitmapAvatar, 100,100, false));
					postAvatar(bitmapAvatar);
					
				} catch (OutOfMemoryError  e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}				
				
			} else {
				
				Toast.makeText(activity, "Unable to get Image", Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}
	
	/**
	 * Reads the DATA column of the first row the URI yields, so the cursor must have at least one
	 * row and that column. managedQuery ties the cursor to the activity's lifecycle.
	 */
	private String getpath(Uri chosenImageUri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		 Cursor cursor = activity.managedQuery(chosenImageUri, projection, null, null, null);
		 int column= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		 cursor.moveToFirst();
		 return cursor.getString(column);
	}
	
}
