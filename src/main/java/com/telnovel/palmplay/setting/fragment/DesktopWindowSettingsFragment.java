/*
 * Manages the floating desktop ball settings screen: a main switch turns the ball on or off, and
 * an only-on-home toggle sits beneath it. State lives in the SPManager booleans
 * desktop_ball_switch, user_turn_off_desktop_ball and floating_ball_show_only_home. The ball
 * itself is shown or hidden by sending show and hide actions to NotificationManageService.
 * onCreateView reconciles the stored switch with the overlay permission and builds the views,
 * after which the switch and button callbacks update preferences and the service. Permission
 * screens opened from here report back through onActivityResult, which either completes the change
 * or resets the switch without firing its listener, and onResume turns only-home back off when
 * usage access is missing while the toggle row is shown.
 */
package com.telnovel.palmplay.setting.fragment;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.clean.dialog.HomeOnlyOpenDialog;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.palmplay.setting.DrawOverlayPermissionGuideActivity;
import com.telnovel.palmplay.setting.dialog.FloatingBallPermissionTipsDialog;
import com.telnovel.util.CommonUtils;
import com.hzay.market.R;

public class DesktopWindowSettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Public request code for the usage-access settings screen; a result with this code turns
     * only-home on when access is now granted.
     */
    public static final int REQUEST_CODE_USAGE_ACCESS_SETTINGS = 11;
    /**
     * Request code used when opening the overlay-permission screen from the ball switch; its
     * result either enables the ball or turns the switch back off.
     */
    public static final int REQUEST_CODE_DRAW_OVERLAY_SETTING = 22;
    /**
     * Row holding the only-home toggle; it is shown only while the ball is on and the channel is
     * not preinstalled, and onResume reads its visibility.
     */
    private RelativeLayout onlyDesktopLayout;
    private Button onlyDesktopSwitch;
    /**
     * Main ball switch; code paths that reset it detach the listener first, so a programmatic
     * reset does not re-enter onCheckedChanged.
     */
    SwitchCompat floatingBallSwitch;


    /**
     * Asks AppOpsManager whether this app's uid may read usage stats; any mode other than
     * MODE_ALLOWED, including the default mode, counts as no access. The onClick caller guards it
     * with an API 21 check.
     */
    @TargetApi(21)
    private boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                getActivity().getPackageName());

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Shared enable path for API 25 and up once overlay permission is held: marks the ball on and
     * clears the explicit-off flag, so onCreateView may turn it on again later. On
     * non-preinstalled channels the only-home row appears and the ball is shown unless only-home
     * is on; on preinstalled channels it is shown in every case.
     */
    private void enableFloatingBall() {
        SPManager.getInstance().putBoolean("desktop_ball_switch", true);
        SPManager.getInstance().putBoolean("user_turn_off_desktop_ball", false);
        if (!CommonUtils.isPreInstalledChannel()) {
            onlyDesktopLayout.setVisibility(View.VISIBLE);
            if (!SPManager.getInstance().getBoolean("floating_ball_show_only_home", false)) {
                showFloatingBall();
            }
        } else {
            showFloatingBall();
        }
        Toast.makeText(getContext(), R.string.floating_ball_switch_on, Toast.LENGTH_SHORT).show();
    }

    private void hideFloatingBall() {
        Intent intent = new Intent(getActivity(), NotificationManageService.class);
        intent.setAction("action.float.ball.hide");
        getActivity().startService(intent);
    }

    private void showFloatingBall() {
        Intent intent = new Intent(getActivity(), NotificationManageService.class);
        intent.setAction("action.float.ball.show");
        getActivity().startService(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from usage-access settings removes the permission guide in either case;
        // only-home is switched on, which hides the ball, only if access was actually granted.
        if (requestCode == REQUEST_CODE_USAGE_ACCESS_SETTINGS) {
            FloatingBallManager.removeFloatingPermissionGuide(getContext());
            if (hasUsageAccess()) {
                SPManager.getInstance().putBoolean("floating_ball_show_only_home", true);
                onlyDesktopSwitch.setBackgroundResource(R.drawable.suspend_ball_setting_bg_enable);
                hideFloatingBall();
            }
        } else if (requestCode == REQUEST_CODE_DRAW_OVERLAY_SETTING) {
            // The overlay permission is rechecked rather than relying on resultCode; if it is
            // still missing, the switch is reset with the listener detached, so the reset does not
            // reopen the permission dialog.
            if (Settings.canDrawOverlays(getContext())) {
                enableFloatingBall();
            } else {
                floatingBallSwitch.setOnCheckedChangeListener(null);
                floatingBallSwitch.setChecked(false);
                floatingBallSwitch.setOnCheckedChangeListener(this);
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.tv_suspended_ball_switch:
                PageParamInfo pid = PageConstants.deliverPageParamInfo(pageParamInfo, "Settings_Floating_Switch");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pid);
                // Below API 25 no overlay permission is checked: the choice is stored at once and
                // the ball is shown or hidden. Turning it off on this path leaves
                // user_turn_off_desktop_ball untouched.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    SPManager.getInstance().putBoolean("desktop_ball_switch", isChecked);
                    if (isChecked) {
                        if (!CommonUtils.isPreInstalledChannel()) {
                            onlyDesktopLayout.setVisibility(View.VISIBLE);
                            if (!SPManager.getInstance().getBoolean("floating_ball_show_only_home", false)) {
                                showFloatingBall();
                            }
                        } else {
                            showFloatingBall();
                        }
                        Toast.makeText(getContext(), R.string.floating_ball_switch_on, Toast.LENGTH_SHORT).show();
                    } else {
                        onlyDesktopLayout.setVisibility(View.GONE);
                        hideFloatingBall();
                    }
                } else {
                    if (isChecked) {
                        // Without overlay permission the switch stays visually on while the tips
                        // dialog asks. OK opens the system overlay screen for this package with
                        // REQUEST_CODE_DRAW_OVERLAY_SETTING, then retargets the same intent object
                        // to start DrawOverlayPermissionGuideActivity on top; Cancel turns the
                        // switch back off silently.
                        if (!Settings.canDrawOverlays(getContext())) {
                            FloatingBallPermissionTipsDialog tipsDialog = new FloatingBallPermissionTipsDialog(getActivity());
                            tipsDialog.setOnClickListener(new FloatingBallPermissionTipsDialog.OnClickListener() {
                                @Override
                                public void onBtnOkClick() {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                                    startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY_SETTING);
                                    intent.setAction(null);
                                    intent.setClass(getContext(), DrawOverlayPermissionGuideActivity.class);
                                    DesktopWindowSettingsFragment.this.startActivity(intent);
                                }

                                @Override
                                public void onBtnCancelClick() {
                                    floatingBallSwitch.setOnCheckedChangeListener(null);
                                    floatingBallSwitch.setChecked(false);
                                    floatingBallSwitch.setOnCheckedChangeListener(DesktopWindowSettingsFragment.this);
                                }
                            });
                            tipsDialog.show();
                        } else {
                            enableFloatingBall();
                        }
                    } else {
                        // Recording an explicit user-off keeps onCreateView from switching the
                        // ball back on, even while overlay permission is held.
                        SPManager.getInstance().putBoolean("user_turn_off_desktop_ball", true);
                        onlyDesktopLayout.setVisibility(View.GONE);
                        hideFloatingBall();
                        SPManager.getInstance().putBoolean("desktop_ball_switch", false);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_only_desktop_switch:
                // Turning only-home off shows the ball again at once. Turning it on needs usage
                // access on API 21 and up; without it, a dialog is shown and the preference stays
                // off until onActivityResult sees access granted.
                if (SPManager.getInstance().getBoolean("floating_ball_show_only_home", false)) {
                    SPManager.getInstance().putBoolean("floating_ball_show_only_home", false);
                    onlyDesktopSwitch.setBackgroundResource(R.drawable.suspend_ball_setting_bg_default);
                    showFloatingBall();
                } else {
                    if (Build.VERSION.SDK_INT >= 21 && !hasUsageAccess()) {
                        HomeOnlyOpenDialog dialog = new HomeOnlyOpenDialog(getActivity());
                        dialog.showOnActivity(getActivity());
                    } else {
                        SPManager.getInstance().putBoolean("floating_ball_show_only_home", true);
                        onlyDesktopSwitch.setBackgroundResource(R.drawable.suspend_ball_setting_bg_enable);
                        hideFloatingBall();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_center_settings_desktop_window, container, false);
        // From API 25 the stored switch follows the overlay permission: no permission forces it
        // off, and with permission it is forced on unless the user turned it off here. Example:
        // permission granted and user_turn_off_desktop_ball false gives desktop_ball_switch true,
        // so the switch opens checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(getContext())) {
            SPManager.getInstance().putBoolean("desktop_ball_switch", false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && Settings.canDrawOverlays(getContext())) {
            if (!SPManager.getInstance().getBoolean("user_turn_off_desktop_ball", false)) {
                SPManager.getInstance().putBoolean("desktop_ball_switch", true);
            }
        }

        boolean stopService;
        // The fallback used when nothing is stored differs by API: on below API 25 and off from
        // API 25.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            stopService = SPManager.getInstance().getBoolean("desktop_ball_switch", true);
        } else {
            stopService = SPManager.getInstance().getBoolean("desktop_ball_switch", false);
        }
        floatingBallSwitch = (SwitchCompat) view.findViewById(R.id.tv_suspended_ball_switch);
        // The checked state is set before the listener is attached, so building the view does not
        // trigger onCheckedChanged.
        floatingBallSwitch.setChecked(stopService);
        floatingBallSwitch.setOnCheckedChangeListener(this);

        onlyDesktopLayout = (RelativeLayout) view.findViewById(R.id.layout_only_desktop);
        onlyDesktopSwitch = (Button) view.findViewById(R.id.tv_only_desktop_switch);
        if (SPManager.getInstance().getBoolean("floating_ball_show_only_home", false)) {
            onlyDesktopSwitch.setBackgroundResource(R.drawable.suspend_ball_setting_bg_enable);
        } else {
            onlyDesktopSwitch.setBackgroundResource(R.drawable.suspend_ball_setting_bg_default);
        }
        onlyDesktopSwitch.setOnClickListener(this);

        // The only-home row appears only when the ball is on and the channel is not preinstalled,
        // matching enableFloatingBall.
        if (stopService && !CommonUtils.isPreInstalledChannel()) {
            onlyDesktopLayout.setVisibility(View.VISIBLE);
        } else {
            onlyDesktopLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If usage access is missing on resume while the row is visible, only-home is switched off
        // and the ball is shown again, because only-home requires usage access, as onClick
        // enforces.
        if ((onlyDesktopLayout.getVisibility() == View.VISIBLE) && Build.VERSION.SDK_INT >= 21 && !FloatingBallManager.hasUsageAccessPermission(getContext())) {
            SPManager.getInstance().putBoolean("floating_ball_show_only_home", false);
            onlyDesktopSwitch.setBackgroundResource(R.drawable.suspend_ball_setting_bg_default);
            showFloatingBall();
        }
    }
}
