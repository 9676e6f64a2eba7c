/*
 * Animates two groups of dots flying horizontally toward a target point (destX, destY), one group
 * entering from the left edge and one from the right. start() fills both lists through
 * FlyingStar.create and starts an endlessly repeating ValueAnimator. Each animator tick moves
 * every dot by the elapsed wall-clock time and calls invalidate, and onDraw then paints each dot
 * at its position. cancel() empties the lists, zeroes the counts and stops the animator.
 * onSizeChanged calls cancel(), so a resize ends the effect until start() runs again.
 */
package com.telnovel.palmplay.clean.FlyingStar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class FlyingStarView extends View {
    /**
     * The update loop and onDraw read only this many entries from each list. start() sets the
     * counts after adding to the lists, and cancel() resets them to 0.
     */
    int leftStarCount = 0;
    int rightStarCount = 0;

    ArrayList<FlyingStar> leftStars = new ArrayList<>();
    List<FlyingStar> rightStars = new ArrayList<>();

    /**
     * The animated value is never read. The animator serves only as a frame tick that keeps firing
     * until cancel().
     */
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
    Matrix matrix = new Matrix();

    /**
     * Time of the previous tick, in milliseconds, used to turn wall-clock time into a per-frame
     * step.
     */
    long lastFrameTime;
    private float destX;
    private float destY;
    /**
     * Width in pixels of the off-screen band on each side where dots spawn and respawn.
     */
    private int horizontalRange = 100;
    private boolean complexModeEnabled;

    public FlyingStarView(Context context) {
        super(context);
        init();
    }

    /**
     * Default dot image, replaceable through setDrawableResource. dotBitmap2 is used only in
     * complex mode.
     */
    Bitmap dotBitmap;
    Bitmap dotBitmap2;

    /**
     * Every constructor loads the dot bitmaps and wires up the animator through init().
     */
    public FlyingStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dotBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.img_accelerate_dot);
        dotBitmap2=BitmapFactory.decodeResource(getResources(), R.drawable.img_accelerate_dot2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long time = System.currentTimeMillis();
                // dt is in seconds. A 16 ms gap gives 0.016.
                float dt = (time - lastFrameTime) / 1000f;
                lastFrameTime = time;
                for (int i = 0; i < leftStarCount; i++) {
                    FlyingStar flyingStar = leftStars.get(i);

                    // Each second at speed 1 covers the full start-to-target distance. For
                    // example, with startX -80, destX 400, speed 1 and dt 0.016, x advances by
                    // 7.68 px.
                    flyingStar.x += (destX - flyingStar.startX) * dt * flyingStar.speed;
                    // This is the same as startY != destY, so dots already level with the target
                    // do not move vertically.
                    if (flyingStar.startY > destY || flyingStar.startY < destY) {
                        flyingStar.y += (destY - flyingStar.startY) * dt * flyingStar.speed;
                    }
                    // Only for dots that started more than their own height away from destY: any
                    // frame that ends within one height of destY pins y to destY.
                    if (Math.abs(flyingStar.startY - destY) > flyingStar.height && Math.abs(flyingStar.y - destY) < flyingStar.height) {
                        flyingStar.y = destY;
                    }
                    // Once past the target, the dot respawns at a random x in the left band with
                    // its original y, so the flight loops.
                    if (flyingStar.x > destX) {
                        flyingStar.startX = flyingStar.x = (float) Math.random() * (-horizontalRange - flyingStar.width);
                        flyingStar.y = flyingStar.startY;
                    }
                    flyingStar.rotation += flyingStar.angularSpeed * dt;
                    flyingStar.alpha -= (flyingStar.fadeSpeed * dt);
                }
                for (int i = 0; i < rightStarCount; i++) {
                    FlyingStar flyingStar = rightStars.get(i);
                    // This mirrors the left loop. startX lies right of destX, so x decreases
                    // toward the target.
                    flyingStar.x -= (flyingStar.startX - destX) * dt * flyingStar.speed;
                    if (flyingStar.startY > destY || flyingStar.startY < destY) {
                        flyingStar.y += (destY - flyingStar.startY) * dt * flyingStar.speed;
                    }
                    if (Math.abs(flyingStar.startY - destY) > flyingStar.height && Math.abs(flyingStar.y - destY) < flyingStar.height) {
                        flyingStar.y = destY;
                    }
                    if (flyingStar.x < destX) {
                        // Right-side respawn x lies in [getWidth(), getWidth() + range + width).
                        flyingStar.startX = flyingStar.x = getWidth() + (float) Math.random() * (horizontalRange + flyingStar.width);
                        flyingStar.y = flyingStar.startY;
                    }
                    flyingStar.rotation += flyingStar.angularSpeed * dt;
                    flyingStar.alpha -= (flyingStar.fadeSpeed * dt);
                }
                // Schedules onDraw so the moved positions appear.
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(100);
    }

    public FlyingStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clearing the counts together with the lists keeps the update loop and onDraw from indexing
     * into emptied lists.
     */
    public void cancel() {
        leftStars.clear();
        rightStars.clear();
        leftStarCount = 0;
        rightStarCount = 0;
        animator.cancel();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < leftStarCount; i++) {
            FlyingStar flyingStar = leftStars.get(i);
            // The two translations cancel around the bitmap centre, so the net effect places the
            // bitmap's top-left corner at (x, y).
            matrix.setTranslate(-flyingStar.width / 2, -flyingStar.height / 2);
            matrix.postTranslate(flyingStar.width / 2 + flyingStar.x, flyingStar.height / 2 + flyingStar.y);
            canvas.drawBitmap(flyingStar.bitmap, matrix, null);
        }
        for (int i = 0; i < rightStarCount; i++) {
            FlyingStar flyingStar = rightStars.get(i);
            matrix.setTranslate(-flyingStar.width / 2, -flyingStar.height / 2);
            matrix.postTranslate(flyingStar.width / 2 + flyingStar.x, flyingStar.height / 2 + flyingStar.y);
            canvas.drawBitmap(flyingStar.bitmap, matrix, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dot positions were derived from the old width and height, so a resize drops them.
        cancel();
    }

    public void setComplexModeEnable(boolean enable){
        complexModeEnabled = enable;
    }

    public void setDestX(float destX) {
        this.destX = destX;
    }

    public void setDestY(float destY) {
        this.destY = destY;
    }

    public void setDrawableResource(int dotBitmapId) {
        dotBitmap = BitmapFactory.decodeResource(getResources(), dotBitmapId);
    }

    public void start() {
        // destY is always recomputed here as half the measured height plus 25 dp, so a setDestY
        // call made before start() is overwritten. destX is not touched and keeps its setter
        // value, which defaults to 0.
        destY = (getMeasuredHeight() / 2 + DisplayUtil.dip2px(getContext(),25f));
        for (int i = 0; i < 5; i++) {
            Bitmap bitmap=dotBitmap;
            if(complexModeEnabled){
                // In complex mode, indices 0, 2 and 4 use dotBitmap2, so three of the five dots on
                // each side use the second image.
                if(i%2==0){
                    bitmap=dotBitmap2;
                }
            }
            // A negative width places left dots in (-(range + width), 0]. A positive range gives
            // right dots x in [0, range - width), and adding getWidth() then shifts them past the
            // right edge.
            leftStars.add(FlyingStar.create(-horizontalRange, getMeasuredHeight(), bitmap));
            FlyingStar starOnRight = FlyingStar.create(horizontalRange, getMeasuredHeight(), bitmap);
            starOnRight.startX += getWidth();
            starOnRight.x += getWidth();
            rightStars.add(starOnRight);
        }
        // The counts are fixed at 5. Calling start again without cancel appends more entries, but
        // only the first five in each list are moved and drawn.
        leftStarCount = 5;
        rightStarCount = 5;
        // Without this reset, the first tick's dt would be measured from an earlier run.
        lastFrameTime = System.currentTimeMillis();
        animator.start();
    }
}
