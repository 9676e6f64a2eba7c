package com.telnovel.palmplay.customview.wheelview.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hzay.market.R;

/**
 * A TextView showing a single tag.
 */
public class TagView extends TextView {
	public TagView(Context context) {
		super(context);
		initDefaults();
	}
	
	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}
	
	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	/**
	 * Runs after the superclass constructor, so this background replaces any background from XML
	 * attributes or style.
	 */
	private void initDefaults() {
		setText("");
		setBackgroundResource(R.drawable.selector_btn_search_tag);
	}

	/**
	 * Returns the desired height of this view, including padding.
	 * 
	 * @return The desired height of this view, including padding.
	 */
	public int getDesiredHeight() {
		// Returns the measured height, which stays 0 until the view has been measured.
		return this.getMeasuredHeight();
	}

	/**
	 * Returns the desired width of this view, including padding.
	 * 
	 * @return The desired width of this view, including padding.
	 */
	public int getDesiredWidth() {
		// Returns the measured width, which stays 0 until the view has been measured.
		return this.getMeasuredWidth();
	}
}
