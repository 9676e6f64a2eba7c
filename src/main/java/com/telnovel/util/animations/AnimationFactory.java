package com.telnovel.util.animations;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The download-icon animation: a copy of the item's icon flies, on an overlay over the screen,
 * from where the icon is to the place the screen names (its download entry), shrinking and fading.
 * The subclasses queue the tasks and run them one at a time.
 */
public abstract class AnimationFactory {

	private static final long DURATION_MS = 700;

	public abstract void addAnimationTask(AnimationFactoryParams params);

	public abstract AnimationFactory getAnimationFactory();

	final void startAnimation(DownloadAnimationUtil.DownloadAnimationTask task) {
		if (task == null || task.activity == null || task.activity.isFinishing()) {
			return;
		}
		ImageView icon = new ImageView(task.activity);
		task.container = overlay(task.activity, icon, task.iconDrawable, task.imageView,
				startOf(task.startLocation, task.imageView), task.iconSizeDp, task.iconSizeDp);
		task.listener = task.new DownloadAnimationEndListener(icon);
		((DownloadAnimationUtil) this).isEndAnimation = false;
		fly(icon, startOf(task.startLocation, task.imageView), endOf(task.locationCallback, task.imageView), 0.3f, task.listener);
	}

	final void startAnimation(AppDetailAnimationUtil.AppDetailAnimationTask task) {
		if (task == null || task.activity == null || task.activity.isFinishing()) {
			return;
		}
		ImageView icon = new ImageView(task.activity);
		int width = task.imageView != null && task.imageView.getWidth() > 0 ? task.imageView.getWidth() : task.scaleWidthDp;
		int height = task.imageView != null && task.imageView.getHeight() > 0 ? task.imageView.getHeight() : width;
		task.container = overlay(task.activity, icon, task.iconDrawable, task.imageView,
				startOf(task.startLocation, task.imageView), width, height);
		task.listener = task.new AppDetailAnimationEndListener(icon);
		((AppDetailAnimationUtil) this).isEndAnimation = false;
		// The icon ends at the width the screen asked for (scaleWidthDp, in pixels by now).
		float endScale = task.scaleWidthDp > 0 && width > 0 ? (float) task.scaleWidthDp / width : 0.3f;
		fly(icon, startOf(task.startLocation, task.imageView), endOf(task.locationCallback, task.imageView), endScale, task.listener);
	}

	private static int[] startOf(int[] startLocation, ImageView imageView) {
		if (startLocation != null && (startLocation[0] != 0 || startLocation[1] != 0)) {
			return startLocation;
		}
		int[] location = new int[2];
		if (imageView != null) {
			imageView.getLocationOnScreen(location);
		}
		return location;
	}

	private static int[] endOf(OnViewLocationInScreen callback, ImageView imageView) {
		int[] end = callback != null ? callback.onEndTranslateAnimationLocationOnScreen(imageView) : null;
		return end != null && end.length >= 2 ? end : new int[2];
	}

	/** Puts the icon at the start place on a transparent layer over the whole window. */
	private static ViewGroup overlay(Activity activity, ImageView icon, Drawable drawable, ImageView source,
									 int[] start, int width, int height) {
		if (drawable == null && source != null) {
			drawable = source.getDrawable();
		}
		icon.setImageDrawable(drawable);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout container = new LinearLayout(activity);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setBackgroundResource(android.R.color.transparent);
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		decorView.addView(container);
		container.addView(AppDetailAnimationUtil.positionView(icon, start, width, height));
		icon.setVisibility(View.INVISIBLE);
		return container;
	}

	private static void fly(ImageView icon, int[] start, int[] end, float endScale, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(new ScaleAnimation(1f, endScale, 1f, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new TranslateAnimation(0, end[0] - start[0], 0, end[1] - start[1]));
		set.addAnimation(new AlphaAnimation(1f, 0.4f));
		set.setDuration(DURATION_MS);
		set.setFillAfter(false);
		set.setAnimationListener(listener);
		icon.startAnimation(set);
	}
}
