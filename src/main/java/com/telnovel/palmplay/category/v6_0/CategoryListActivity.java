/*
 * Hosts exactly one of three list screens (category list, music singer list, video list) inside a
 * single activity. Each static launcher checks its inputs, packs them into a Bundle stored under
 * the chosen fragment's simple class name, and adds a selector extra holding that same simple name
 * under this activity's simple name. onCreate reads the selector, builds the matching fragment,
 * gives it the bundle as arguments and shows it, finishing at once when the selector is missing or
 * unknown. onKeyDown offers key events to the shown fragment before the default handling.
 */
package com.telnovel.palmplay.category.v6_0;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telnovel.palmplay.base.BaseContainerNoTitleFragmentActivity;
import com.telnovel.palmplay.category.v6_1.MusicSingerListFragment;
import com.telnovel.palmplay.category.v6_1.VideoListFragment;
import com.telnovel.palmplay.model.AppSubCategoryInfo;

public class CategoryListActivity extends BaseContainerNoTitleFragmentActivity {

    /**
     * Keys written into the fragment argument bundle by the launchers below.
     */
    public static final String KEY_TAB_TYPE = "tabType";
    public static final String KEY_TAB_ID = "tabID";
    public static final String KEY_SUB_CATEGORY_INFO = "SubCategoryInfo";
    public static final String KEY_CATEGORY_ID = "categoryID";
    public static final String KEY_CATEGORY_NAME = "categoryName";


    /**
     * Starts nothing and returns silently when context is null, tabType or tabID is empty,
     * subCategoryInfo is null or its categoryID is empty.
     */
    public static void switcToCategoryListFragment(Context context,String tabType,String tabID,AppSubCategoryInfo subCategoryInfo,String lastPage) {

        if(context == null || TextUtils.isEmpty(tabType) || TextUtils.isEmpty(tabID) ||  subCategoryInfo == null
                || TextUtils.isEmpty(subCategoryInfo.categoryID))
        {
            return;
        }
        Intent intent = new Intent(context,CategoryListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAB_TYPE,tabType);
        bundle.putString(KEY_TAB_ID,tabID);
        // The category info travels as a Serializable, so its class must stay serializable for the
        // bundle to be written.
        bundle.putSerializable(KEY_SUB_CATEGORY_INFO, subCategoryInfo);
        // "lastPage" is a literal key rather than a constant, so anything reading it must use the
        // same string.
        bundle.putString("lastPage", lastPage);
        // The bundle and the selector both use the fragment's simple class name, which is how
        // onCreate finds the bundle again via getBundleExtra(selector).
        intent.putExtra(CategoryListFragment.class.getSimpleName(), bundle);
        intent.putExtra(CategoryListActivity.class.getSimpleName(), CategoryListFragment.class.getSimpleName());
        context.startActivity(intent);
    }


    /**
     * Only context, tabType and tabID are checked here, so categoryName and lastPage may be null
     * in the bundle.
     */
    public static void switcToMusicSingerListFragment(Context context,String tabType,String tabID,String categoryName,boolean categoryIdempty,String lastPage) {
        if(context == null || TextUtils.isEmpty(tabType) || TextUtils.isEmpty(tabID) )
        {
            return;
        }
         Intent intent = new Intent(context,CategoryListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAB_TYPE,tabType);
        bundle.putString(KEY_TAB_ID,tabID);
        bundle.putString(KEY_CATEGORY_NAME,categoryName);
        bundle.putString("lastPage", lastPage);
        intent.putExtra(MusicSingerListFragment.class.getSimpleName(), bundle);
        intent.putExtra(CategoryListActivity.class.getSimpleName(), MusicSingerListFragment.class.getSimpleName());
        context.startActivity(intent);
    }

    /**
     * As with the singer launcher, categoryID and categoryName are not checked and may be null in
     * the bundle.
     */
    public static void switcToVideoListFragment(Context context,String tabType,String tabID,String categoryID,String categoryName,String lastPage,boolean CategoryNameempty) {
        if(context == null || TextUtils.isEmpty(tabType) || TextUtils.isEmpty(tabID) )
        {
            return;
        }
        Intent intent = new Intent(context,CategoryListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAB_TYPE,tabType);
        bundle.putString(KEY_TAB_ID,tabID);
        bundle.putString(KEY_CATEGORY_ID,categoryID);
        bundle.putString(KEY_CATEGORY_NAME,categoryName);
        bundle.putString("lastPage", lastPage);
        intent.putExtra(VideoListFragment.class.getSimpleName(), bundle);
        intent.putExtra(CategoryListActivity.class.getSimpleName(), VideoListFragment.class.getSimpleName());
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The selector names which fragment to build; it is also the key of that fragment's
        // argument bundle.
        String keyActivity = getIntent().getStringExtra(CategoryListActivity.class.getSimpleName());
        // Without a selector there is nothing to show, so the activity closes instead of staying
        // blank.
        if(TextUtils.isEmpty(keyActivity)){
            finish();
            return;
        }

        if(keyActivity.equals(CategoryListFragment.class.getSimpleName()))
        {
            CategoryListFragment fragment = new CategoryListFragment();
            Bundle data = getIntent().getBundleExtra(keyActivity);
            // A missing bundle leaves the fragment with no arguments rather than failing.
            if(data!=null)
            {
                fragment.setArguments(data);
            }
            replaceContentFragment(fragment);
        }
        else if(keyActivity.equals(MusicSingerListFragment.class.getSimpleName()))
        {

            Fragment fragment = null;

            if(keyActivity.equals(MusicSingerListFragment.class.getSimpleName()))
            {
                fragment = new MusicSingerListFragment();
            }
            if(null != fragment)
            {
                // Same lookup as the other branches: the selector string doubles as the bundle
                // key.
                Bundle data = getIntent().getBundleExtra(keyActivity);
                if(data!=null)
                {
                    fragment.setArguments(data);
                }
                replaceContentFragment(fragment);
            }

        }
        else if(keyActivity.equals(VideoListFragment.class.getSimpleName()))
        {
            VideoListFragment fragment = new VideoListFragment();
            Bundle data = getIntent().getBundleExtra(keyActivity);
            if(data!=null)
            {
                fragment.setArguments(data);
            }
            replaceContentFragment(fragment);
        }
        else
        {
            // An unrecognised selector, for example a fragment name from a different launcher,
            // closes the activity.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each fragment type exposes fragmentOnKeyDown; a true result consumes the event so the
        // activity's default key handling does not run.
        Fragment fragment = getContentFragment();
        if(null != fragment)
        {
            if(fragment instanceof CategoryListFragment)
            {
                if(((CategoryListFragment) fragment).fragmentOnKeyDown(keyCode, event))
                {
                    return true;
                }
            }
            else  if(fragment instanceof  MusicSingerListFragment)
            {
                if(((MusicSingerListFragment) fragment).fragmentOnKeyDown(keyCode, event))
                {
                    return true;
                }
            }
            else  if(fragment instanceof VideoListFragment)
            {
                if(((VideoListFragment) fragment).fragmentOnKeyDown(keyCode, event))
                {
                    return true;
                }
            }
        }

        // Reached when there is no content fragment, it is none of the three types, or it declined
        // the key.
        return super.onKeyDown(keyCode, event);
    }



}
