package com.telnovel.palmplay.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hzay.market.R;

/**
 * Description text that shows a few lines and a "more"/"less" toggle when the text is longer.
 * The toggle reports each change through CollapsedChangedListener.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface CollapsedChangedListener {
        void onCollapsedChanged(boolean isCollapsed);
    }

    private static final int MAX_COLLAPSED_LINES = 4;

    private TextView contentText;
    private TextView toggleText;
    private boolean collapsed = true;
    /**
     * Set when the text changes, so the next measure decides again whether the toggle is needed.
     */
    private boolean relayout;
    private CollapsedChangedListener collapsedChangedListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setLineSpacing(0, 1.2f);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleText = new TextView(context);
        toggleText.setGravity(Gravity.RIGHT);
        toggleText.setText(R.string.screens_text_more);
        toggleText.setVisibility(GONE);
        toggleText.setOnClickListener(this);
        addView(toggleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCollapsedChangedListener(CollapsedChangedListener listener) {
        this.collapsedChangedListener = listener;
    }

    public void setText(String text) {
        relayout = true;
        contentText.setText(text == null ? "" : text);
        requestLayout();
    }

    public CharSequence getText() {
        return contentText.getText();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        toggleText.setText(collapsed ? R.string.screens_text_more : R.string.screens_text_less);
        relayout = true;
        requestLayout();
        if (collapsedChangedListener != null) {
            collapsedChangedListener.onCollapsedChanged(collapsed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measures the full text first; only text longer than the collapsed height gets the toggle.
        toggleText.setVisibility(GONE);
        contentText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentText.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            contentText.setMaxLines(MAX_COLLAPSED_LINES);
        }
        toggleText.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
