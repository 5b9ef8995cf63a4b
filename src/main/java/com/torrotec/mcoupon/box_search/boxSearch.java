/*
 * A custom search bar that inflates its own layout and reports the typed query to one registered
 * BoxSearchListener. Pressing the keyboard's search action and tapping the button both send the
 * text, after passing it through GlobalVars.postHtmlText. The hint is set from a language lookup
 * at construction, and refesh can apply it again later.
 */
package com.torrotec.mcoupon.box_search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrotec.mcoupon.R;
import com.torrotec.mcoupon.data.GlobalVars;
import com.torrotec.mcoupon.event.BoxSearchListener;

/**
 * Attaching the inflated layout to this view means txt_search and btn_search are found as its
 * children.
 */
public class boxSearch extends LinearLayout {

	/**
	 * Only one listener is held; addEvent replaces any earlier one, and searches are dropped while
	 * it is null.
	 */
	private BoxSearchListener listener;
	private EditText txt_search;
	private Button btn_search;

	public boxSearch(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.box_search, this, true);

		txt_search = (EditText) findViewById(R.id.txt_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(onTouchSearch);
		txt_search.setOnEditorActionListener(onEditorTxt);

		GlobalVars.setFontRegular(context, txt_search);

		refesh();
	}

	/**
	 * The hint is looked up through GlobalVars.getTextLanguage on each call, so calling this again
	 * applies whatever text that returns now.
	 */
	public void refesh() {
		
		txt_search.setHint(GlobalVars.getTextLanguage("place_holder_search"));
	}

	/**
	 * Returns true only for IME_ACTION_SEARCH, consuming it even with no listener, so other editor
	 * actions keep their default handling.
	 */
	private TextView.OnEditorActionListener onEditorTxt = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (listener != null) {
					listener.onSearch(GlobalVars.postHtmlText(txt_search
							.getText().toString()));
				}
				handled = true;
			}
			return handled;
		}
	};
	/**
	 * Sends the same converted query as the keyboard search action.
	 */
	private OnClickListener onTouchSearch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onSearch(GlobalVars.postHtmlText(txt_search.getText()
						.toString()));
			}

		}
	};

	public void addEvent(BoxSearchListener listener) {
		this.listener = listener;
	}

	public void setTextSearch(String txt) {
		txt_search.setText(txt);

	}
}
