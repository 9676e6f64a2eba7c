/*
 * Shows a reply message as a banner with only a title and a subtitle from a MsgNodeData; the
 * caller adds it to the WindowManager passed in. A delayed task removes it after 8 seconds unless
 * a click removes it first. The close control only removes the banner, while a background click
 * removes it, cancels the matching system notification and then hands the message to
 * FloatingBallManager. Here the notification id is taken from the part of msgID after its last
 * underscore.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.hzay.market.R;

/**
 * 只有Reply
 */

public class ReplyTypeNotificationView extends FrameLayout implements View.OnClickListener {

    private MsgNodeData msgData;
    private WindowManager windowManager;
    /**
     * Null when the view is built from XML, hence the check in dismiss.
     */
    private Runnable hideTask;

    public ReplyTypeNotificationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyTypeNotificationView(@NonNull Context context, WindowManager manager, MsgNodeData data) {
        super(context);
        this.windowManager = manager;
        msgData = data;
        LayoutInflater.from(context).inflate(R.layout.layout_system_message_notification_type_reply_suspended, this);
        hideTask = new Runnable() {
            @Override
            public void run() {
                try{
                    windowManager.removeView(ReplyTypeNotificationView.this);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        // After 8000 ms the banner removes itself; the catch covers a view that is no longer
        // attached.
        postDelayed(hideTask, 8000);
        findViewById(R.id.notification_detele).setOnClickListener(this);
        ((TextView)findViewById(R.id.notification_title)).setText(msgData.title);
        ((TextView)findViewById(R.id.notification_sub_title)).setText(msgData.subTitle);
        ((RelativeLayout) findViewById(R.id.rl_notification_bg)).setOnClickListener(this);
    }

    /**
     * Cancels the pending timer, then detaches the view; when dismissByOther is true it may also
     * cancel a system notification.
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
                // A message whose type is not the reply style cancels no notification.
                if(MsgNodeData.MsgPushStyle.getReply().equalsIgnoreCase(msgData.type)) {
                    int id = 0;
                    // With no underscore lastIndexOf returns -1, so the whole msgID is used;
                    // "reply_77" gives "77".
                    String uniqueID = msgData.msgID.substring(msgData.msgID.lastIndexOf("_") + 1);
                    // Each of the three reply categories uses the parsed number as the id, so "77"
                    // cancels notification 77. Any other category leaves id at 0 and notification
                    // 0 is cancelled. A non-numeric tail makes Integer.valueOf throw
                    // NumberFormatException.
                    if(MsgNodeData.Category.FEEDBACK_REPLY.name().equalsIgnoreCase(msgData.category))
                    {
                        id = id + Integer.valueOf(uniqueID);
                    }
                    else if(MsgNodeData.Category.PRODUCT_REPLY.name().equalsIgnoreCase(msgData.category)) {
                        id = id + Integer.valueOf(uniqueID);
                    }
                    else if(MsgNodeData.Category.COMMENT_REPLY.name().equalsIgnoreCase(msgData.category)) {
                        id = id + Integer.valueOf(uniqueID);
                    }
                    nm.cancel(id);
                }
            }
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.notification_detele:
                dismiss(false);
                break;
            case R.id.rl_notification_bg:
                // Here dismiss runs before FloatingBallManager is told of the click, so the banner
                // and notification are gone first.
                dismiss(true);
                FloatingBallManager.onSuspendedNotificationClick(getContext(), msgData, false);
                break;
        }
    }
}
