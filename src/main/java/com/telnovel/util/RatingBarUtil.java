/*
 * Raises a RatingBar's layout height to the intrinsic height of the given drawable when that
 * drawable is taller than the bar's measured height. Null arguments, a shorter drawable or missing
 * layout params leave the bar unchanged.
 */
package com.telnovel.util;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.telnovel.util.log.LogUtils;

public class RatingBarUtil {

    public static void setRatingBarHeightWithProgressDrawable(RatingBar ratingBar, Drawable highestDrawable) {
        if (null != ratingBar) {
            // Measured height is 0 until the bar has been measured, so an earlier call compares
            // against 0.
            int ratingBarH = ratingBar.getMeasuredHeight();
            if (null != highestDrawable) {
                int drawableH = highestDrawable.getIntrinsicHeight();
                if (drawableH > ratingBarH) {
                    try {
                        ViewGroup.LayoutParams lp = ratingBar.getLayoutParams();
                        if (null != lp) {
                            lp.height = drawableH;
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
    }
}
