/*
 * Draws the ImageView's drawable clipped to a rounded rectangle. onDraw converts the drawable to a
 * bitmap and fills an opaque rounded rectangle on a transparent ARGB_8888 bitmap of the same size.
 * It then draws the image over it with SRC_IN, so only pixels inside the shape remain, and
 * stretches the result over the whole view. Without a drawable, or if the conversion returns null,
 * the normal ImageView drawing runs.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telnovel.util.ImageTools;
import com.hzay.market.R;

public class XCRoundRectImageView extends ImageView {

	/**
	 * 圆角的大小
	 */
	private int radius = 15;

	/**
	 * 绘图的Paint
	 */
	private Paint paint;

	/**
	 * Replaces the default 15 px radius with the dp_10 dimension after the chained constructor has
	 * run. The int constructor uses the given pixel value instead.
	 */
	public XCRoundRectImageView(Context context) {
		this(context, null);
		radius = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
	}

	public XCRoundRectImageView(Context context, int radius) {
		this(context, null);
		this.radius = radius;
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();

	}


	/**
	 * 绘制圆角矩形图片
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable != null) {
			Bitmap bitmap = ImageTools.drawableToBitmap(drawable);
			if (bitmap == null) {
				super.onDraw(canvas);
				return;
			}
			// The radius applies in bitmap pixels before stretching, so the visible corner scales
			// with the size ratio. A 200 px wide bitmap in a 100 px wide view shows a 15 px radius
			// at about 7.5 px.
			int roudRadius = radius;

			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(output);

			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);

			canvas2.drawARGB(0, 0, 0, 0);
			int color = 0xff424242;
			paint.setColor(color);

			//draw rectF;
			canvas2.drawRoundRect(rectF, roudRadius, roudRadius, paint);
			// Set only after the rounded rectangle is drawn, so SRC_IN keeps the image just where
			// that opaque shape already covers the bitmap.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			//draw bitmap;
			canvas2.drawBitmap(bitmap, rect, rect, paint);

			Rect src = new Rect(0, 0, output.getWidth(), output.getHeight());
			// Stretching the output to the full view bounds ignores the ImageView's scale type.
			Rect dst = new Rect(0, 0, this.getWidth(), this.getHeight());
			// Clears the xfermode so the final draw onto the view canvas is a plain copy.
			paint.reset();
			canvas.drawBitmap(output, src, dst, paint);
		} else {
			super.onDraw(canvas);
		}
	}
}
