package com.telnovel.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dip / pixel conversion and the screen's size.
 */
public class DisplayUtil {

	/** Width in pixels of the screen the layouts were drawn for (xhdpi, 360dp wide). */
	private static final float DESIGN_WIDTH_PX = 720f;
	private static final float DESIGN_DENSITY = 2f;

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Converts a dip size of the 720px-wide design so that it keeps its share of the screen width
	 * whatever the density: on a 720px-wide xhdpi screen this equals dip2px.
	 */
	public static int dip2pxUniformScale720(Context context, int dipValue) {
		return (int) (dipValue * DESIGN_DENSITY * getScreenWidthPx(context) / DESIGN_WIDTH_PX + 0.5f);
	}

	public static int getScreenWidthPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeightPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
