/*
 * Shows a tip asking the user to turn on accessibility, and records a "Tips" operation in the
 * statistics cache each time the dialog is created. The close button only dismisses. The open
 * button dismisses and then calls openAccessibilityGuide, which opens the system accessibility
 * settings and records a "Button" operation. Both records use the operation name "AutoSetup" and
 * differ only in their first share argument.
 */
package com.telnovel.palmplay.manage.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

public class OpenAccessibilityTipsDialog extends AlertDialog implements View.OnClickListener {
    public OpenAccessibilityTipsDialog(@NonNull Context context) {
        super(context);
    }

    public OpenAccessibilityTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public OpenAccessibilityTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * This method is static, so it can open settings without the dialog being shown. If
     * startActivity throws, for example when no activity handles the settings action, the
     * exception is logged and the "Button" record is skipped, because the record is built only
     * after the launch.
     */
    public static void openAccessibilityGuide(Context mContext) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // This flag keeps the settings screen out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);

            ClientOperationRecordNode clientOperationRecordNode = new ClientOperationRecordNode("AutoSetup", new ClientOperationRecordNode.OperationShareArgs("Button", null, null, null,
                    null, null, null));
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(clientOperationRecordNode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("MainTabFragment", e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();

                break;
            case R.id.open:
                // The dialog is dismissed before settings open, so it is not still showing when
                // the user comes back.
                dismiss();

                openAccessibilityGuide(getContext());

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_open_accessibility_tips);

        // Listeners are attached after setContentView because findViewById searches the content
        // view. Before that call, both lookups would return null.
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.open).setOnClickListener(this);

        ClientOperationRecordNode clientOperationRecordNode = new ClientOperationRecordNode("AutoSetup", new ClientOperationRecordNode.OperationShareArgs("Tips", null, null, null,
                null, null, null));
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(clientOperationRecordNode);
    }
}
