package com.telnovel.palmplay.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * A wave ball view. Simulate wave draw and move.
 *
 */
public class WaveBall extends View {

	/**
	 * In pixels: crests and troughs sit 10 px above and below waveY.
	 */
	private int amplitude = 10;// wavy level

	private float waveY;// wave y-axis position
	private float waveRatio;// wave y-axis ratio

	private int waveWidth;// wave width
	private int offsetX;// wave offset

	private int viewWidth;// self width
	private int viewHeight;// self height

	private Paint fillPaint;
	private Paint circlePaint;
	private Path wavePath;
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private Xfermode xfermode;// PorterDuff model

	private RadialGradient gradientBlue;
	private RadialGradient gradientPink;

	private int currentColor;
	private int colorPink;
	private int colorBlue;

	/**
	 * All drawing objects are created in init, which every constructor calls.
	 */
	public WaveBall(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAntiAlias(true);
		// currentColor is still 0 here (it is assigned below), so the wave stays transparent until
		// updateWavePosition sets a colour.
		fillPaint.setColor(currentColor);

		wavePath = new Path();	

		// Initial 100x100 offscreen bitmap, drawn unscaled at 0,0; onDraw recreates it at the
		// view's size.
		bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
		bitmapCanvas = new Canvas(bitmap);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);

		colorPink = Color.parseColor("#ffe24073");
		colorBlue = Color.parseColor("#ff00a2ff");
		currentColor = colorBlue;

	}

	public WaveBall(Context context) {
		super(context);
		init();
	}

	public WaveBall(Context context, @Nullable  AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// offsetX moves 1 px per frame from -width to 0, then jumps back. The path spans two wave
		// widths and waveWidth equals the measured width, so the jump lines up with the previous
		// frame.
		if (offsetX <= 0) {
			offsetX++;
		} else {
			offsetX = -getMeasuredWidth();
		}

		if (viewWidth == 0) {// get self height and width
			viewWidth = getWidth();
		}
		if (viewHeight == 0) {
			viewHeight = getHeight();
		}
		if (viewWidth > 0 && viewHeight > 0
				&& (bitmap.getWidth() != viewWidth || bitmap.getHeight() != viewHeight)) {
			bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
			bitmapCanvas = new Canvas(bitmap);
		}
		// For example, waveRatio 0.3 with height 100 puts the surface at y 30.
		waveY = this.viewHeight * waveRatio;// calculation wave y position

		// Draw wave path
		wavePath.reset();
		wavePath.moveTo(offsetX, waveY);
		// Four quadratic segments make two full wavelengths, each half-wave waveWidth/2 wide.
		wavePath.quadTo(offsetX + waveWidth / 4, waveY - amplitude, offsetX + waveWidth / 2, waveY);
		wavePath.quadTo(offsetX + waveWidth / 4 * 3, waveY + amplitude, offsetX + waveWidth / 4 * 4, waveY);
		wavePath.quadTo(offsetX + waveWidth / 4 * 5, waveY - amplitude, offsetX + waveWidth / 4 * 6, waveY);
		wavePath.quadTo(offsetX + waveWidth / 4 * 7, waveY + amplitude, offsetX + waveWidth / 4 * 8, waveY);
		wavePath.lineTo(viewWidth, viewHeight);
		wavePath.lineTo(0, viewHeight);
		wavePath.close();

		// clear bitmap alpha
		bitmap.eraseColor(Color.parseColor("#00000000"));

		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		if (gradientBlue == null)
			gradientBlue = new RadialGradient(viewWidth / 2, viewWidth / 2, viewWidth * 0.75F, Color.parseColor("#80ffffff"), colorBlue,
					Shader.TileMode.CLAMP);

		if (gradientPink == null)
			gradientPink = new RadialGradient(viewWidth / 2, viewWidth / 2, viewWidth * 0.75F, Color.parseColor("#80ffffff"), colorPink,
					Shader.TileMode.CLAMP);

		// check current process
		if (currentColor == colorPink) {
			circlePaint.setShader(gradientPink);
		} else {
			circlePaint.setShader(gradientBlue);
		}
		
		// draw ball
		bitmapCanvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, circlePaint);

		// set PorterDuff model
		fillPaint.setXfermode(xfermode);
		bitmapCanvas.drawPath(wavePath, fillPaint);
		fillPaint.setXfermode(null);

		// draw bitmap
		canvas.drawBitmap(bitmap, 0, 0, null);

		// Redraws about every 32 ms, roughly 30 frames a second, for as long as onDraw keeps being
		// called.
		postInvalidateDelayed(32);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// get self size after calculation.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every re-measure restarts the wave scroll from the left.
		offsetX = -getMeasuredWidth();
		waveWidth = getMeasuredWidth();
	}

	/**
	 * Accepts 0..100 and ignores anything outside. For example, 25 gives waveRatio 0.75, putting
	 * the surface three quarters of the way down; 80 or more switches the colour to pink.
	 */
	public void updateWavePosition(float percentage) {

		if (percentage < 0 || percentage > 100) {
			return;
		}
		// update wave y-axis ratio
		waveRatio = (100 - percentage) / 100;
		// check current process
		if (percentage >= 80) {
			currentColor = colorPink;
		} else {
			currentColor = colorBlue;
		}
		// update Color by process
		if (fillPaint != null) {
			fillPaint.setColor(currentColor);
		}
	}
}
