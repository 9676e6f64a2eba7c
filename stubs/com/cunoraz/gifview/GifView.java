// Stand-in for the cunoraz GifView library: a view that plays a GIF resource (android.graphics.Movie).
package com.cunoraz.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The GIF is scaled to fit the view, keeping its aspect ratio, and loops. Wrap-content sizes take
 * the GIF's own size. Where Movie cannot decode the GIF, its first frame is shown still.
 */
public class GifView extends View {

    private Movie movie;
    private Bitmap firstFrame;
    private long movieStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie cannot draw on a hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
        firstFrame = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    private int gifWidth() {
        return movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
    }

    private int gifHeight() {
        return movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (gifWidth() <= 0 || gifHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(gifWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(gifHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gifWidth() <= 0 || gifHeight() <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min((float) width / gifWidth(), (float) height / gifHeight());
        canvas.save();
        canvas.translate(getPaddingLeft() + (width - gifWidth() * scale) / 2f,
                getPaddingTop() + (height - gifHeight() * scale) / 2f);
        canvas.scale(scale, scale);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            movie.setTime((int) ((now - movieStart) % duration));
            movie.draw(canvas, 0, 0);
            postInvalidateOnAnimation();
        } else {
            canvas.drawBitmap(firstFrame, 0, 0, null);
        }
        canvas.restore();
    }
}
