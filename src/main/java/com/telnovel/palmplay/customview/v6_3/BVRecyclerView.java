/*
 * Draws a background bitmap behind the list's children and shifts it sideways at a fraction of the
 * list's scroll, giving a parallax effect. onScrolled adds each dx to a running total.
 * dispatchDraw multiplies that total by accelerationSpeed to get the left edge of the bitmap slice
 * it paints. setBackground scales a bitmap and picks the speed from how far the list can scroll.
 * When it holds more than three items, the view also claims horizontal drags from its parent.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

/**
 * 自定义背景，背景跟随列表滑动
 */
public class BVRecyclerView extends RecyclerView {
    private Bitmap backgroundBitmap = null;
    private Paint paint = null;
    /**
     * Sum of every dx since creation, i.e. how far the list has scrolled horizontally.
     */
    private int scrollX = 0;

    /**
     * Fraction of the list's scroll applied to the background offset; setBackground overwrites it.
     */
    private float accelerationSpeed = 0.08f;//背景加速度
    private int lastTouchX,lastTouchY;
    public BVRecyclerView(Context context) {
        this(context, null);
    }

    public BVRecyclerView(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BVRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bvRecyclerViewStyle);
            // Reads the first attribute of the bvRecyclerViewStyle set, falling back to 0.08.
            accelerationSpeed = a.getFloat(0, 0.08f);
            a.recycle();
        }
        backgroundBitmap = null;
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is painted unless a live bitmap is set. The children are drawn afterwards by
        // super, on top of the background.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int scrollRange = scrollX;
            computeHorizontalScrollOffset();

            // For example, 1000 px scrolled at 0.08 starts the slice at bitmap x 80. The slice is
            // centred vertically, so a 600 px tall bitmap in a 400 px view uses rows 100 to 500.
            int scrollX = (int) (scrollRange * accelerationSpeed);
            int scrollY = Math.max(0, (backgroundBitmap.getHeight() - viewHeight) / 2);
            int bitmapLeft = scrollX;
            // Near the bitmap's right edge the slice is narrower than the view and is stretched
            // over the whole canvas rectangle.
            int bitmapRight = Math.min(scrollX + viewWidth, backgroundBitmap.getWidth());
            int bitmapTop = scrollY;
            int bitmapBottom = Math.min(backgroundBitmap.getHeight(), viewHeight + scrollY);

            Rect bitmapRec = new Rect(bitmapLeft, bitmapTop, bitmapRight, bitmapBottom);
            Rect canvasRec = new Rect(0, 0, viewWidth, viewHeight);
            canvas.drawBitmap(backgroundBitmap, bitmapRec, canvasRec, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastTouchX= (int) ev.getX();
                lastTouchY= (int) ev.getY();
                // With more than three items, the parent is asked not to intercept from the first
                // touch.
                if(null!=getAdapter()&&getAdapter().getItemCount()>3){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int nowX= (int) ev.getX();
                int nowY= (int) ev.getY();
                if(null!=getAdapter()&&getAdapter().getItemCount()>3){
                    int disX=Math.abs(nowX-lastTouchX);
                    int disY=Math.abs(nowY-lastTouchY);
                    // Distances are measured from the down point. A move at least as wide as it is
                    // tall keeps the claim, e.g. 30 px across and 10 px down. A steeper move
                    // releases it so the parent can take the vertical scroll.
                    if(disX>=disY){
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }else{
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Accumulates the horizontal scroll that dispatchDraw reads.
        scrollX += dx;
        LogUtils.i("check", "overall X  = " + scrollX);
    }

    public void setAccelerationSpeed(float accRatio) {
        accelerationSpeed = accRatio;
    }

    /**
     * Uses the current view size and scroll range, which are still zero before layout.
     */
    @Deprecated
    public void setBackground(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap scaledBitmap = null;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
            int finalWidth, finalHeight;
            int small5PercentRange = (int) (0.05f * scrollRange);
            int small8PercentRange = (int) (0.08f * scrollRange);
            int deltaPxl = bitmapWidth - viewWidth;
            // Overflow under 5% of the scroll range: widen to the view width plus 5%, keep the
            // aspect ratio, and use speed 0.05. With a 1000 px view and a 2000 px range, a
            // 1050x500 bitmap becomes 1100x523.
            if (deltaPxl < small5PercentRange) {
                finalWidth = (viewWidth + small5PercentRange);
                finalHeight = (int) ((1f * finalWidth * bitmapHeight) / bitmapWidth);
                accelerationSpeed = 0.05f;
            } else if (deltaPxl > small8PercentRange) {
                finalWidth = (int) (bitmapWidth * 1f * viewHeight / bitmapHeight);
                if (bitmapHeight > viewHeight && (finalWidth - viewWidth) > small8PercentRange) {
                    finalHeight = viewHeight;
                } else {
                    finalHeight = bitmapHeight;
                    finalWidth = bitmapWidth;
                }
                accelerationSpeed = 0.08f;
            } else {
                // Between 5% and 8%, the speed is the overflow divided by the scroll range, so a
                // full scroll moves the background across exactly the overflow. The width works
                // out to the bitmap's own width.
                float v = (bitmapWidth - viewWidth) * 1f / scrollRange;
                finalHeight = (int) ((viewWidth + scrollRange * v) * 1f * bitmapHeight / bitmapWidth);
                finalWidth = (int) (viewWidth + scrollRange * v);
                accelerationSpeed = v;
            }

            if (finalWidth > 0 && finalHeight > 0) {
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
                } catch (OutOfMemoryError e) {
                    scaledBitmap = null;
                }
            }

            // If scaling succeeded the scaled copy is used; if it failed or the size was not
            // positive, the input bitmap itself is kept.
            if (scaledBitmap != null || (bitmap == null) || (bitmap.isRecycled())) { // succeed to scale
                bitmap = scaledBitmap;
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                // A different previous background is recycled before the new one is stored, so a
                // bitmap passed in earlier must not be used after it is replaced.
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled() &&
                        backgroundBitmap != bitmap) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }

                if (backgroundBitmap == null || backgroundBitmap.isRecycled())
                {
                    backgroundBitmap = bitmap;
                }
            }

            if (backgroundBitmap != null && backgroundBitmap.isRecycled()) {
                backgroundBitmap = null;
            }

            invalidate();
        }
    }
}
