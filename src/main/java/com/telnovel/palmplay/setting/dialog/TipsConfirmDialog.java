package com.telnovel.palmplay.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.hzay.market.R;

/**
 * A tip with OK and Cancel, shown from the settings. OK and Cancel, or Back, go to the OnClickListener.
 */
public abstract class TipsConfirmDialog extends Dialog implements View.OnClickListener {

    public interface OnClickListener {
        void onBtnOkClick();

        void onBtnCancelClick();
    }

    private final int layoutId;
    private OnClickListener listener;

    protected TipsConfirmDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        findViewById(R.id.popup_ok).setOnClickListener(this);
        findViewById(R.id.popup_cancel).setOnClickListener(this);
        // Back counts as Cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onBtnCancelClick();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.popup_ok) {
            listener.onBtnOkClick();
        } else {
            listener.onBtnCancelClick();
        }
    }
}
