/*
 * Shows one of six management or settings screens in a titled container. The screen is chosen by
 * the fragment simple name passed in the intent extra keyed by this class's simple name, and an
 * unknown or missing name finishes the activity. The same choice runs again on a language change
 * event, building a fresh fragment and title. Three of the fragment types decide the network toast
 * on resume, and activity results with request code 0x0b are passed to the floating ball settings
 * fragment.
 */
package com.telnovel.palmplay.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.telnovel.palmplay.base.BaseEventContainerTitleFragmentActivity;
import com.telnovel.palmplay.manage.ManageApkFilesFragment;
import com.telnovel.palmplay.manage.ManageDownloadedFragment;
import com.telnovel.palmplay.manage.ManageDownloadingFragment;
import com.telnovel.palmplay.manage.ManageInstalledFragment;
import com.telnovel.palmplay.setting.fragment.DesktopWindowSettingsFragment;
import com.telnovel.palmplay.setting.fragment.IndividualCenterSettingsFragment;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

public class IndividualCenterManagerActivity extends BaseEventContainerTitleFragmentActivity {

    // flag for fragment from outside
    private String fragmentName = "";

    /**
     * Set only when the floating ball screen is chosen, so that activity results can be passed to
     * it.
     */
    private DesktopWindowSettingsFragment desktopWindowFragment;

    /**
     * Compares against simple class names, so the extra must exactly equal a name such as
     * ManageDownloadedFragment; each match hides the title bar's right view before setting the
     * title and fragment.
     */
    private void showRequestedFragment() {
        if (!TextUtils.isEmpty(fragmentName)) {
            if (fragmentName.equals(ManageDownloadingFragment.class.getSimpleName())) {
                hideRightView();
                setTitleAndFragment(R.string.text_downloading, new ManageDownloadingFragment());
            } else if (fragmentName.equals(ManageDownloadedFragment.class.getSimpleName())) {
                hideRightView();
                setTitleAndFragment(R.string.text_downloaded, new ManageDownloadedFragment());
            } else if (fragmentName.equals(ManageInstalledFragment.class.getSimpleName())) {
                hideRightView();
                setTitleAndFragment(R.string.text_uninstall, new ManageInstalledFragment());
            } else if (fragmentName.equals(ManageApkFilesFragment.class.getSimpleName())) {
                hideRightView();
                setTitleAndFragment(R.string.text_apk_file, new ManageApkFilesFragment());
            } else if (fragmentName.equals(IndividualCenterSettingsFragment.class.getSimpleName())) {
                hideRightView();
                setTitleAndFragment(R.string.settings, new IndividualCenterSettingsFragment());
            } else if (fragmentName.equals(DesktopWindowSettingsFragment.class.getSimpleName())) {
                hideRightView();
                desktopWindowFragment = new DesktopWindowSettingsFragment();
                setTitleAndFragment(R.string.title_floating_ball_setting, desktopWindowFragment);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean isToastNetworkDisConnectedWhenResume() {
        // Asks the current fragment only when it is one of the three types listed; any other
        // fragment, or none, gives false.
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            if (fragment instanceof ManageInstalledFragment) {
                return ((ManageInstalledFragment) fragment).isToastNetworkDisConnectedWhenResume();
            } else if (fragment instanceof ManageApkFilesFragment) {
                return ((ManageApkFilesFragment) fragment).isToastNetworkDisConnectedWhenResume();
            } else if (fragment instanceof IndividualCenterSettingsFragment) {
                return ((IndividualCenterSettingsFragment) fragment).isToastNetworkDisConnectedWhenResume();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The base class sees every result first; only request code 0x0b is passed on, and only
        // when the floating ball screen was created here.
        if (requestCode == 0x0b && desktopWindowFragment != null) {
            desktopWindowFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which showRequestedFragment treats as empty, so the activity
        // finishes.
        fragmentName = getIntent().getStringExtra(IndividualCenterManagerActivity.class.getSimpleName());
        showRequestedFragment();
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        if (event.getAction().equals(IAction.Action_Settings_Language_change)) {
            showRequestedFragment();
        } 
    }
}
