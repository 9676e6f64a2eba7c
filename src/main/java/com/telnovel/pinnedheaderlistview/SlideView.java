/*
 * Draws a fixed column of 27 index labels, # followed by A to Z, and tracks which one the finger
 * is over. dispatchTouchEvent maps the touch y to a label and highlights it, and when a listener
 * is set it shows a centred popup with that label. Releasing or cancelling clears the highlight
 * and dismisses the popup a second later. onDraw shades the background while pressed and fits the
 * text size to the slot height once.
 */
package com.telnovel.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hzay.market.R;

public class SlideView extends View {

    Paint paint = new Paint();

    /**
     * Only checked for null: with none set, touches still highlight labels but no popup appears.
     */
    private OnLetterClickListener listener;
    private PopupWindow popup;

    /**
     * Its length sets the slot count; showPopup rebuilds the label text from the index instead of
     * reading this array.
     */
    String[] letters = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z" };
    int selectedIndex = -1;

    boolean pressed = false;

    private TextView popupText;

    private Handler handler = new Handler();

    /**
     * Set by the first draw's shrink loop and reused by later draws.
     */
    private float fittedTextSize;

    private boolean textSizeFitted = false;

    public interface OnLetterClickListener {

    }

    public void setOnItemClickListener(OnLetterClickListener l) {
        this.listener = l;
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void showPopup(int index) {
        if (this.listener != null) {
            // Removes a pending dismissal so the popup stays up while dragging.
            handler.removeCallbacks(dismissRunnable);
            if (popup == null) {

                LayoutInflater layoutInflater = LayoutInflater
                        .from(getContext());
                View popupView = layoutInflater.inflate(
                        R.layout.layout_slideview_spinner_popup, null);
                popupText = (TextView) popupView.findViewById(R.id.tv_popup);
                int popupHeight = getResources().getDimensionPixelSize(
                        R.dimen.slideview_popup_height);
                popup = new PopupWindow(popupView, popupHeight, popupHeight);

            }

            String text = "";
            // Index 0 is #, and any other index n is the character with code 64 + n, so 1 gives A
            // (65) and 26 gives Z (90), matching letters.
            if (index == 0) {
                text = "#";
            } else {
                text = Character.toString((char) (64 + index));
            }
            popupText.setText(text);
            if (popup.isShowing()) {
                popup.update();
            } else {
                popup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        // The slot is y over the height times 27: at 540px high, y=45 gives 2.25, so C; indexes
        // outside 0 to 26 are ignored below.
        final int c = (int) (y / this.getHeight() * letters.length);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            pressed = true;
            // The popup and redraw happen only when the slot changes, so moves within one slot do
            // nothing.
            if (oldSelected != c) {
                if (c >= 0 && c < letters.length) {
                    showPopup(c);
                    selectedIndex = c;
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (oldSelected != c) {
                if (c >= 0 && c < letters.length) {
                    showPopup(c);
                    selectedIndex = c;
                    invalidate();
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            pressed = false;
            selectedIndex = -1;
            // The popup stays one second after release; a new touch within that time removes this
            // dismissal in showPopup.
            handler.postDelayed(dismissRunnable, 1000);
            invalidate();
            break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 绘制字母列表
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pressed) {
            canvas.drawColor(Color.parseColor("#AAAAAA"));
        }

        final int height = getHeight(); // 当前视图高度
        final int width = getWidth(); // 当前视图宽度

        // Integer division: 540px gives 20px slots, and any leftover pixels stay unused at the
        // bottom.
        final int singleHeight = height / letters.length;

        int minTextSize = getResources().getDimensionPixelSize(
                R.dimen.slideview_fontsize);
        paint.reset();
        paint.setTextSize(minTextSize);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);

        if (!textSizeFitted || (fittedTextSize <= 0)) {
            Paint p = paint;
            Rect bound = new Rect();
            p.getTextBounds(letters[0], 0, letters[0].length(), bound);
            int height2 = bound.height();
            
            // Shrinks by about 1sp per step until the # glyph is shorter than one slot; only the
            // first label is measured.
            while (height2 >= singleHeight) {
                p.setTextSize(p.getTextSize()
                        - (int) (1 * getResources().getDisplayMetrics().scaledDensity + 0.5f));
                bound = new Rect();
                p.getTextBounds(letters[0], 0, letters[0].length(), bound);
                height2 = bound.height();
            }
            textSizeFitted = true;
            fittedTextSize = p.getTextSize();
        } else {
            // Later draws use the smaller of the dimension size and the fitted size.
            int textSize = (int) Math.min(minTextSize, fittedTextSize);
            paint.setTextSize(textSize);
        }

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#ff939393"));
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
            }

            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of each label's slot: with 20px slots, A (index 1)
            // draws at 40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
        paint.reset();
    }
}
