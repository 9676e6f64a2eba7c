/*
 * Holds the inputs for one icon animation: activity, source ImageView, end callback, the view's
 * on-screen start location and its drawable, and a scale width in dp. The four-argument
 * constructor reads the location and drawable at once, so the view should already be laid out.
 * Built with the empty constructor plus setters, the location stays {0, 0} and the drawable stays
 * null, since setImageView does not refresh them.
 */
package com.telnovel.util.animations;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

public class AnimationFactoryParams {
	private Activity activity;
	private ImageView imageView;
	private OnViewLocationInScreen mOnViewLocationInScreen;
	private Drawable mIconDrawable;
	private int[] mStartLocation = new int[2];
	private int scaleWidthDp;


	public AnimationFactoryParams() {
	}

	public AnimationFactoryParams(Activity mActivity, ImageView AppIcon,
			OnViewLocationInScreen callback, int scaleX) {
		activity = mActivity;
		mOnViewLocationInScreen = callback;
		imageView = AppIcon;
		scaleWidthDp = scaleX;
		if (scaleWidthDp > 0)
			DisplayUtil.dip2px(activity, scaleWidthDp);
		// Fills mStartLocation in place. getStartLocation hands out this same array.
		imageView.getLocationOnScreen(mStartLocation);
		mIconDrawable = imageView.getDrawable();
		// Falls back to the app logo when the view shows no image.
		if (mIconDrawable == null) {
			mIconDrawable = activity.getResources().getDrawable(R.drawable.logo);
		}
	}

	public void setActivity(Activity activity)
	{
		this.activity  = activity;
	}
	public Activity getActivity() {
		return activity;
	}

	public void setImageView(ImageView iV)
	{
		this.imageView = iV;
	}
	public ImageView getImageView() {
		return imageView;
	}

	public void setOnViewLocationInScreen(OnViewLocationInScreen location)
	{
		this.mOnViewLocationInScreen = location;
	}
	public OnViewLocationInScreen getOnViewLocationInScreen() {
		return mOnViewLocationInScreen;
	}

	public Drawable getIconDrawable() {
		return mIconDrawable;
	}

	public int[] getStartLocation() {
		return mStartLocation;
	}

	public int getScaleWidthDp() {
		return scaleWidthDp;
	}

	public void setScaleWidthDp(int scaleWidthDp) {
		this.scaleWidthDp = scaleWidthDp;
	}
}
