/*
 * A draggable floating view, added to a window elsewhere through WindowManager, that follows the
 * finger, snaps to the nearer side edge on release and opens FloatingBallActivity when a touch
 * barely moves. setParams must supply the window's LayoutParams before any move or up event,
 * because both cases write x and y into that object and push it with updateViewLayout.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telnovel.palmplay.clean.FloatingBallActivity;
import com.hzay.market.R;

import java.lang.reflect.Field;

public class FloatingBall extends FrameLayout {

	/**
	 * 悬浮球所在窗口布局参数
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * 悬浮球宽度
	 */
	private int viewWidth;
	/**
	 * 悬浮球高度
	 */
	private int viewHeight;

	/**
	 * 悬浮球按下时距离悬浮球左侧位置
	 */
	private float touchX;
	
	/**
	 * 悬浮球按下时距离悬浮球顶部位置
	 */
	private float touchY;

	/**
	 * 状态栏高度
	 */
	private static int statusBarHeight;
	
	private WindowManager windowManager;

	private float downRawX;
	private float downRawY;
	private float rawX,rawY;
	
	//屏幕宽高
	private Point screenSize;
	

	public FloatingBall(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.layout_floating_ball_new, this);

		View container = findViewById(R.id.container_floating_ball);
		// The size comes from the container's layout params, so it is a pixel size only when the
		// layout declares a fixed width and height.
		viewWidth = container.getLayoutParams().width;
		viewHeight = container.getLayoutParams().height;
		
		screenSize = new Point();
		windowManager.getDefaultDisplay().getSize(screenSize);
	}

	/**
	 * 获取状态栏高度
	 */
	private int getStatusBarHeight() {

		// The height is cached in a static field shared by all instances; if the reflection lookup
		// throws, it stays 0 and is looked up again on the next call.
		if(statusBarHeight == 0) {

			try {

				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object obj = clazz.newInstance();
				Field field = clazz.getField("status_bar_height");
				int result = (Integer) field.get(obj);
				statusBarHeight = getResources().getDimensionPixelSize(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return statusBarHeight;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				touchX = event.getX();
				touchY = event.getY();
				
				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();
				
				rawX = event.getRawX();
				rawY = event.getRawY() - getStatusBarHeight();
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				rawX = event.getRawX();
				rawY = event.getRawY() - getStatusBarHeight();
				
				// Subtracting the touch offset keeps the grabbed point under the finger: a press
				// at x 30 inside the view with the finger at raw x 500 gives a window x of 470.
				layoutParams.x = (int) (rawX - touchX);
				layoutParams.y = (int) (rawY - touchY);
				
				windowManager.updateViewLayout(this, layoutParams);
				
				break;
				
			case MotionEvent.ACTION_UP:
				
				// snap to the nearer side of the screen
				if(rawX <= screenSize.x/2){
					// Example on a 1080-pixel-wide screen: a release at raw x 500 is at most 540,
					// so x = 0; a release at 700 gives x = 1080 minus viewWidth.
					layoutParams.x = 0;
				}else{
					layoutParams.x = screenSize.x - viewWidth;
				}
				layoutParams.y = (int) (rawY - touchY);
				
				windowManager.updateViewLayout(this, layoutParams);
				
				
				float xOffset = Math.abs(downRawX-rawX);
				float yOffset = Math.abs(downRawY-rawY);
				
				// barely moved: treat as a click
				if(xOffset <= 4 && yOffset <= 4)
				{
					// The click test compares the last recorded point with the press point, after
					// the edge snap has already happened. The new-task flag is required because
					// the view's context need not be an Activity.
					Intent intent = new Intent(getContext(), FloatingBallActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
				
				break;
		}

		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.layoutParams = params;
	}
}
