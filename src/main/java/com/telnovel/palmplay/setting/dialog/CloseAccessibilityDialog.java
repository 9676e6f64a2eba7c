package com.telnovel.palmplay.setting.dialog;

import android.content.Context;

import com.hzay.market.R;

/**
 * Asks before auto-install (the accessibility service) is switched off in the settings. OK and Cancel, or Back, go to the OnClickListener.
 */
public class CloseAccessibilityDialog extends TipsConfirmDialog {

    public CloseAccessibilityDialog(Context context) {
        super(context, R.layout.dialog_close_accessibility);
    }
}
