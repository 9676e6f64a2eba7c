/*
 * Hosts one detail screen, either an app detail fragment or a music song fragment, chosen by a
 * string extra stored under this activity's simple class name. The static helpers build the
 * launching Intent, either as flat string extras or, for the song screen, as a nested Bundle
 * stored under the fragment's simple name. onCreate reads the selector, and showFragmentForName
 * builds the fragment's arguments and swaps it into the content container. A language-change event
 * rebuilds the fragment the same way. Key presses go to the current fragment first.
 */
package com.telnovel.palmplay.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.telnovel.palmplay.base.BaseEventContainerNoTitleFragmentActivity;
import com.telnovel.palmplay.category.v6_1.MusicSongFragment;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.util.ActivityUtility;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * CLASS：应用Detail和音乐歌曲Detail
 */
public class AppDetailActivity extends BaseEventContainerNoTitleFragmentActivity {
    /**
     * Key used both as an Intent extra and as a fragment argument; BookDetailActivity reuses it
     * for the same purpose.
     */
    public static final String KEY_FROM_PAGE = "fromPage";
    /**
     * Copied into AppDetailFragment arguments only on the flat-extra path, defaulting to false
     * when the intent lacks it.
     */
    public static final String KEY_NOTIFY_DOWNLOAD = "key_notify_download";
    /**
     * 最近点击时间，用于防止快速重复点击
     */
    private static  List<Long> recentClickTimes = new ArrayList<Long>(10);


    /**
     * Prefers a Bundle extra stored under the same name as the selector; when none exists, it
     * assembles arguments from flat intent extras. A null, empty or unrecognised name finishes the
     * activity so no empty container stays on screen.
     */
    private void showFragmentForName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.equals(AppDetailFragment.class.getSimpleName())) {
                AppDetailFragment instance = new AppDetailFragment();
                // A nested bundle is passed on as it is, so KEY_NOTIFY_DOWNLOAD is added only on
                // the fallback path below.
                Bundle bundle = getIntent().getBundleExtra(name);
                if (bundle == null) {
                    bundle = new Bundle();
                    // The Intent-based put helpers write exactly these keys, so launches through
                    // switchToAppDetailFragment or switcToAppDetailOptions take this branch.
                    putAppDetailFragmentParam(bundle, getIntent().getStringExtra("title"), getIntent().getStringExtra("ItemID"),
                            getIntent().getStringExtra(KEY_FROM_PAGE), getIntent().getStringExtra("lastPage"), getIntent().getStringExtra("imgUrl"), getIntent().getStringExtra("packageName"));
                    bundle.putBoolean(KEY_NOTIFY_DOWNLOAD, getIntent().getBooleanExtra(KEY_NOTIFY_DOWNLOAD,false));
                }
                instance.setArguments(bundle);
                replaceContentFragment(instance);
            } else if (name.equals(MusicSongFragment.class.getSimpleName())) {
                MusicSongFragment instance = new MusicSongFragment();
                // switchToMusicSongFragment always supplies this bundle, so the fallback below
                // only serves intents that carry flat tab and singer extras instead.
                Bundle bundle = getIntent().getBundleExtra(name);
                if (bundle == null) {
                    bundle = new Bundle();
                    ActivityUtility.put(bundle, new ActivityUtility.Params()
                            .put("tabType", getIntent().getStringExtra("tabType"))
                            .put("tabID", getIntent().getStringExtra("tabID"))
                            .put("singerName", getIntent().getStringExtra("singerName"))
                            .put("singerID", getIntent().getStringExtra("singerID"))
                            .put("singerBanner", getIntent().getStringExtra("singerBanner"))
                    );
                }
                instance.setArguments(bundle);
                replaceContentFragment(instance);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Sets only the target class; a put helper must add the selector extra, or showFragmentForName
     * will finish the activity.
     */
    public static Intent getDetailIntent(Context context) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        return intent;
    }

    /**
     * Delegates with an empty package name and, unlike the image overload, stores no imgUrl.
     */
    public static void putAppDetailFragmentParam(Intent intent, String appName, String itemID, String fromPage, String lastPage) {
        putAppDetailFragmentParams(intent, appName, itemID, "", fromPage, lastPage);
    }

    /**
     * Stores imgUrl but no packageName, plus the selector that makes onCreate build
     * AppDetailFragment.
     */
    public static void putAppDetailFragmentParam(Intent intent, String appName, String itemID, String fromPage, String lastPage, String imgUrl) {
        if (intent != null) {
            intent.putExtra("ItemID", itemID);
            intent.putExtra(KEY_FROM_PAGE, fromPage);
            intent.putExtra("lastPage", lastPage);
            intent.putExtra("title", appName);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra(AppDetailActivity.class.getSimpleName(), AppDetailFragment.class.getSimpleName());
        }
    }

    /**
     * Writes fragment arguments directly, so it adds no selector; showFragmentForName uses it on
     * the fallback path.
     */
    public static void putAppDetailFragmentParam(Bundle bundle, String appName, String itemID, String fromPage, String lastPage, String imgUrl, String packageName) {
        if (bundle != null) {
            bundle.putString("title", appName);
            bundle.putString("ItemID", itemID);
            bundle.putString(AppDetailActivity.KEY_FROM_PAGE, fromPage);
            bundle.putString("lastPage", lastPage);
            bundle.putString("imgUrl", imgUrl);
            bundle.putString("packageName", packageName);
        }
    }

    public static void putAppDetailFragmentParams(Intent intent, String appName, String itemID, String packageName, String fromPage, String lastPage) {
        if (intent != null) {
            intent.putExtra("ItemID", itemID);
            intent.putExtra(KEY_FROM_PAGE, fromPage);
            intent.putExtra("lastPage", lastPage);
            intent.putExtra("title", appName);
            intent.putExtra("packageName", packageName);
            intent.putExtra(AppDetailActivity.class.getSimpleName(), AppDetailFragment.class.getSimpleName());
        }
    }


    /**
     * Convenience overload that launches without a package name.
     */
    public static void switcToAppDetailFragment(Context context, String appName, String itemID, String fromPage, String lastPage) {
        switchToAppDetailFragment(context, appName, itemID, "", fromPage, lastPage);
    }

    /**
     * 跳转到详情页，带共享元素转场动画
     */
    public static void switcToAppDetailOptions(Activity activity, String appName, String itemID, String fromPage, String lastPage, View view, String imgUrl) {
        // Debounce check: index 0 holds the newest accepted launch time. If the last launch was at
        // 10,000 ms and now is 10,600 ms, the gap of 600 is under 1000 and the call returns
        // without starting; at 11,200 ms the gap is 1200 and it proceeds.
        if (recentClickTimes != null && recentClickTimes.size() != 0) {
            long recentClickTime = recentClickTimes.get(0);
            if (System.currentTimeMillis() - recentClickTime < 1000L) {
                return ;
            }
        }

        // Inserting at the front keeps the newest accepted click at index 0, which is the only
        // entry the check above reads.
        recentClickTimes.add(0, System.currentTimeMillis());

        Intent intent = AppDetailActivity.getDetailIntent(activity);
        AppDetailActivity.putAppDetailFragmentParam(intent, appName, itemID, fromPage, lastPage, imgUrl);
        // The passed view becomes the shared element under this transition name; the detail screen
        // must use the same name for the animation to pair up.
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "com.telnovel.palmplay.extraImage").toBundle());
    }

    public static void switchToAppDetailFragment(Context context, String appName, String itemID, String packageName, String fromPage, String lastPage) {
        Intent intent = getDetailIntent(context);
        putAppDetailFragmentParams(intent, appName, itemID, packageName, fromPage, lastPage);
        context.startActivity(intent);
    }

    /**
     * Packs the song arguments into a nested bundle, which showFragmentForName then uses without
     * reading flat extras.
     */
    public static void switchToMusicSongFragment(Context context, String singerName, String singerID, String lastPage) {
        Intent intent = getDetailIntent(context);

        Bundle bundle = new Bundle();
        ActivityUtility.put(bundle, new ActivityUtility.Params().put("singerName", singerName).put("singerID", singerID).put("lastPage", lastPage));

        intent.putExtra(MusicSongFragment.class.getSimpleName(), bundle);
        intent.putExtra(AppDetailActivity.class.getSimpleName(), MusicSongFragment.class.getSimpleName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        AtyManager.getAtyManager().activityControlAmount(AppDetailActivity.class);
        String name = getIntent().getStringExtra(AppDetailActivity.class.getSimpleName());
        showFragmentForName(name);
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        final String action = event.getAction();
        // Re-runs the selection with the unchanged launch intent, replacing the current fragment
        // with a fresh instance built from the same extras.
        if (action.equals(IAction.Action_Settings_Language_change)) {
            String name = getIntent().getStringExtra(AppDetailActivity.class.getSimpleName());
            showFragmentForName(name);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment gets first chance at the key; true consumes it, otherwise the
        // default activity handling runs.
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            if (fragment instanceof AppDetailFragment) {
                AppDetailFragment appDetailFragment = (AppDetailFragment) fragment;
                if (appDetailFragment.fragmentOnKeyDown(keyCode, event)) {
                    return true;
                }
            } else if (fragment instanceof MusicSongFragment) {
                MusicSongFragment musicSongFragment = (MusicSongFragment) fragment;
                if (musicSongFragment.fragmentOnKeyDown(keyCode, event)) {
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
