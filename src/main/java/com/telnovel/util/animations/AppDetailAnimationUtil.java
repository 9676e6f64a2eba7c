/*
 * A single shared instance queues icon animation tasks and runs them one at a time on its Handler.
 * Tasks come from params or direct arguments and are queued only while
 * PalmplayApplication.isCanExcuteAnimation() is true. Every add calls startAnimationWithRunnable,
 * which posts animationRunnable only while isEndAnimation is true and the queue is non-empty. The
 * runnable polls one task into the inherited startAnimation. A task's end listener cleans up and
 * calls startAnimationWithRunnable again, which chains the next task.
 */
package com.telnovel.util.animations;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

public class AppDetailAnimationUtil extends AnimationFactory {

	private static AppDetailAnimationUtil instance = null;

	private AppDetailAnimationUtil() {
	};

	public static AppDetailAnimationUtil getInstance() {
		if (instance == null) {
			synchronized (DownloadAnimationUtil.class) {
				if (instance == null) {
					instance = new AppDetailAnimationUtil();
				}
			}
		}
		return instance;
	}
	/**
	 * new Handler() binds to the looper of the thread that first builds the instance, so tasks run
	 * there.
	 */
	private Handler mHandler = new Handler();
	
	Queue<AppDetailAnimationTask> mAnimationQueue = new LinkedList<AppDetailAnimationTask>();
	/**
	 * Gate for starting the next task. The end listener sets it back to true.
	 */
	boolean isEndAnimation = true;

	/**
	 * Replaces v's layout params with LinearLayout params of the given size, placed by margins.
	 * For example, position {100, 200} gives leftMargin 100 and topMargin 200.
	 */
	static View positionView(View v, int position[], int width, int height) {
		int x = position[0];
		int y = position[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.leftMargin = x;
		lp.topMargin = y;
		v.setLayoutParams(lp);
		return v;
	}

	final class AppDetailAnimationTask {
		private int iconSizeDp = 60;
		Activity activity;
		ViewGroup container;
		int scaleWidthDp;
		AppDetailAnimationEndListener listener;
		OnViewLocationInScreen locationCallback;
		int[] startLocation;
		ImageView imageView;
		Drawable iconDrawable;

		public AppDetailAnimationTask(AnimationFactoryParams params)
		{
			if(params!=null)
			{
				activity = params.getActivity();
				locationCallback = params.getOnViewLocationInScreen();
				imageView = params.getImageView();
				startLocation = params.getStartLocation();
				iconDrawable = params.getIconDrawable();
				scaleWidthDp = params.getScaleWidthDp();
				// After this, scaleWidthDp holds pixels, not dp. Zero or negative values are left
				// as they are.
				if (scaleWidthDp > 0)
					scaleWidthDp = DisplayUtil.dip2px(activity, scaleWidthDp);
			}
			// Converts the 60 dp icon size to pixels, for example 120 at density 2.
			iconSizeDp =DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), iconSizeDp);
		}

		public AppDetailAnimationTask(Activity mActivity, ImageView AppIcon,
				OnViewLocationInScreen callback, int scaleX) {

			activity = mActivity;
			locationCallback = callback;
			imageView = AppIcon;
			scaleWidthDp = scaleX;
			if (scaleWidthDp > 0)
				scaleWidthDp = DisplayUtil.dip2px(activity, scaleWidthDp);
			iconSizeDp =DisplayUtil.dip2px(activity, iconSizeDp);
		}

		final class AppDetailAnimationEndListener implements Animation.AnimationListener {
			boolean ended = false;
			private View view;
			public AppDetailAnimationEndListener(View v) {
				view = v;
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
				// The ended flag makes repeated end callbacks do nothing after the first.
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
		 * Exceptions thrown by the callback are logged so the queue keeps going. The tag passed is
		 * DownloadAnimationUtil's simple name.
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
		 * Detaches the container from the activity's decor view, then nulls it, so a second call
		 * does nothing.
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
	
	/**
	 * level only appears in the log: 0 when adding and 6 after an animation ends.
	 */
	final void startAnimationWithRunnable(int level){
		LogUtils.e("AppDetail Download isEndAnimation="+isEndAnimation+", position="+level);
		if(isEndAnimation&&mAnimationQueue.size()>0){
			// Removing before posting leaves at most one pending run.
			mHandler.removeCallbacks(animationRunnable);
			mHandler.postDelayed(animationRunnable, 0);
		}
	}
	
	private Runnable animationRunnable = new Runnable() {
		
		@Override
		public void run() {
			AppDetailAnimationTask t = mAnimationQueue.poll();
			startAnimation(t);
		}
	};


	@Override
	public void addAnimationTask(AnimationFactoryParams params) {
		if(params!=null){
			AppDetailAnimationTask t = new AppDetailAnimationTask(params);
			if(PalmplayApplication.isCanExcuteAnimation())
				mAnimationQueue.add(t);
			startAnimationWithRunnable(0);
		}
	}

	@Override
	public AnimationFactory getAnimationFactory() {
		return getInstance();
	}
	
	/**
	 * Same as addAnimationTask, but built from direct arguments. This task gets no start location
	 * or drawable of its own.
	 */
	public void newAnimationTask(Activity mActivity, ImageView AppIcon, OnViewLocationInScreen callback, int scaleX){
		AppDetailAnimationTask t = new AppDetailAnimationTask(mActivity, AppIcon, callback, scaleX);
		if(PalmplayApplication.isCanExcuteAnimation())
			mAnimationQueue.add(t);
		startAnimationWithRunnable(0);
	}

}
