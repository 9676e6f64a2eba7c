package com.telnovel.palmplay.setting.dialog;

import android.content.Context;

import com.hzay.market.R;

/**
 * Tells why the floating ball needs the draw-over-other-apps permission before the settings open. OK and Cancel, or Back, go to the OnClickListener.
 */
public class FloatingBallPermissionTipsDialog extends TipsConfirmDialog {

    public FloatingBallPermissionTipsDialog(Context context) {
        super(context, R.layout.dialog_floating_ball_permission_tips);
    }
}
