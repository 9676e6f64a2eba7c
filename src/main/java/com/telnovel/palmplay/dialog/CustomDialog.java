/*
 * A Dialog subclass whose show methods each load their own layout into the same window, fill in
 * and wire its views, and then call show(). The checkbox dialog and the unknown-source dialog take
 * their callbacks from a DialogBuilder, and the checkbox dialog also takes its texts and
 * visibility flags from it. The checkbox dialog writes the checkbox state back into that builder
 * each time the user toggles it. setHintDrawable keeps a TextView's selected state and its
 * left-side checkbox icon in step. Every show method calls setContentView, so one instance can be
 * reused, and the most recent call decides what is on screen.
 */
package com.telnovel.palmplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzay.market.R;

public class CustomDialog extends Dialog {

    /**
     * Kept only so the resource-id overload of showWaitingDialogNoSoftKey can resolve string ids.
     */
    private Context context;

    public CustomDialog(Context context) {
        // The one-argument constructor applies the layout's dialog style; the two-argument one
        // lets the caller choose a theme.
        super(context, R.style.dialog);
        this.context = context;
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Sets the selected flag first and then reads it back to pick the icon: selected uses
     * btn_checkbox_sel_36_p, unselected uses btn_checkbox_sel_36_n.
     */
    public static void setHintDrawable(TextView v, boolean selected) {
        v.setSelected(selected);
        Drawable drawable = null;

        if (v.isSelected()) {
            drawable = v.getContext().getResources().getDrawable(R.drawable.btn_checkbox_sel_36_p);
            // setBounds is required because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable with empty
            // bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } else {
            drawable = v.getContext().getResources().getDrawable(R.drawable.btn_checkbox_sel_36_n);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        // The icon goes in the left slot, and the top, right and bottom drawables are cleared.
        v.setCompoundDrawables(drawable, null, null, null);
    }

    public void showAppDetailProductInvalidDialog(String message, final View.OnClickListener listener) {
        setContentView(R.layout.dialog_app_detail_product_invalid);

        // A null or empty message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            TextView contentTV = (TextView) findViewById(R.id.tv_content);
            contentTV.setText(message);
        }

        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the optional listener runs, so the callback sees
                // it already closed.
                dismiss();

                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        show();
    }

    /**
     * Show Checkbox Function Dialog
     *
     * @return this dialog
     */
    public Dialog showCheckBoxFunctionDialog(final DialogBuilder dialogBuilder) {
        // Replacing the content view drops the views and click handlers of any layout this
        // instance showed before.
        setContentView(R.layout.dialog_check_function);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(dialogBuilder.getTitle());
        // Hidden parts use GONE rather than INVISIBLE, so they take up no space in the layout.
        tvTitle.setVisibility(dialogBuilder.isShowTitle() ? View.VISIBLE : View.GONE);

        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setText(dialogBuilder.getMessage());
        tvMessage.setVisibility(dialogBuilder.isShowMessage() ? View.VISIBLE : View.GONE);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setText(dialogBuilder.getNegativeBtnText());
        btnCancel.setVisibility(dialogBuilder.isShowNegativeBtn() ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel
                dismiss();

                // Cancel always dismisses, whatever the builder's dismiss flag says, and its
                // listener is optional.
                if (dialogBuilder.getNegativeBtnOnClickListener() != null)
                    dialogBuilder.getNegativeBtnOnClickListener().onClick(v);
            }
        });

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setText(dialogBuilder.getPositiveBtnText());
        btnOk.setVisibility(dialogBuilder.isShowPositiveBtn() ? View.VISIBLE : View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK
                if (dialogBuilder.isDissmissSelf()) {
                    // With setDismissSelf(false) the dialog stays open after the positive
                    // callback, and closing it becomes the caller's job.
                    dismiss();
                }

                if (dialogBuilder.getPositiveBtnOnClickListener() != null)
                    dialogBuilder.getPositiveBtnOnClickListener().onClick(v);
            }
        });

        TextView tvCheck = (TextView) findViewById(R.id.tv_check);
        tvCheck.setText(dialogBuilder.getCheckBoxText());
        // The starting icon comes from the builder's stored state, so a builder preset to checked
        // opens with the selected icon.
        setHintDrawable(tvCheck, dialogBuilder.isCheckBoxChecked());
        tvCheck.setVisibility(dialogBuilder.isShowCheckBox() ? View.VISIBLE : View.GONE);
        tvCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == null) {
                    return;
                }

                // Toggle, redraw, then store: with the builder at false, one tap makes the view
                // selected, shows the _p icon and writes true; a second tap reverses all three.
                v.setSelected(!v.isSelected());
                if (v instanceof TextView) {
                    setHintDrawable((TextView) v, v.isSelected());
                }
                // The builder is updated before the checkbox listener runs, so that listener and
                // any later reader of isCheckBoxChecked see the new value.
                dialogBuilder.setCheckBoxChecked(v.isSelected());

                if (dialogBuilder.getCheckBoxOnClickListener() != null)
                    dialogBuilder.getCheckBoxOnClickListener().onClick(v);

            }
        });

        show();

        // The same instance is returned so the caller can dismiss it later, for example when
        // dismissSelf is false.
        return this;
    }

    public void showWaitingDialogNoSoftKey(int title, int content) {
        // Both ids are resolved through the stored context; an id with no string resource makes
        // getString throw Resources.NotFoundException.
        showWaitingDialogNoSoftKey(context.getResources().getString(title),context.getResources().getString(content));
    }

    public void showWaitingDialogNoSoftKey(String title, String content) {
        setContentView(R.layout.dialog_common_waiting);
        
        if(!TextUtils.isEmpty(title)){
            ((TextView) findViewById(R.id.popup_title)).setText(title);
        }

        if(!TextUtils.isEmpty(content)){
            ((TextView) findViewById(R.id.popup_content)).setText(content);
        }
        
        // The button row is hidden, so this dialog offers no button of its own to close it.
        RelativeLayout layoutButton = (RelativeLayout) findViewById(R.id.popup_btn_layout);
        layoutButton.setVisibility(View.GONE);
        show();
    }

    /**
     * Only the builder's two button listeners and its dismiss flag are used here; its texts and
     * visibility flags are not applied to this layout.
     */
    public Dialog showUnknowSourceDialog(final DialogBuilder dialogBuilder) {

        setContentView(R.layout.dialog_open_unknown_source);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel
                dismiss();

                if (dialogBuilder.getNegativeBtnOnClickListener() != null)
                    dialogBuilder.getNegativeBtnOnClickListener().onClick(v);
            }
        });

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK
                if (dialogBuilder.isDissmissSelf()) {
                    // Same rule as the checkbox dialog: the positive button dismisses only while
                    // isDissmissSelf is true.
                    dismiss();
                }

                if (dialogBuilder.getPositiveBtnOnClickListener() != null)
                    dialogBuilder.getPositiveBtnOnClickListener().onClick(v);
            }
        });

        show();

        return this;
    }


}
