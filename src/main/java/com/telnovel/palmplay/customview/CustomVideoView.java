/*
 * Video view that measures to whatever size its parent offers instead of to the video's aspect
 * ratio. With fixedWidth and fixedHeight at 0, getDefaultSize yields the spec size for EXACTLY and
 * AT_MOST and 0 for UNSPECIFIED.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
	private int fixedWidth;
	private int fixedHeight;
	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(fixedWidth, widthMeasureSpec);
		int height = getDefaultSize(fixedHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

}
