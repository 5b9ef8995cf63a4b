/*
 * Shows the app's usage guide. onCreateView wires the back and right-menu buttons to the host
 * ContainerListener, fills a list with three guide drawables, and sizes and hides an image holder.
 * onStart sets the localized title and loads a language-specific HTML guide from the app assets
 * into a WebView with JavaScript enabled.
 */
package com.torrotec.mcoupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.ContainerListener;
import com.torrotec.mcoupon.guide.GuideViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PageGuide extends Fragment{

    /**
     * Bundle key for useTogglableLanguage, saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    private static final String KEY_USE_TOGGLABLE_LANGUAGE = "usetog";

    private View layout;
    private Activity activity;

    private Button btn_back, btn_menu_right;

    private boolean useTogglableLanguage = false;

    private TextView title_page;
    private WebView web_view;
    private ViewPager detailPager;
    private GuideViewPagerAdapter detailPagerAdapter;
    private CirclePageIndicator titleIndicator;

    /**
     * Drawable ids of the guide images, added in order in onCreateView.
     */
    private List<Integer> imgArra = new ArrayList<Integer>();

    private RelativeLayout view_img_holder;

    private ContainerListener listener;

    /**
     * Keeps the host activity, used for the title font, and the listener that handles back and
     * menu navigation.
     */
    public PageGuide(Activity activity, ContainerListener listener) {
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.page_guide, container, false);

        if (savedInstanceState != null) useTogglableLanguage = savedInstanceState.getBoolean(KEY_USE_TOGGLABLE_LANGUAGE);

        title_page = (TextView) layout.findViewById(R.id.title_page);
        btn_back = (Button) layout.findViewById(R.id.btn_back);
        btn_menu_right = (Button) layout.findViewById(R.id.btn_menu_right);
        web_view = (WebView) layout.findViewById(R.id.web_view);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.openContentBack();
                }
            }
        });
        btn_menu_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.showMenu("right");
                }
            }
        });

        imgArra.add(R.drawable.guide_1);
        imgArra.add(R.drawable.guide_2);
        imgArra.add(R.drawable.guide_3);

        view_img_holder = (RelativeLayout) layout.findViewById(R.id.view_img_holder);
        ViewGroup.LayoutParams layoutParamsHolder = view_img_holder.getLayoutParams();
        // The holder height follows a 640 by 960 ratio, computed left to right in integer
        // arithmetic: a 1080-pixel width gives 1080 / 640 = 1, then 1 * 960 = 960.
        int ratioHolder = GlobalVars.screenWidth / 640 * 960;
        layoutParamsHolder.height = ratioHolder;
        view_img_holder.setLayoutParams(layoutParamsHolder);
        // The holder is hidden after sizing, so its height only matters if it is made visible
        // later.
        view_img_holder.setVisibility(View.GONE);

        setFonts();

        return layout;
    }

    private void setFonts() {
        GlobalVars.setFontTitle(activity, title_page);
    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is looked up by key in the current language each time the page starts, so a
        // language change shows on the next start.
        title_page.setText(GlobalVars.getTextLanguage("txt_profile_guide"));

        // JavaScript is enabled before loadUrl so any script in the guide page can run. The file
        // name is "guide_" plus the language code, for example "guide_en.html" for "en".
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.loadUrl("file:///android_asset/guide_"+GlobalVars.lang+".html");

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_USE_TOGGLABLE_LANGUAGE, useTogglableLanguage);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These later lifecycle steps are only logged under the "FragmentLifecycle" tag.
        Log.d("FragmentLifecycle", "onDestroyView");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentLifecycle", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentLifecycle", "onDetach");
    }

}
