package com.telnovel.palmplay.customview.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Panel of the side drawer. It takes the touches on its area, so they do not reach the screen
 * under the open drawer.
 */
public class CustomNavigationView extends FrameLayout {

    public CustomNavigationView(Context context) {
        this(context, null);
    }

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
