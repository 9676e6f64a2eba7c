/*
 * A pull-to-refresh header whose inner layout starts at zero height and grows through onMove as
 * the user drags. Once the revealed height reaches headerHeight, the state becomes release to
 * refresh (1). setState shows exactly one of three views: the rotating arrow, the ok image, or an
 * animated gif inside a SimpleViewSwitcher. animateToHeight eases the height over 300 ms;
 * GifRefreshHeaderCollapse uses it to shrink the header to zero, then GifRefreshHeaderReset
 * returns the state to 0.
 */
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cunoraz.gifview.GifView;
import com.hzay.market.R;

/**
 * add Gif loading view in header
 */
public class GifRefreshHeader extends LinearLayout {
    private final int backgroundColor = 0xfff6f6f6;
    private LinearLayout headerLayout;
    private ImageView arrowImageView, refreshOkImageView;
    private SimpleViewSwitcher progressSwitcher;
    private View contentView;
    private Animation rotateUpAnimation, rotateDownAnimation;
    public int headerHeight;
    private int contentHeight;
    private GifView gifView;
    /**
     * When true, onMove caps the height at the content height and treats reaching exactly
     * headerHeight as ready to release.
     */
    boolean limitHeight = true;
    /**
     * 0 reset, 1 release to refresh, 2 refreshing, 3 refresh done; package-private so classes in
     * this package can read it.
     */
    int state = 0;

    public GifRefreshHeader(Context context) {
        super(context);
        initViews();
    }

    public GifRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // init header height
        headerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_gif_header, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        arrowImageView = (ImageView) findViewById(R.id.listview_header_arrow);
        refreshOkImageView = (ImageView) findViewById(R.id.listview_header_refresh_ok);
        progressSwitcher = (SimpleViewSwitcher) findViewById(R.id.listview_header_progressbar);
        // The gif view is inflated on its own, handed to the switcher, and set to play the default
        // loading gif.
        gifView = (GifView) LayoutInflater.from(getContext()).inflate(R.layout.layout_gifview, null);
        progressSwitcher.setView(gifView);
        gifView.setGifResource(R.mipmap.loading_default);

        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(180);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(180);
        rotateDownAnimation.setFillAfter(true);

        // headerHeight is the threshold onMove compares the revealed height against.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerHeight = getMeasuredHeight();
        contentView = findViewById(R.id.listview_header_content);
        contentHeight = contentView.getMeasuredHeight();
        contentView.setBackgroundColor(backgroundColor);
    }

    /**
     * Supplies the cap for onMove; it retries the lookup while the cached value is 0 or less and
     * returns the cached value if the lookup throws.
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

    public final void onMove(float delta) {
        // A drag upward (delta of 0 or less) is ignored while the header is fully hidden, so only
        // a downward pull can start revealing it.
        if (getVisibleHeight() > 0 || delta > 0) {
            if (limitHeight) {
                // With the limit on, the new height is capped at the content height; for example,
                // visible 40 plus delta 30 with content 60 gives 60, and without the limit it
                // would be 70. The cast drops the fraction, so a delta of 2.7 adds 2.
                setVisibleHeight(((int) delta + getVisibleHeight()) > getHeaderRefreshLayoutMeasuredHeight() ?
                        getHeaderRefreshLayoutMeasuredHeight() : (int) delta + getVisibleHeight());
            } else {
                setVisibleHeight((int) delta + getVisibleHeight());
            }
            // The state is only updated while it is 0 or 1, so dragging during a refresh or after
            // completion leaves the state alone.
            if (state <= 1) {
                if (getVisibleHeight() > headerHeight) {
                    setState(1);
                } else if (limitHeight && getVisibleHeight() == headerHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    public int getState() {
        return state;
    }

    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        return lp.height;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setArrowImageView(int resid) {
        arrowImageView.setImageResource(resid);
    }

    public void setHeaderRefreshLayoutBg(int res) {
        try {
            findViewById(R.id.listview_header_content).setBackgroundColor(res);
        } catch (Exception ignore) {
        }
    }

    public void setProgressStyle(int style) {

    }

    final void animateToHeight(int height) {
        // Animates from the current visible height to the target, for example 60 down to 0,
        // applying each frame through setVisibleHeight, which also clamps any negative value.
        ValueAnimator va = ValueAnimator.ofInt(getVisibleHeight(), height);
        va.setDuration(300).start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        va.start();
    }


    /**
     * set header state
     */
    public void setState(int state) {
        // Repeating the current state returns early, so the arrow animation is not replayed.
        if (state == this.state) {
            return;
        }
        //开始刷新
        if (state == 2) {
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.INVISIBLE);
            refreshOkImageView.setVisibility(View.INVISIBLE);
            progressSwitcher.setVisibility(View.VISIBLE);
        } else if (state == 3) {//完成刷新
            arrowImageView.setVisibility(View.INVISIBLE);
            refreshOkImageView.setVisibility(View.VISIBLE);
            progressSwitcher.setVisibility(View.INVISIBLE);
        } else {
            arrowImageView.setVisibility(View.VISIBLE);
            refreshOkImageView.setVisibility(View.INVISIBLE);
            progressSwitcher.setVisibility(View.INVISIBLE);
        }
        // The arrow animation depends on the previous state: 1→0 turns it back down, 2→0 clears
        // the rotation it kept, and a move into 1 flips it up.
        switch (state) {
            case 0:
                // refresh reset
                if (this.state == 1) {
                    arrowImageView.startAnimation(rotateDownAnimation);
                }
                if (this.state == 2) {
                    arrowImageView.clearAnimation();
                }
                break;
            case 1:
                // refresh prepare
                if (this.state != 1) {
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateUpAnimation);
                }
                break;
            default:
                break;
        }
        // Stored last, because the switch above reads the previous state from this.state.
        this.state = state;
    }

    public void setVisibleHeight(int height) {
        // Negative heights clamp to 0, so the header collapses instead of receiving an invalid
        // layout height.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
        lp.height = height;
        headerLayout.setLayoutParams(lp);
    }
}
