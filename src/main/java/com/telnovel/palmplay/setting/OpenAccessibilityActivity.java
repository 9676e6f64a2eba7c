/*
 * Prompts the user to turn on the accessibility-based auto-install and routes the choice. onCreate
 * wires the OK and Cancel buttons, makes any touch on the background close the screen, fills
 * pageParamInfo from the intent and records a "Tips" operation. OK records a "Button" operation,
 * then either confirms the switch is already on or sends the user to the system accessibility
 * settings with a guide. Cancel posts an event bus message. Both buttons finish the activity and
 * then notify the optional OnClickListener.
 */
package com.telnovel.palmplay.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.main.AccessibilityGuideActivity;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.service.AutoInstallService;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

public class OpenAccessibilityActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Optional; it is checked for null before each callback.
     */
    private OnClickListener clickListener;
    /**
     * Created in onCreate and read in onClick, so click handling relies on onCreate having run
     * first.
     */
    private PageParamInfo pageParamInfo;



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode statisticNode = new com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode("AutoSetup", new com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode.OperationShareArgs
                        ("Button", pageParamInfo.getLastPage(), pageParamInfo.getCurPage(), null, null, null, null));
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(statisticNode);
                boolean isTurnON = AutoInstallService.isAccessibilitySettingsOn(this);

                // When the service is already on, only a toast is shown and the preference flag is
                // stored as true; no settings page opens.
                if (isTurnON) {

                    Toast.makeText(this, getText(R.string.peace_of_mind_install_switch_on) , Toast.LENGTH_SHORT).show();
                    SPManager.getInstance().putBoolean("preference_key_accessibility_switch", true);

                }else{

                    // Build.VERSION_CODES.N is API 24, so this branch runs on API 25 and later
                    // when overlay permission is missing. The version test also covers
                    // Settings.canDrawOverlays, which exists only from API 23. In this case a
                    // guide activity replaces the floating guide.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)){
                        Intent intentGuide = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                        intentGuide.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intentGuide);
                        // The same intent is reused. Clearing the action and setting the class
                        // make it an explicit start of AccessibilityGuideActivity that keeps the
                        // no-history and exclude-from-recents flags.
                        intentGuide.setAction(null);
                        intentGuide.setClass(this, AccessibilityGuideActivity.class);
                        startActivity(intentGuide);
                    }else{
                        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        FloatingBallManager.createFloatingPermissionGuide(getApplicationContext(),R.string.find_accessibility_switch);
                    }

                }



                // finish comes before the callback, so the listener runs while the activity is
                // already finishing.
                finish();
                if (clickListener != null) {
                    clickListener.onBtnOkClick();
                }


                break;
            case R.id.btn_cancel:
                finish();
                if (clickListener != null) {
                    clickListener.onBtnCancelClick();
                }

                //发送点击cancel按钮的消息
                EventMainThreadEntity entity = new EventMainThreadEntity();
                // Posted only on cancel; this action string marks the event on the bus.
                entity.setAction("ACTION_OPEN_ACCESSIBILITY");
                EventBus.getDefault().post(entity);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_accessibility);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        findViewById(R.id.ll_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so any touch on the background, not only a
                // tap, closes the screen.
                finish();
                return true;
            }
        });

        pageParamInfo = new PageParamInfo();
        pageParamInfo.deliverPageParamInfo(getIntent(), "Tips");

        com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode statisticNode = new com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode("AutoSetup", new com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode.OperationShareArgs
                ("Tips", pageParamInfo.getLastPage(), pageParamInfo.getCurPage(), null, null, null, null));
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(statisticNode);

    }

    public interface OnClickListener {
        public void onBtnOkClick();

        public void onBtnCancelClick();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
