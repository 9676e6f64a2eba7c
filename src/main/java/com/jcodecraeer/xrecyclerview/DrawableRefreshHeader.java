/*
 * A pull-to-refresh header whose inflated layout sits inside a child that starts at zero height,
 * so callers reveal it by setting its height through setVisibleHeight and read it back with
 * getVisibleHeight. setState moves through four states (init 0, release to refresh 1, loading 2,
 * load ok 3) and switches the center icon between a rotating arrow and a gif image. Only the
 * transitions 0→1, 1→2, 1→0, 2→3 and 3→0 touch the views; any other change just records the new
 * state. The constructors inflate and measure once and store the result in headerHeight.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hzay.market.R;

public class DrawableRefreshHeader extends LinearLayout{
    /**
     * Opaque ARGB color that initViews applies as the content view's background.
     */
    private final int backgroundColor=0xfff6f6f6;
    private LinearLayout headerLayout;
    private ImageView arrowImageView;
    private View contentView;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private int contentHeight;
    /**
     * Height of the whole header measured once in initViews; it is public so callers can compare
     * it with the height they have revealed.
     */
    public int headerHeight;
    private ImageView gifImageView;
    private boolean animateArrow = true;
    private Context context;

    public DrawableRefreshHeader(Context context) {
        super(context);
        initViews();
        // This is assigned after initViews returns, so initViews cannot use this field; setState
        // reads it to load the ok and down images.
        this.context = context;
    }

    public DrawableRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        this.context = context;
    }

    /**
     * Holds one of 0 to 3, following the comments in setState; it starts at init (0).
     */
    private int state = 0;

    public int getState() {
        return state;
    }

    /**
     * init header views and animations
     */
    private void initViews() {
        // init header height
        headerLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.drawable_header, null);

        // The header wraps its content, and its child starts at height 0, so nothing shows until
        // setVisibleHeight grows the child; bottom gravity keeps the content pinned to the bottom
        // edge as it grows.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        arrowImageView = (ImageView) findViewById(R.id.center_icon);

        // Flips the arrow 180 degrees around its own center in 180 ms; fillAfter keeps the final
        // angle after the animation ends, and rotateDownAnimation plays the reverse turn.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateUpAnimation.setDuration(180);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnimation.setDuration(180);
        rotateDownAnimation.setFillAfter(true);

        // Measures once at construction; contentHeight read here can be 0 if the child has not
        // been measured, which is why getHeaderRefreshLayoutMeasuredHeight retries.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerHeight = getMeasuredHeight();
        contentView = findViewById(R.id.listview_header_content);
        contentHeight = contentView.getMeasuredHeight();
        contentView.setBackgroundColor(backgroundColor);
        gifImageView=(ImageView) findViewById(R.id.center_gif);
    }

    /**
     * Re-reads the content height only while the cached value is 0 or less; if the lookup throws,
     * the old value (for example 0) is returned.
     */
    private int getHeaderRefreshLayoutMeasuredHeight() {
        if (contentHeight <= 0) {
            try {
                contentHeight = findViewById(R.id.listview_header_content).getMeasuredHeight();
            } catch (Exception ignore) {
            }
        }
        return contentHeight;
    }


    /**
     * The gif and the arrow never show together: VISIBLE shows the gif and removes the arrow,
     * while GONE or INVISIBLE hides the gif and shows the arrow.
     */
    private void set_header_refreshing(int vis) {
        gifImageView.setVisibility(vis);
        if (vis == VISIBLE) {
            arrowImageView.setVisibility(GONE);
        } else {
            arrowImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the height last assigned to the child's layout params, not a measured height.
     */
    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout
                .getLayoutParams();
        return lp.height;
    }

    public void setArrowImageView(int resid) {
        arrowImageView.setImageResource(resid);
    }

    /**
     * The value goes straight to setBackgroundColor, so it must be a packed color, not a resource
     * id; if the view cannot be found, the exception is ignored.
     */
    public void setHeaderRefreshLayoutBg(int colorRes) {
        try {
            findViewById(R.id.listview_header_content).setBackgroundColor(colorRes);
        } catch (Exception ignore) {
        }
    }


    /**
     * set header state
     */
    public void setState(int state) {
        // Repeating the current state returns early, so animations are not restarted.
        if (state == this.state)
            return;

        if (this.state == 0) {//init state
            if (state == 1) {//release to refresh
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                set_header_refreshing(View.GONE);
            }
        } else if (this.state == 1) {//on release state
            if (state == 2) { // on loading
                // animateArrow starts true and nothing in this class changes it.
                if(animateArrow){
                    arrowImageView.clearAnimation();
                }
                set_header_refreshing(View.VISIBLE);
            }
            if (state == 0) {//cancel
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateDownAnimation);
                set_header_refreshing(View.GONE);
            }
        } else if (this.state == 2) {//on loading state
            if (state == 3) {//load ok
                arrowImageView.clearAnimation();
                // On load ok, the arrow view shows the ok image and the gif is hidden.
                Drawable img_ok=ContextCompat.getDrawable(context,R.mipmap.img_loading_ok);
                arrowImageView.setImageDrawable(img_ok);
                set_header_refreshing(View.GONE);
            }
        }else if(this.state==3){//load complete
            if(state==0){//reset
                // Resetting puts the down image back and clears any leftover rotation, so the
                // arrow is in its default position for the next pull.
                Drawable img_ok=ContextCompat.getDrawable(context,R.mipmap.img_loading_down);
                arrowImageView.setImageDrawable(img_ok);
                arrowImageView.clearAnimation();
                set_header_refreshing(View.GONE);
            }
        }
        // The state is recorded even when no branch matched, for example a jump from 0 straight to
        // 2.
        this.state=state;
    }


    public void setVisibleHeight(int height) {
        // Negative heights clamp to 0; for example, -15 hides the header instead of failing.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) headerLayout
                .getLayoutParams();
        lp.height = height;
        headerLayout.setLayoutParams(lp);
    }
    /**
     * The style is accepted but has no effect in this header.
     */
    public void setProgressStyle(int style){

    }
}
