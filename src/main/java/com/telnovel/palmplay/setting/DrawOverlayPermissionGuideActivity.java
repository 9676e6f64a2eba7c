/*
 * Shows a full-screen explanation of the floating ball overlay permission and closes on any touch
 * of the background layout.
 */
package com.telnovel.palmplay.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hzay.market.R;

public class DrawOverlayPermissionGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_guide);

        TextView tv_content = (TextView)findViewById(R.id.tv_content);
        tv_content.setText(R.string.floating_ball_permission_desc);
        findViewById(R.id.rl_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Finishes on the first touch event that reaches the listener and returns true to
                // consume it.
                finish();
                return true;
            }
        });
    }
}
