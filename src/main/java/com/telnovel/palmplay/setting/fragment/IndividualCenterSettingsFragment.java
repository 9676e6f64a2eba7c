/*
 * Builds the personal-center settings screen: switches for Wi-Fi-only downloads, deleting packages
 * after install, the notification bar, optimization reminders and accessibility auto-install, plus
 * rows that open other screens. Each switch callback in onCheckedChanged persists its value
 * through SPManager or a manager class, and some also log an operation record built from
 * pageParamInfo. onCreateView wires the listeners and hides rows that do not apply, and onResume
 * then loads stored values into four of the switches, so any value that differs fires
 * onCheckedChanged. The accessibility switch has its own round trip: turning it on opens system
 * accessibility settings and onActivityResult confirms the service state, while turning it off
 * asks in a dialog with its listener detached.
 */
package com.telnovel.palmplay.setting.fragment;

import android.app.Dialog;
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
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.alonefuction.NewVersionTipActivity;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.clean.FloatingBallManager;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.AccessibilityGuideActivity;
import com.telnovel.palmplay.manage.ManageShareActivity;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.AsyncHttpRequestUtils;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.service.AutoInstallService;
import com.telnovel.palmplay.service.NotificationManageService;
import com.telnovel.palmplay.setting.IndividualCenterLanguageActivity;
import com.telnovel.palmplay.setting.IndividualCenterManagerActivity;
import com.telnovel.palmplay.setting.dialog.CloseAccessibilityDialog;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

/**
 * Personal Center -> Settings
 */
public class IndividualCenterSettingsFragment extends BaseEventFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    // Constant
    private final static int REQUEST_CODE_BUTTON_PERMISSION_FOR_ACCESSIBILITY = 2222;
    // Variable
    private String tag = IndividualCenterSettingsFragment.class.getSimpleName();
    private SwitchCompat wifiOnlySwitch; // 仅Wifi下载
    private SwitchCompat installSwitch; // 安装后删除安装包
    private SwitchCompat notificationBarSwitch; // 允许通知栏打开
    private SwitchCompat optimizationReminderSwitch; // 优化提醒
    /**
     * Dismissed when a version-check reply arrives, if it is showing.
     */
    private Dialog progressDialog;

    /**
     * Counts taps on the Wi-Fi-only icon; the sixth tap, if it lands within ten seconds of
     * construction, toggles URL parameter encoding.
     */
    private int clickCount;
    /**
     * Set in the constructor, so the ten-second window counts from when this fragment instance was
     * created, not from when its view was built.
     */
    private long createTime;
    /**
     * Accessibility auto-install switch; its listener is removed while the close dialog is open
     * and during silent resets.
     */
    private SwitchCompat accessibilitySwitch;

    public IndividualCenterSettingsFragment() {
        createTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_BUTTON_PERMISSION_FOR_ACCESSIBILITY:
                // On API 25 and below, or with overlay permission, the floating guide that may
                // have been drawn over accessibility settings is removed.
                if (Build.VERSION.SDK_INT <= 25 || Settings.canDrawOverlays(getContext())) {
                    FloatingBallManager.removeFloatingPermissionGuide(getActivity().getApplicationContext());
                }

                // The switch counts as on when the system accessibility service is enabled, and
                // the preference is then stored. The listener stays attached, so an off-to-on
                // change also runs the switch_accessibility branch of onCheckedChanged.
                if (AutoInstallService.isAccessibilitySettingsOn(getContext())) {
                    SPManager.getInstance().putBoolean("preference_key_accessibility_switch", true);
                    accessibilitySwitch.setChecked(true);
                    Toast.makeText(getContext(), getText(R.string.peace_of_mind_install_switch_on), Toast.LENGTH_SHORT).show();
                } else {
                    // Otherwise the switch is reset to off with the listener detached, so the
                    // reset does not open the close dialog.
                    accessibilitySwitch.setOnCheckedChangeListener(null);
                    accessibilitySwitch.setChecked(false);
                    accessibilitySwitch.setOnCheckedChangeListener(this);
                }
                break;
        }
    }

    /**
     * Reports false for whether a network-disconnected toast should be shown when this screen
     * resumes.
     */
    public boolean isToastNetworkDisConnectedWhenResume() {
        return false;
    }


    // Method
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.switch_accessibility:
                PageParamInfo pid;

                // Every change of this switch, on or off, is logged before any permission flow
                // starts.
                pid = PageConstants.deliverPageParamInfo(pageParamInfo, "Setting_Autoinstall_Switch");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pid);

                if (isChecked) {

                    // If the accessibility service is already on, only the preference is stored.
                    // Otherwise accessibility settings are opened and the preference is written
                    // in onActivityResult once the service is on.
                    if (AutoInstallService.isAccessibilitySettingsOn(getContext())) {
                        Toast.makeText(getContext(), getText(R.string.peace_of_mind_install_switch_on), Toast.LENGTH_SHORT).show();
                        SPManager.getInstance().putBoolean("preference_key_accessibility_switch", true);
                    } else {
                        // Up to API 24, or with overlay permission, a floating hint is drawn over
                        // the system accessibility screen. Otherwise no overlay can be drawn, so
                        // the same intent, with its action cleared and its class set to
                        // AccessibilityGuideActivity, is started as a separate guide page; its
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS flags carry over.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N || Settings.canDrawOverlays(getContext())) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, REQUEST_CODE_BUTTON_PERMISSION_FOR_ACCESSIBILITY);

                            FloatingBallManager.createFloatingPermissionGuide(getActivity().getApplicationContext(), R.string.find_accessibility_switch);
                        } else {
                            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, REQUEST_CODE_BUTTON_PERMISSION_FOR_ACCESSIBILITY);

                            intent.setAction(null);
                            intent.setClass(getContext(), AccessibilityGuideActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Turning off asks first. The listener is detached right after show(), so
                    // neither button's setChecked re-enters this method, and each button
                    // re-attaches it. Cancel puts the switch back on without touching the
                    // preference; OK stores false but leaves the system accessibility service as
                    // it is.
                    CloseAccessibilityDialog dialog = new CloseAccessibilityDialog(getContext());
                    dialog.setOnClickListener(new CloseAccessibilityDialog.OnClickListener() {
                        @Override
                        public void onBtnCancelClick() {
                            accessibilitySwitch.setChecked(true);
                            accessibilitySwitch.setOnCheckedChangeListener(IndividualCenterSettingsFragment.this);
                        }

                        @Override
                        public void onBtnOkClick() {
                            SPManager.getInstance().putBoolean("preference_key_accessibility_switch", false);
                            accessibilitySwitch.setChecked(false);
                            accessibilitySwitch.setOnCheckedChangeListener(IndividualCenterSettingsFragment.this);
                        }
                    });
                    dialog.show();
                    accessibilitySwitch.setOnCheckedChangeListener(null);
                }
                break;
            case R.id.tv_wifi_only_switch:
                // Changing the Wi-Fi-only choice also clears the no-hint flag. Turning it on while
                // Wi-Fi is not available pauses downloads at once through the network-lost path.
                PalmPlayNetworkDownloadStateManager.setWifiDownloadOnly(isChecked);
                PalmPlayNetworkDownloadStateManager.setWifiDownloadNoHint(false);
                if (isChecked) {
                    if (!PhoneDeviceInfo.checkWifiIsAvailable()) {// 断了网
                        DownloadManager.getInstance().networkLostPausedownload();
                    }
                }
                pid = PageConstants.deliverPageParamInfo(pageParamInfo, "Settings_Network_Switch");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pid);
                break;
            case R.id.tv_install_switch:
                // Stored under the key apkfile.install.detele, which onResume reads back with a
                // default of true.
                SPManager.getInstance().putBoolean("apkfile.install.detele", isChecked);
                pid = PageConstants.deliverPageParamInfo(pageParamInfo, "Setting_Delapk_Switch");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pid);
                break;
            case R.id.tv_notification_bar_open_switch:
                // The service is told to show or cancel the notification using the action strings
                // exactly as written.
                SPManager.getInstance().putBoolean("notification_bar_switch", isChecked);
                if (isChecked) {
                    Intent in = new Intent(getActivity(), NotificationManageService.class);
                    in.setAction("action.show.notification");
                    getActivity().startService(in);
                } else {
                    Intent in = new Intent(getActivity(), NotificationManageService.class);
                    in.setAction("action.canel.notification");
                    getActivity().startService(in);
                }
                break;
            case R.id.tv_optimization_remider_switch:
                // Only stored here; onResume reads it back with a default of true.
                SPManager.getInstance().putBoolean("clear_tips_switch", isChecked);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_center_settings, container, false);

        // Wifi下载开关
        view.findViewById(R.id.iv_wifi_only).setOnClickListener(this);
        wifiOnlySwitch = (SwitchCompat) view.findViewById(R.id.tv_wifi_only_switch);
        wifiOnlySwitch.setOnCheckedChangeListener(this);

        // 安装后删除安装包
        installSwitch = (SwitchCompat) view.findViewById(R.id.tv_install_switch);
        installSwitch.setOnCheckedChangeListener(this);

        // 允许通知栏打开
        notificationBarSwitch = (SwitchCompat) view.findViewById(R.id.tv_notification_bar_open_switch);
        notificationBarSwitch.setOnCheckedChangeListener(this);

        // 优化提醒
        optimizationReminderSwitch = (SwitchCompat) view.findViewById(R.id.tv_optimization_remider_switch);
        optimizationReminderSwitch.setOnCheckedChangeListener(this);

        // 语言
        view.findViewById(R.id.layout_language).setVisibility(View.GONE);
        view.findViewById(R.id.layout_language).setOnClickListener(this);

        // 分享
        view.findViewById(R.id.layout_invitefrieds).setOnClickListener(this);

        // Like us
        view.findViewById(R.id.layout_likeus).setOnClickListener(this);

        // 政策
        view.findViewById(R.id.layout_policy).setOnClickListener(this);

        // 服务条款
        view.findViewById(R.id.layout_service_term).setOnClickListener(this);

        // The desktop window row is hidden on API 23 only and otherwise opens the desktop window
        // settings. It may also be hidden further down when the old-package app is installed.
        View desktopWindowView = view.findViewById(R.id.layout_desktop_suspended_window);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            desktopWindowView.setOnClickListener(this);
        } else {
            desktopWindowView.setVisibility(View.GONE);
        }

        accessibilitySwitch = (SwitchCompat) view.findViewById(R.id.switch_accessibility);
        // Both the system service and the stored preference must be on. The state is set before
        // the listener is attached, so it does not fire.
        if (AutoInstallService.isAccessibilitySettingsOn(getContext()) && SPManager.getInstance().getBoolean("preference_key_accessibility_switch", false)) {
            accessibilitySwitch.setChecked(true);
        } else {
            accessibilitySwitch.setChecked(false);
        }
        accessibilitySwitch.setOnCheckedChangeListener(this);
        // When ApkInstallUtils reports its install service available, the whole accessibility row
        // and its two dividers are hidden.
        if (ApkInstallUtils.isServiceAvailable()) {
            view.findViewById(R.id.divider_accessibility_top).setVisibility(View.GONE);
            view.findViewById(R.id.divider_accessibility_bottom).setVisibility(View.GONE);
            view.findViewById(R.id.ll_accessibility).setVisibility(View.GONE);
        }

        RelativeLayout layout_notification_bar_open = (RelativeLayout) view.findViewById(R.id.layout_notification_bar_open);
        // If the old_package_name resource differs from the literal com.hzay.market, ignoring
        // case, and that app is installed, the notification-bar and desktop window rows are
        // hidden, and onResume then leaves the notification switch unsynced. Example: a resource
        // equal to com.hzay.market keeps both rows.
        if (!"com.hzay.market".equalsIgnoreCase(getString(R.string.old_package_name))) {
            if (InstalledAppManager.getInstalledSpecialApp(getContext(), getString(R.string.old_package_name)) != null) {
                layout_notification_bar_open.setVisibility(View.GONE);
                desktopWindowView.setVisibility(View.GONE);
            }
        }

        // When the fragment is attached, the page info is filled from the host activity's intent
        // under the name Settings before the page view is recorded.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            pageParamInfo.deliverPageParamInfo(intent, "Settings");
        }
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wifi_only:
                // Hidden toggle: only the sixth tap counts, and clickCount is never reset, so each
                // fragment instance gets one chance. Example: a sixth tap 8 s after construction
                // flips preferences_key_url_para_encode_switch from its default true to false and
                // applies it to AsyncHttpRequestUtils; a sixth tap at 12 s does nothing, and later
                // taps never match again.
                clickCount++;
                if (clickCount == 6) {
                    if (System.currentTimeMillis() - createTime < 10 * 1000) {
                        boolean isEncode = SPManager.getInstance().getBoolean("preferences_key_url_para_encode_switch", true);
                        SPManager.getInstance().putBoolean("preferences_key_url_para_encode_switch", !isEncode);
                        AsyncHttpRequestUtils.setNetParamsEncode(!isEncode);
                    }
                }
                break;
            case R.id.layout_desktop_suspended_window:
                // IndividualCenterManagerActivity receives the fragment's simple name, keyed by
                // its own simple name, and the page info travels with the intent.
                Intent i = new Intent(getActivity(), IndividualCenterManagerActivity.class);
                i.putExtra(IndividualCenterManagerActivity.class.getSimpleName(), DesktopWindowSettingsFragment.class.getSimpleName());
                PageConstants.putPageParamInfo(i, pageParamInfo);
                startActivity(i);
                break;
            case R.id.layout_language:
                // The language screen is told which fragment to show by simple name; onCreateView
                // hides this row.
                Intent intent = new Intent(getActivity(), IndividualCenterLanguageActivity.class);

                intent.putExtra(IndividualCenterLanguageActivity.class.getSimpleName(), IndividualCenterLanguageFragment.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.layout_invitefrieds:
                Intent shareIntent = new Intent(getActivity(), ManageShareActivity.class);

                PageConstants.putPageParamInfo(shareIntent, pageParamInfo);
                startActivity(shareIntent);
                break;
            case R.id.layout_likeus:
                // The click is logged under Like_Us, then a view intent for the app link is tried.
                // If starting it throws, for example when no app handles it, the web link is
                // tried, and a second failure is ignored.
                PageParamInfo likeUsInfo = new PageParamInfo();
                likeUsInfo.deliverPageParamInfo(pageParamInfo, "Like_Us");
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(likeUsInfo);
                try {
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    startActivity(appIntent);
                } catch (Exception e) {
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ExampleAppPage/"));
                        startActivity(webIntent);
                    } catch (Exception e1) {

                    }
                }
                break;
            case R.id.layout_policy:
                Intent policyIntent = new Intent(getActivity(), WebViewActivity.class);
                // The policy and terms pages open in WebViewActivity with the URL under WebSite,
                // the current and previous page names for statistics, and the Notify flag set to
                // false.
                policyIntent.putExtra("WebSite", "http://static.appmarket.example/static_page/policy.html");
                policyIntent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                policyIntent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo)); //跳出本页传递本页面信息
                policyIntent.putExtra(FromPageType.Notify.getTypeName(), false);
                startActivity(policyIntent);
                break;
            case R.id.layout_service_term:
                Intent termsIntent = new Intent(getActivity(), WebViewActivity.class);
                termsIntent.putExtra("WebSite", "http://static.appmarket.example/static_page/license.html");
                termsIntent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                termsIntent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo)); //跳出本页传递本页面信息
                termsIntent.putExtra(FromPageType.Notify.getTypeName(), false);
                startActivity(termsIntent);
                break;
        }
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity entity) {
        // Only replies to the version check tagged with this fragment's simple name are handled. A
        // known newer client version opens the upgrade tip; otherwise isSuccess chooses between a
        // network-error toast and an up-to-date toast.
        if (entity.getAction().equals(NetworkActions.ACTION_ONLINE_CHECK_VERSION + tag)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            PalmPlayVersionManager manager = PalmPlayVersionManager.getInstance();
            if (manager.getNewClientVersionInfo() != null) {
                NewVersionTipActivity.into(getActivity(), false, pageParamInfo);
            } else {
                if (!entity.isSuccess) {
                    Toast.makeText(getActivity(), R.string.tips_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.tips_no_need_upgrade, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are reloaded on each resume, so changes made elsewhere show here. Because the
        // listeners are already attached, a differing value fires onCheckedChanged; for example, a
        // stored notification_bar_switch of false against a checked switch runs the
        // cancel-notification path.
        wifiOnlySwitch.setChecked(PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly());
        installSwitch.setChecked(SPManager.getInstance().getBoolean("apkfile.install.detele", true));

        // Mirrors the onCreateView check, so the notification switch is synced only when its row
        // is visible.
        if (!"com.hzay.market".equalsIgnoreCase(getString(R.string.old_package_name))) {
            if (InstalledAppManager.getInstalledSpecialApp(getContext(), getString(R.string.old_package_name)) == null) {
                notificationBarSwitch.setChecked(SPManager.getInstance().getBoolean("notification_bar_switch", true));
            }
        } else {
            notificationBarSwitch.setChecked(SPManager.getInstance().getBoolean("notification_bar_switch", true));
        }

        optimizationReminderSwitch.setChecked(SPManager.getInstance().getBoolean("clear_tips_switch", true));
    }

}
