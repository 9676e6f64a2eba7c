/*
 * Shows a permission-guide tip, given as a string resource id, and asks FloatingBallManager to
 * remove the guide after 6 seconds. If the view detaches from its window first, the pending
 * removal is cancelled, so no task outlives the view.
 */
package com.telnovel.palmplay.SuspendedNotification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnovel.palmplay.clean.FloatingBallManager;
import com.hzay.market.R;

public class FloatingGuideView extends FrameLayout{

    private WindowManager windowManager;
    private Runnable hideTask;

    public FloatingGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGuideView(@NonNull final Context context, WindowManager manager, int tipRes) {
        super(context);
        this.windowManager = manager;
        LayoutInflater.from(context).inflate(R.layout.layout_floating_permission_guide, this);
        hideTask = new Runnable() {
            @Override
            public void run() {
                try{
                    FloatingBallManager.removeFloatingPermissionGuide(context);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        // After 6000 ms the guide is removed through FloatingBallManager with the captured
        // context; any exception is printed and swallowed.
        postDelayed(hideTask, 6000);
        ((TextView)findViewById(R.id.tv_content)).setText(tipRes);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(hideTask != null) {
            removeCallbacks(hideTask);
        }
    }
}
