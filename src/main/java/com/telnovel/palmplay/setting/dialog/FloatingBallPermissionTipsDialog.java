package com.telnovel.palmplay.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.hzay.market.R;

/**
 * Tells why the floating ball needs the draw-over-other-apps permission before the settings open. OK and Cancel, or Back, go to the OnClickListener.
 */
public class FloatingBallPermissionTipsDialog extends Dialog implements View.OnClickListener {

    public interface OnClickListener {
        void onBtnOkClick();

        void onBtnCancelClick();
    }

    private OnClickListener listener;

    public FloatingBallPermissionTipsDialog(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_floating_ball_permission_tips);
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
