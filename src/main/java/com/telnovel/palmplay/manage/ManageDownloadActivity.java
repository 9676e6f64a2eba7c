/*
 * Hosts the download manager screen: a ViewPager with three tabs for downloading, updates and
 * local files, in the order fixed by TAB_POSITION_DOWNLOAD and TAB_POSITION_UPDATE. Callers open
 * it through the static intent builders, whose viewpager_init_position and key_scrollTo extras are
 * read in onCreate and read again in onNewIntent. When the screen is opened from a notification
 * and permissions are still needed, building the tabs waits for the permission screen, and back
 * then goes to MainActivity instead of only closing. Page-view events are logged once per tab per
 * visit, and main-thread events can switch the current tab.
 */
package com.telnovel.palmplay.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.configs.v6_3.FromPageType;
import com.telnovel.palmplay.customview.v6_7.SlidingTabLayout;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.PermissionsReqActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.permissions.PermissionsUtils;
import com.telnovel.util.Constant;
import com.telnovel.util.IMessenger;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ManageDownloadActivity extends BaseEventFragmentActivity {

    private Toolbar toolbar;
    SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    public static final int TAB_POSITION_DOWNLOAD = 0;      // 下载Tab位置
    public static final int TAB_POSITION_UPDATE = 1;        // 更新Tab位置

    /**
     * Downloading, Update, Local file：ViewPager的适配器
     */
    private DownloadTabPagerAdapter pagerAdapter;

    /**
     * ViewPager初始选中的位置
     */
    private int initialPosition;
    /**
     * Read from the key_scrollTo extra. It is passed to the downloading fragment when that
     * fragment is created, and again through setNeedScrollTo in onNewIntent.
     */
    private boolean scrollToLatest;

    /**
     * Request code for PermissionsReqActivity; its result triggers setupViews in onActivityResult.
     */
    private final int requestCode = 21;
    /**
     * Results with this code are forwarded to the downloading fragment instead of being handled
     * here.
     */
    public static final int ACTIVITY_REQUESTCODE_SETTING_PERMISSION = 20;

    /**
     * Downloading, Update, Local file Fragment列表
     */
    private List<BaseEventFragment> tabFragments = new ArrayList<BaseEventFragment>();

    /**
     * 数据改变监听器集合
     */
    private HashMap<String, IDownloadDataChangeListener> dataListeners = new HashMap<String, ManageDownloadActivity.IDownloadDataChangeListener>();

    /**
     * 数据改变监听器
     */
    public interface IDownloadDataChangeListener {
        int getCount();

        String getKey();

        List<FileDownloadInfo> getData();
    }

    /**
     * 注册数据改变监听器
     */
    private IMessenger messenger = new IMessenger() {

        @Override
        public void onMessenger(Object... objs) {
            // Only a non-null IDownloadDataChangeListener with a non-empty key is stored. A later
            // listener with the same key replaces the earlier one, and any other argument is
            // ignored.
            if (null != objs && objs.length > 0) {
                if (null != objs[0] && objs[0] instanceof IDownloadDataChangeListener) {
                    IDownloadDataChangeListener listener = (IDownloadDataChangeListener) objs[0];
                    if (!TextUtils.isEmpty(listener.getKey())) {
                        dataListeners.put(listener.getKey(), listener);
                    }
                }
            }
        }
    };

    private boolean pendingRefresh = false;

    /**
     * Builds the three tabs and wires up the pager. It runs either directly from onCreate or,
     * after the permission screen, from onActivityResult. Clearing tabFragments first keeps a
     * repeat call from adding a second set of fragments.
     */
    private void setupViews() {
        try {
            // The title back button follows the same rule as the hardware back key. For a
            // notification entry handleBackPress finishes the activity itself; otherwise the
            // activity simply finishes.
            findViewById(R.id.layout_title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!handleBackPress()) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e);
        }

        toolbar = (Toolbar) findViewById(R.id.filemanager_toolbar);
        tabLayout = (SlidingTabLayout) findViewById(R.id.filemanager_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.filemanager_view_pager);
        tabLayout.setBackgroundColor(Color.TRANSPARENT);
        // 添加Tab
        tabFragments.clear();
        // The add order below must match the title list and the TAB_POSITION constants, because
        // the adapter maps each position to both lists by index.
        FileManagerDownloadingFragment downloadingFragment = FileManagerDownloadingFragment.newInstance(c, scrollToLatest, initialPosition);
        ManageUpdateFragment updateFragment = ManageUpdateFragment.newInstance(c, initialPosition);
        ManageLocalFileFragment manageLocalFileFragment = ManageLocalFileFragment.newInstance(c);

        tabFragments.add(downloadingFragment);
        tabFragments.add(updateFragment);
        tabFragments.add(manageLocalFileFragment);

        // The initial tab is marked visited before the page-view event below, so it is not logged
        // again when selected.
        visitedPages.add(initialPosition);
        //初始化page增加统计
        new FirebaseAnalyticsTools(ManageDownloadActivity.this).pvDownloadManagerEvent();

        // 适配器：参数1-Tab标题名称id；参数2-Tab对应的Fragment
        pagerAdapter = new DownloadTabPagerAdapter(Arrays.asList(R.string.text_download, R.string.text_update, R.string.text_upper_local_file), tabFragments);
        // 设置左右滑动监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // visitedPages limits the page-view event to the first selection of each tab,
                // until onNewIntent resets the set.
                if (!visitedPages.contains(position)) {

                    new FirebaseAnalyticsTools(ManageDownloadActivity.this).pvDownloadManagerEvent();
                    visitedPages.add(position);
                }
                // updateTabOpened stays -1 until the update tab is first selected. After that it
                // is never reset, so this listener fires pvUpdateEvent at most once per activity
                // instance.
                if (position == TAB_POSITION_UPDATE && updateTabOpened == -1) {
                    new FirebaseAnalyticsTools(ManageDownloadActivity.this).pvUpdateEvent();
                    updateTabOpened = TAB_POSITION_UPDATE;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The tab strip's indicator is redrawn from the page position and scroll fraction
                // on every scroll step.
                tabLayout.redrawIndicator(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the tab count (3), every tab stays attached while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(initialPosition);
        // The indicator is drawn for the initial tab directly, with a zero offset.
        tabLayout.redrawIndicator(initialPosition, 0.0f);
    }

    /**
     * 从通知进入页面，点击back返回键，返回到首页
     */
    private boolean handleBackPress() {
        // Applies only to notification entries. MainActivity is started when AtyManager does not
        // report it as existing, so back lands on the home page. Returning true tells callers the
        // press was handled.
        if (fromNotify) {
            if (!AtyManager.getAtyManager().isExistsActivity(MainActivity.class)) {
                startActivity(new Intent(this, MainActivity.class).putExtra(FromPageType.Notify.getTypeName(), false));
            }
            finish();
            return true;
        }
        return false;
    }

    /**
     * 获取跳转到 ManageDownloadActivity 的Intent，并选中update Tab
     *
     * @param context
     * @param isNotify，是否来自于通知的通知栏信息
     * @return
     */
    public static Intent getGotoUpdateIntent(Context context, boolean isNotify, PageParamInfo pageParamInfo) {
        // Builds the normal intent, then overwrites its viewpager_init_position extra with the
        // update tab.
        Intent intent = getIntoIntent(context, isNotify, pageParamInfo);
        intent.putExtra("viewpager_init_position", TAB_POSITION_UPDATE);
        return intent;
    }

    /**
     * 获取跳转到 ManageDownloadActivity 的Intent
     *
     * @param context
     * @param isNotify，是否来自于通知的通知栏信息
     * @return
     */
    public static Intent getIntoIntent(Context context, boolean isNotify, PageParamInfo pageParamInfo) {
        // The page parameters travel inside the intent through PageConstants, and the download tab
        // is the default start position.
        Intent intent = new Intent(context, ManageDownloadActivity.class).putExtra(FromPageType.Notify.getTypeName(), isNotify);
        PageConstants.putPageParamInfo(intent, pageParamInfo);
        intent.putExtra("viewpager_init_position", TAB_POSITION_DOWNLOAD);
        return intent;
    }

    /**
     * 跳转到 ManageDownloadActivity 选中update Tab
     *
     * @param context
     * @param isNotify，是否来自于通知的通知栏信息
     */
    public static void gotoUpdateFragment(Context context, boolean isNotify, PageParamInfo pageParamInfo) {
        context.startActivity(getGotoUpdateIntent(context, isNotify, pageParamInfo));
    }

    /**
     * 跳转到 ManageDownloadActivity
     *
     * @param context
     * @param isNotify，是否来自于通知的通知栏信息
     */
    public static void into(Context context, boolean isNotify, PageParamInfo pageParamInfo) {
        context.startActivity(getIntoIntent(context, isNotify, pageParamInfo));
    }

    public static void positionUpdateFragment() {
        // Acts only when AtyManager reports a live instance. The event is posted sticky, so
        // EventBus keeps it as the latest of its type, and onEventMainThread moves the pager to
        // the update tab.
        if (AtyManager.getAtyManager().getActivity(ManageDownloadActivity.class) != null) {
            EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
            eventMainThreadEntity.setAction(Constant.ACTION_LOCTION_MANAGE_DOWNLOAD_POSTION);
            eventMainThreadEntity.put(Constant.ACTION_LOCTION_MANAGE_DOWNLOAD_POSTION, TAB_POSITION_UPDATE);
            EventBus.getDefault().postSticky(eventMainThreadEntity);
        }
    }


    @Override
    public boolean isToastNetworkDisConnectedWhenResume() {
        // Delegates to the downloading fragment at index 0. Before setupViews has filled the list,
        // the answer is false.
        if (tabFragments.size() > 0) {
            Fragment item = tabFragments.get(0);
            if (null != item && item instanceof FileManagerDownloadingFragment) {
                FileManagerDownloadingFragment fragment = (FileManagerDownloadingFragment) item;
                return fragment.isToastNetworkDisConnectedWhenResume();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result from the permission screen builds the views whatever resultCode is. Code 20
        // goes to the downloading fragment, which this activity holds directly.
        if (requestCode == this.requestCode) {
            setupViews();
        } else if (requestCode == ACTIVITY_REQUESTCODE_SETTING_PERMISSION) {
            if (tabFragments.size() > 0) {
                Fragment fragment = tabFragments.get(0);
                if (fragment != null && fragment instanceof FileManagerDownloadingFragment) {
                    FileManagerDownloadingFragment install = (FileManagerDownloadingFragment) fragment;
                    install.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra gives the download tab and no scrolling. These values must be read
            // before setupViews, which passes them to the fragments.
            initialPosition = intent.getIntExtra("viewpager_init_position", 0);
            scrollToLatest = intent.getBooleanExtra("key_scrollTo", false);
        }
        c.resetPageParamInfo(intent);
        setContentView(R.layout.activity_manage_download_main);
        findViewById(R.id.layout_common_title).setBackgroundResource(R.color.text_color_white);
        TextView tv_title = (TextView) findViewById(R.id.layout_title_content);
        tv_title.setText(getString(R.string.text_download_manager));

        // From a notification with permissions still needed, setupViews is deferred to
        // onActivityResult, so viewPager stays null and the tab list stays empty until then.
        // Otherwise the application is initialised here before the views are built.
        if (fromNotify) {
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

        // Every creation posts an update-center message with isReadRightBadge set, using a
        // regular, non-sticky post.
        EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
        eventMainThreadEntity.setAction(NetworkActions.ACTION_UPDATE_CENTER_MSG);
        eventMainThreadEntity.isSuccess = true;
        eventMainThreadEntity.put("isReadRightBadge", true);
        EventBus.getDefault().post(eventMainThreadEntity);
    }


    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        if (event.getAction().equals(Constant.ACTION_LOCTION_MANAGE_DOWNLOAD_POSTION)) {
            // A missing position falls back to the download tab. viewPager is still null while
            // setupViews is waiting on the permission screen.
            int positon = event.getInt(Constant.ACTION_LOCTION_MANAGE_DOWNLOAD_POSTION, 0);
            if (null != viewPager) {
                viewPager.setCurrentItem(positon);
            }
        }
    }

    /**
     * Downloading, Update, Local file的ViewPager的适配器
     */
    @SuppressLint("InlinedApi")
    final class DownloadTabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles and fragments are paired by index, and getCount uses the title list, so both
         * lists must have the same length.
         */
        private List<Integer> titleResIds;
        private List<? extends Fragment> fragments;

        public DownloadTabPagerAdapter(List<Integer> titleResIds, List<? extends Fragment> fragments) {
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

            // Returns the instance built in setupViews instead of creating a new one, so each
            // position always maps to the same fragment object.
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
     * Positions whose page-view event has already been logged; onNewIntent resets this set.
     */
    private HashSet<Integer> visitedPages = new HashSet<Integer>(3);
    /**
     * -1 until the update tab is first selected, then TAB_POSITION_UPDATE.
     */
    int updateTabOpened = -1;

    /**
     * 从通知进入时，返回键回到首页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when handleBackPress handled a notification entry; otherwise the
        // default handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (handleBackPress()) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Page parameters from the new intent are pushed to every existing tab fragment.
        c.resetPageParamInfo(intent);
        if (null != intent) {
            PageParamInfo pageParamInfo = PageConstants.getPageParamInfo(intent);
            if (pageParamInfo != null) {
                for (BaseEventFragment item : tabFragments) {
                    item.setPageParamInfo(pageParamInfo);
                }
            }
            boolean isNotify = intent.getBooleanExtra(FromPageType.Notify.getTypeName(), false);
            // A new notification intent can set fromNotify, but a plain intent never clears it.
            if (isNotify) {
                this.fromNotify = isNotify;
            }
            // The default here is -1, so an intent without the extra leaves the current tab
            // unchanged, unlike onCreate, which defaults to 0. The -1 is still added to
            // visitedPages below.
            initialPosition = intent.getIntExtra("viewpager_init_position", -1);
            if (initialPosition >= 0 && viewPager != null) {
                viewPager.setCurrentItem(initialPosition);
            }
            scrollToLatest = intent.getBooleanExtra("key_scrollTo", false);
            if (scrollToLatest) {
                if (tabFragments.size() > 0) {
                    // Index 0 is cast as the downloading fragment, because setupViews adds that
                    // fragment first.
                    FileManagerDownloadingFragment item1 = (FileManagerDownloadingFragment) tabFragments.get(0);
                    item1.setNeedScrollTo(scrollToLatest);
                }
            }
            // The visit history starts over, so tabs log page views again after the new intent.
            visitedPages.clear();
            visitedPages.add(initialPosition);
            new FirebaseAnalyticsTools(this).pvDownloadManagerEvent();
        }
    }

    /**
     * Matches tabName against the localized page titles, treating a null title as an empty string.
     * No match, or no pager or adapter yet, leaves the tab unchanged.
     */
    public void setViewPagerCurrentItem(String tabName) {
        if (TextUtils.isEmpty(tabName)) {
            return;
        }
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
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
