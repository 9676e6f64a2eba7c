/*
 * Shows an update label with a changed size and a total size, and paints extra horizontal lines
 * across the changed-size part. setSmartText builds the text, keeps the changed-size segment in
 * strikeText and turns owner drawing on. onDraw draws the normal text first, then adds the lines
 * only if that segment appears after the first character. setUseOwnerDraw switches the lines on or
 * off without touching the text.
 */
package com.telnovel.palmplay.customview.v6_3;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telnovel.util.FileUtils;
import com.hzay.market.R;

/**
 * 相对父控件特殊文字展示
 */

public class SmartUpdateTextView extends TextView {

    private boolean useOwnerDraw = false ;
    private String strikeText;
    private String sizeText;

    public SmartUpdateTextView(Context context) {
        super(context);
    }

    public SmartUpdateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartUpdateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmartUpdateTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (useOwnerDraw) {
            if (!TextUtils.isEmpty(strikeText) && getText() != null) {
                int width = this.getWidth();
                int height = this.getHeight();
                String  text = getText().toString();
                int totalTextWidth = (int) getPaint().measureText(text);
                if(!TextUtils.isEmpty(text) && (text.indexOf(strikeText) > 0)) {
                    String changeText = text.substring(0, text.indexOf(strikeText));
                    int changeTextWidth = (int) getPaint().measureText(changeText);
                    int textWidth = (int) getPaint().measureText(strikeText);
                    int padding = 6;
                    // The x position assumes the text is centered horizontally. For a 300 px wide
                    // view with 200 px of text and an 80 px prefix before the segment, left is
                    // (300 - 200) / 2 + 80 = 130. Two lines, each 2 px thick, are drawn 6 px above
                    // and 6 px below the vertical center, as wide as the segment.
                    int left = (width - totalTextWidth) / 2 + changeTextWidth;
                    int top = (getHeight()/2) - padding; //这里决定了划线位置
                    canvas.drawLine(left , top, left + textWidth, top,getPaint());
                    canvas.drawLine(left , top + 1, left + textWidth, top + 1,getPaint());

                    top = (getHeight()/2) + padding; //这里决定了划线位置
                    canvas.drawLine(left , top, left + textWidth, top,getPaint());
                    canvas.drawLine(left, top + 1, left + textWidth, top + 1, getPaint());

                }
            }

        }
    }

    public void setUseOwnerDraw(boolean draw) {
        useOwnerDraw = draw ;
    }

    public void setSmartText(int changedSize, long totalSize) {
        String updateText = getContext().getResources().getString(R.string.update_now);
        // The segment is padded with spaces on both sides, and indexOf looks for this exact string
        // inside the full text.
        strikeText = " " + FileUtils.getSizeName(changedSize) + " " ;
        sizeText = FileUtils.getSizeName(totalSize);
        this.setText(updateText + "(" + strikeText + " " + sizeText + ")");

        useOwnerDraw = true;
    }
}
