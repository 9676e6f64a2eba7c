/*
 * Shows a single ManageInstalledFragment in a ViewPager whose tab strip is hidden. onCreate
 * records a statistics node first. It then either builds the pager straight away or, when opened
 * from a notification while permissions are still needed, waits for PermissionsReqActivity and
 * builds the pager in onActivityResult. A back press from a notification entry finishes the
 * activity and may open MainActivity first.
 */
package com.telnovel.palmplay.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.PermissionsReqActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.util.NotificationUtil;
import com.hzay.market.R;

import java.util.Arrays;
import java.util.List;

public class ManageDownloadedActivity extends BaseEventFragmentActivity
{

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Request code for the permission screen; its result builds the views.
     */
    private final int requestCode = 11;

    /**
     * Can run again after the permission result without rebuilding. The pager is looked up only
     * when it is null, and its adapter is set only when none exists, while the back listener and
     * the tab linking are simply applied again.
     */
    private void setupViews()
    {
        findViewById(R.id.layout_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!handleBackPress()) {
                    finish();
                }
            }
        });

        if (null == viewPager) {
            viewPager = (ViewPager) findViewById(R.id.view_pager);
        }

        if (null == viewPager.getAdapter()) {
            // 添加Tab
            DownloadedTabPagerAdapter pagerAdapter = new DownloadedTabPagerAdapter(Arrays.asList(R.string.text_uninstall), Arrays.asList(new Fragment[]{ManageInstalledFragment.newInstance(c)}));
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Each selection records a statistics node built from the activity's intent,
                    // with a label that depends on the selected position.
                    if (position == 0) {
                        PageParamInfo pageParamInfo=new PageParamInfo();
                        pageParamInfo.deliverPageParamInfo(getIntent(),"My_Download_Soft_Not_Install");
                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
                    } else {
                        PageParamInfo pageParamInfo=new PageParamInfo();
                        pageParamInfo.deliverPageParamInfo(getIntent(),"My_Download_Soft_Uninstall");
                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // tabLayout is found in onCreate before any call here. It stays hidden but is still linked
        // to the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    private boolean handleBackPress() {
        // From a notification, MainActivity is started when AtyManager.isExistsOtherActivity
        // returns false for this class. The activity then finishes and the press counts as
        // handled.
        if (fromNotify) {
            if(!AtyManager.getAtyManager().isExistsOtherActivity(ManageDownloadedActivity.class)){
                startActivity(new Intent(ManageDownloadedActivity.this, MainActivity.class).putExtra(FromPageType.Notify.getTypeName(), false));
            }
            finish();
            return true;
        }
        return false;
    }

    public static Intent getIntoIntent(Context context, boolean isNotify, PageParamInfo pageParamInfo) {
        // Unlike the download manager's intent, no start-position extra is added here.
        Intent intent = new Intent(context, ManageDownloadedActivity.class);
        intent.putExtra(FromPageType.Notify.getTypeName(), isNotify);
        PageConstants.putPageParamInfo(intent, pageParamInfo);
        return intent;
    }

    @Override
    public boolean isToastNetworkDisConnectedWhenResume() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from the permission screen, whatever its resultCode, leads to building the
        // views.
        if (requestCode == this.requestCode) {
            setupViews();
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_downloaded);
        // The statistics node is recorded on every creation, before the views or permissions are
        // handled.
        c.deliverPageParamInfo(getIntent(), "My_Download_Soft_Uninstall");
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(c);

        findViewById(R.id.layout_common_title).setBackgroundResource(R.color.text_color_white);
        TextView tv_title = (TextView) findViewById(R.id.layout_title_content);
        tv_title.setText(getString(R.string.text_app_game_blank));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The tab strip is hidden; with a single page there are no tabs to choose between.
        tabLayout.setVisibility(View.GONE);


        if (fromNotify) {
            // The notification identified by this layout id is cancelled once the user enters from
            // it.
            NotificationUtil.cancelNotification(this, R.layout.layout_notification_main_install_app_list);
            if (PermissionsUtils.getInstance().isNeedRequestPermissions()) {
                startActivityForResult(new Intent(this, PermissionsReqActivity.class), this.requestCode);
            } else {
                PalmplayApplication.getPalmplayApplicationInstance().appInit();
                setupViews();
            }
        } else {
            NotificationUtil.removeMetaDataParentActivity(this);
            setupViews();
        }
    }

    /**
     * Uninstalled, Downloaded的ViewPager的适配器
     *
     */
    @SuppressLint("InlinedApi")
    final class DownloadedTabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles and fragments are paired by index, and getCount follows the title list.
         */
        private List<Integer> titleResIds;
        private List<? extends Fragment> fragments;

        public DownloadedTabPagerAdapter (List<Integer> titleResIds, List<? extends Fragment> fragments) {
            super(getSupportFragmentManager());
            this.titleResIds = titleResIds;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return titleResIds.size();
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * 从通知进入时，返回键回到首页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when handleBackPress finished a notification entry.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (handleBackPress()) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the page whose localized title equals tabName. With one page only that title can
     * match, and no match leaves the pager unchanged.
     */
    public void setViewPagerCurrentItem(String tabName) {
        if (TextUtils.isEmpty(tabName)) {
            return;
        }
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (null != adapter) {
                int tabCount = adapter.getCount();
                for (int i = 0; i < tabCount; i++) {
                    CharSequence pageTitle = adapter.getPageTitle(i);
                    if (tabName.equals(pageTitle == null ? "" : pageTitle.toString())) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        }
    }
}
