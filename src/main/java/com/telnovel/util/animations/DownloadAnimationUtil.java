/*
 * A single shared instance queues download icon animation tasks and runs them one at a time on its
 * Handler. Unlike the app detail variant, tasks carry no scale width. Tasks are queued only while
 * PalmplayApplication.isCanExcuteAnimation() is true. Each add or finished animation calls
 * startAnimationWithRunnable, which posts animationRunnable only while isEndAnimation is true and
 * tasks wait. The runnable passes the next polled task to the inherited startAnimation.
 */
package com.telnovel.util.animations;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadAnimationUtil extends AnimationFactory {

	private static DownloadAnimationUtil instance = null;

	private DownloadAnimationUtil() {
	};

	/**
	 * Double-checked creation under the class lock.
	 */
	public static DownloadAnimationUtil getInstance() {
		if (instance == null) {
			synchronized (DownloadAnimationUtil.class) {
				if (instance == null) {
					instance = new DownloadAnimationUtil();
				}
			}
		}
		return instance;
	}
	/**
	 * Bound to the looper of the thread that first builds the instance.
	 */
	private Handler mHandler = new Handler();

	Queue<DownloadAnimationTask> mAnimationQueue = new LinkedList<DownloadAnimationTask>();
	boolean isEndAnimation = true;

	final class DownloadAnimationTask {
		/**
		 * Converted to pixels in each constructor, for example 60 dp to 120 px at density 2.
		 */
		int iconSizeDp = 60;
		Activity activity;
		ViewGroup container;
		DownloadAnimationEndListener listener;
		OnViewLocationInScreen locationCallback;
		int[] startLocation;
		ImageView imageView;
		Drawable iconDrawable;

		public DownloadAnimationTask(AnimationFactoryParams params)
		{
			if(params!=null)
			{
				activity = params.getActivity();
				locationCallback = params.getOnViewLocationInScreen();
				imageView = params.getImageView();
				startLocation = params.getStartLocation();
				iconDrawable = params.getIconDrawable();
			}
			// Uses the application context, so this works even when params is null.
			iconSizeDp =DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), iconSizeDp);
		}

		public DownloadAnimationTask(Activity mActivity, ImageView AppIcon,
				OnViewLocationInScreen callback) {

			activity = mActivity;
			locationCallback = callback;
			imageView = AppIcon;
			iconSizeDp =DisplayUtil.dip2px(activity, iconSizeDp);
		}

		final class DownloadAnimationEndListener implements Animation.AnimationListener {
			boolean ended = false;
			private View view;
			public DownloadAnimationEndListener(View v) {
				view = v;
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
				// Guards against a second end callback. It hides and clears the view, detaches the
				// container, notifies the callback, reopens the gate and tries the next task.
				if (!ended) {
					view.setVisibility(View.GONE);
					view.clearAnimation();
					ended = true;
					removeContainer();
					notifyAnimationEnd();
                    isEndAnimation=true;
					startAnimationWithRunnable(6);
				}
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
			}

			@Override
			public final void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Exceptions thrown by the callback are only logged.
		 */
		final void notifyAnimationEnd() {
			if (locationCallback != null)
				try {
					locationCallback.onAnimationEndCallback(DownloadAnimationUtil.class.getSimpleName());
				} catch (Exception e) {
					LogUtils.e(e);
				}
		}

		/**
		 * Nulls the container after removing it from the decor view, so a repeat call does
		 * nothing.
		 */
		final void removeContainer() {
			if (container != null) {
				try {
					ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
					decorView.removeView(container);
				} catch (Exception e) {
					LogUtils.e(e);
				}
				container = null;
			}
		}
	}

	final void startAnimationWithRunnable(int level){
		LogUtils.e("Download isEndAnimation="+isEndAnimation+", position="+level);
		// Runs only when nothing is animating and the queue holds a task. Removing first keeps a
		// single pending post.
		if(isEndAnimation&&mAnimationQueue.size()>0){
			mHandler.removeCallbacks(animationRunnable);
			mHandler.postDelayed(animationRunnable, 0);
		}
	}

	private Runnable animationRunnable = new Runnable() {

		@Override
		public void run() {
			DownloadAnimationTask t = mAnimationQueue.poll();
			startAnimation(t);
		}
	};

	@Override
	public void addAnimationTask(AnimationFactoryParams params) {
		DownloadAnimationTask t = new DownloadAnimationTask(params);
		if(PalmplayApplication.isCanExcuteAnimation())
			mAnimationQueue.add(t);
		startAnimationWithRunnable(0);
	}

	@Override
	public AnimationFactory getAnimationFactory() {
		return getInstance();
	}

	/**
	 * Builds the task from direct arguments, without a start location or drawable.
	 */
	public void newAnimationTask(Activity mActivity, ImageView AppIcon, OnViewLocationInScreen callback){
		DownloadAnimationTask t = new DownloadAnimationTask(mActivity, AppIcon, callback);
		if(PalmplayApplication.isCanExcuteAnimation())
			mAnimationQueue.add(t);
		startAnimationWithRunnable(0);
	}

}
