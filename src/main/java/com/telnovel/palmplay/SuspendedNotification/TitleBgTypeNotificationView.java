/*
 * Shows a message as a banner with icon, title, subtitle and a download button from a MsgNodeData;
 * the caller adds it to the WindowManager passed in. A delayed task removes it after 8 seconds
 * unless a click removes it first. A download or background click hands the message to
 * FloatingBallManager, then removes the banner and cancels the matching system notification, while
 * the close control only removes the banner.
 */
package com.telnovel.palmplay.SuspendedNotification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.hzay.market.R;

/**
 * Title+信息
 */

public class TitleBgTypeNotificationView extends FrameLayout implements View.OnClickListener {

    /**
     * Its msgID must parse as an integer when a download or background click dismisses the banner.
     */
    private MsgNodeData msgData;
    private WindowManager windowManager;
    /**
     * Null when the view is built from XML, hence the check in dismiss.
     */
    private Runnable hideTask;

    public TitleBgTypeNotificationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBgTypeNotificationView(@NonNull Context context, WindowManager manager, MsgNodeData data) {
        super(context);
        this.windowManager = manager;
        msgData = data;
        LayoutInflater.from(context).inflate(R.layout.layout_system_message_notification_suspended, this);
        hideTask = new Runnable() {
            @Override
            public void run() {
                try{
                    windowManager.removeView(TitleBgTypeNotificationView.this);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        // After 8000 ms the banner removes itself; the catch covers a view that is no longer
        // attached.
        postDelayed(hideTask, 8000);
        findViewById(R.id.notification_detele).setOnClickListener(this);
        ((ImageView)findViewById(R.id.notification_image)).setImageBitmap(msgData.icon);
        ((TextView)findViewById(R.id.notification_title)).setText(msgData.title);
        ((TextView)findViewById(R.id.notification_sub_title)).setText(msgData.subTitle);
        TextView btn = ((TextView) findViewById(R.id.notification_download));
        btn.setOnClickListener(this);
        FloatingBallManager.showDownloadButton(msgData, btn);
        ((RelativeLayout) findViewById(R.id.rl_notification_bg)).setOnClickListener(this);
    }

    /**
     * Cancels the timer so it cannot fire after a manual removal, then detaches the view. With
     * dismissByOther true it cancels notification 1238801 plus the numeric msgID, so msgID "5"
     * gives 1238806; a non-numeric msgID throws NumberFormatException after the banner is gone.
     */
    private void dismiss(boolean dismissByOther){
        if(hideTask != null) {
            removeCallbacks(hideTask);
        }
        try{
            windowManager.removeView(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(dismissByOther) {
            NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if(nm != null) {
                nm.cancel(1238801 + Integer.valueOf(msgData.msgID));
            }
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.notification_detele:
                dismiss(false);
                break;
            case R.id.notification_download:
                // true marks a download-button click; the background click passes false.
                FloatingBallManager.onSuspendedNotificationClick(getContext(), msgData, true);
                dismiss(true);
                break;
            case R.id.rl_notification_bg:
                FloatingBallManager.onSuspendedNotificationClick(getContext(), msgData, false);
                dismiss(true);
                break;
        }
    }
}
