package com.telnovel.palmplay.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Count badge: hidden at zero, the number up to 99, then "99+".
 */
public class PalmPlayBadgeTextView extends TextView {

    private static final int MAX_COUNT = 99;

    public PalmPlayBadgeTextView(Context context) {
        super(context);
    }

    public PalmPlayBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count));
        setVisibility(VISIBLE);
    }
}
