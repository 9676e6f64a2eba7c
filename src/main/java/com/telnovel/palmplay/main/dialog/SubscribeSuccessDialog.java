/*
 * Dialog whose only action, the OK button, dismisses it. onCreate sets the layout, sizes the
 * window width and the top image from the screen width, and paints the button text with a
 * two-color gradient that is positioned from the measured text bounds.
 */
package com.telnovel.palmplay.main.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

public class SubscribeSuccessDialog extends AlertDialog {
    public SubscribeSuccessDialog(@NonNull Context context) {
        super(context);
    }

    public SubscribeSuccessDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public SubscribeSuccessDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscribe_success);
        int screenWidth = DisplayUtil.getScreenWidthPx(getContext());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is 70% of the screen and the sun image height is 60% of that width. A 1080 px
        // screen gives 756 px and then 453 px.
        layoutParams.width = (int) (screenWidth * (0.7));
        ImageView img_sun = findViewById(R.id.img_sun);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) img_sun.getLayoutParams();
        layoutParams1.height = (int) (layoutParams.width * 0.6);
        final Button btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Measures the OK string with the button's own paint so the gradient can be placed over
        // that text.
        TextPaint textPaint = btn_ok.getPaint();
        Rect textBounds = new Rect();
        textPaint.getTextBounds(getContext().getText(R.string.text_ok).toString(), 0, getContext().getText(R.string.text_ok).length(), textBounds);
        int paddingLR = DisplayUtil.dip2px(getContext(), 34);
        int paddingTB = DisplayUtil.dip2px(getContext(), 12);
        // The gradient runs diagonally across the text bounds, shifted by 34 dp horizontally and
        // 12 dp vertically. With stops at 0 and 0.2, the first color blends into the second over
        // the first fifth of that line, and CLAMP holds the second color beyond it.
        LinearGradient linearGradient = new LinearGradient(textBounds.left + paddingLR, textBounds.top + paddingTB, textBounds.right + paddingLR,
                textBounds.bottom + paddingTB, new int[]{Color.parseColor("#e1007a"), Color.parseColor("#400180")}, new float[]{0, 0.2f}, Shader.TileMode.CLAMP);
        textPaint.setShader(linearGradient);
    }


}
