package com.telnovel.palmplay.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.hzay.market.R;

/**
 * Button that exposes state_isPaused and state_isNeedActive as drawable states for selectors.
 */
public class CustomStateView extends AppCompatButton {

    // these are the drawable state attributes we might wish to support
    private static final int[] stateAttrs = {
            R.attr.state_isPaused, R.attr.state_isNeedActive
    };

    private boolean paused;
    private boolean needActive;

    public CustomStateView(Context context) {
        this(context,null);
    }


    public CustomStateView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public CustomStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomViewState);
            // Indices follow the attribute order in the CustomViewState styleable. The defaults
            // match the branch used when no attrs are given.
            paused = a.getBoolean(1, false);
            needActive = a.getBoolean(0, true);
            a.recycle();
        }else{
            paused = false;
            needActive = true;
        }

    }

    public boolean isNeedActive() {
        return needActive;
    }

    public boolean isPaused() {
        return paused;
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // reserve room for the two new drawable states
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        // merge our state with the drawable state of our superclass
        if (paused) {
            // Each state is added only when its own flag is true.
            mergeDrawableStates(drawableState, new int[]{stateAttrs[0]});
        }
        if (needActive) {
            mergeDrawableStates(drawableState, new int[]{stateAttrs[1]});
        }

        return drawableState;
    }

    /**
     * Drawable state is refreshed only when the value actually changes.
     */
    public void setIsNeedActive(boolean isNeedActive) {
        if (needActive != isNeedActive) {
            needActive = isNeedActive;
            // if the state changes, ensure a redraw is issued
            refreshDrawableState();
        }
    }

    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            // if the state changes, ensure a redraw is issued
            refreshDrawableState();
        }
    }

}
