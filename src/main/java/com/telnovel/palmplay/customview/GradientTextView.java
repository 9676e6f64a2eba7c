/*
 * Button that paints its text with a diagonal linear gradient between two fixed colors, set the
 * same way in all three constructors. onDraw builds the gradient on the first draw and sets it as
 * the paint's shader before the normal text drawing.
 */
package com.telnovel.palmplay.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class GradientTextView extends AppCompatButton {
    private LinearGradient gradient;
    private int startColor;
    private int endColor;
    public GradientTextView(Context context) {
        super(context);
        startColor = Color.parseColor("#ff974c");
        endColor = Color.parseColor("#f43321");
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startColor = Color.parseColor("#ff974c");
        endColor = Color.parseColor("#f43321");
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startColor = Color.parseColor("#ff974c");
        endColor = Color.parseColor("#f43321");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient uses the size measured at the first draw and is reused afterwards; at 200
        // by 40 it runs from (50, 0) to (150, 40), with CLAMP holding the end colors outside that
        // span.
        if(gradient == null){
            gradient = new LinearGradient(getMeasuredWidth()/4,0,getMeasuredWidth()*3/4,getMeasuredHeight(),startColor,endColor,Shader.TileMode.CLAMP);//X0-y0为渐变色的起点，X1-Y1为渐变色的终点
        }
        getPaint().setShader(gradient);
        super.onDraw(canvas);
    }
}
