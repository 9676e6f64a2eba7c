package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Play/pause overlay of a song row: the image shows the play state (selected = playing) and a
 * ring round it shows the preview progress out of getMax().
 */
public class WheelImageView extends ImageView {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;
    private float strokeWidth;

    public WheelImageView(Context context) {
        this(context, null);
    }

    public WheelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#2196F3"));
    }

    public int getMax() {
        return MAX;
    }

    /**
     * Values outside 0..getMax() are clamped.
     */
    public void SetProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0) {
            return;
        }
        float half = strokeWidth / 2;
        arcBounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(arcBounds, -90, 360f * progress / MAX, false, paint);
    }
}
