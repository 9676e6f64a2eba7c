/*
 * Tab layout whose setTabViewNumber derives a minimum scrollable tab width from the screen width
 * and a requested column count, writes it into TabLayout's private field by reflection and
 * requests a new layout.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class CustomFunTabLayout extends TabLayout {
    private int columnCount = 4;

    public CustomFunTabLayout(Context context) {
        this(context,null);
    }

    public CustomFunTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomFunTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTabViewNumber(int columnCount){
        this.columnCount = (columnCount <= 0) ? 1 : columnCount;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int tabMinWidth = 0;
        int tabWidth = (int)(displayMetrics.widthPixels/4.0);
        // Above four columns, each tab gets a quarter of the width left after removing half a
        // quarter: on a 1080-pixel screen, (1080 - 135) / 4 = 236, so about four and a half tabs
        // fit.
        if(this.columnCount>4){
            int left = (int)(tabWidth/2.0);
            tabMinWidth = (int)((displayMetrics.widthPixels - left)/4.0);
        }else{
            // Otherwise the width is split evenly, less the integer density capped at 3; e.g. 3
            // columns at density 2.75 give 360 - 2 = 358.
            int padding4avg = ((int)displayMetrics.density <= 3)?(int)displayMetrics.density:3;
            tabMinWidth = (displayMetrics.widthPixels /this.columnCount)-padding4avg;
        }

        // TabLayout has no public setter for the minimum scrollable tab width
        try {
            Field field = TabLayout.class.getDeclaredField("mScrollableTabMinWidth");
            field.setAccessible(true);
            field.set(this, tabMinWidth);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }

        requestLayout();
    }
}
