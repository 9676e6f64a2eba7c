/*
 * Hosts a single BookDetailFragment, built only when the intent carries that fragment's simple
 * name under this activity's simple name. switcToBookDetailFragment writes flat extras and the
 * selector. onCreate then hands the selector to showFragmentForName, which builds arguments from a
 * nested bundle or from those flat extras and swaps the fragment in. A language-change event
 * rebuilds it the same way, and key presses reach the fragment before default handling.
 */
package com.telnovel.palmplay.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telnovel.palmplay.base.BaseEventContainerNoTitleFragmentActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;

/**
 * CLASS：书籍Detail
 */
public class BookDetailActivity extends BaseEventContainerNoTitleFragmentActivity {

    /**
     * Any other name, including null or empty, finishes the activity.
     */
    private void showFragmentForName(String name) {
        if (!TextUtils.isEmpty(name) && name.equals(BookDetailFragment.class.getSimpleName())) {
            BookDetailFragment instance = new BookDetailFragment();
            // None of this file's helpers write a nested bundle, so launches through
            // switcToBookDetailFragment always take the flat-extra fallback.
            Bundle bundle = getIntent().getBundleExtra(name);
            if (bundle == null) {
                bundle = new Bundle();
                putBookDetailFragmentParam(bundle, getIntent().getStringExtra("title"), getIntent().getStringExtra("ItemID"),
                        getIntent().getStringExtra(AppDetailActivity.KEY_FROM_PAGE), getIntent().getStringExtra("lastPage"));
            }
            instance.setArguments(bundle);
            replaceContentFragment(instance);
        } else {
            finish();
        }
    }

    public static Intent getDetailIntent(Context context) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        return intent;
    }

    /**
     * The appName argument is stored under "title", the key the fallback path reads back.
     */
    public static void putBookDetailFragmentParam(Intent intent, String appName, String itemID, String fromPage, String lastPage) {
        if (intent != null) {
            intent.putExtra("ItemID", itemID);
            intent.putExtra(AppDetailActivity.KEY_FROM_PAGE, fromPage);
            intent.putExtra("lastPage", lastPage);
            intent.putExtra("title", appName);
            intent.putExtra(BookDetailActivity.class.getSimpleName(), BookDetailFragment.class.getSimpleName());
        }
    }

    /**
     * Writes fragment arguments without a selector, since they go straight to the fragment.
     */
    public static void putBookDetailFragmentParam(Bundle bundle, String appName, String itemID, String fromPage, String lastPage) {
        if (bundle != null) {
            bundle.putString("title", appName);
            bundle.putString("ItemID", itemID);
            bundle.putString(AppDetailActivity.KEY_FROM_PAGE, fromPage);
            bundle.putString("lastPage", lastPage);
        }
    }


    public static void switcToBookDetailFragment(Context context, String appName, String itemID, String fromPage, String lastPage) {
        Intent intent = getDetailIntent(context);
        putBookDetailFragmentParam(intent, appName, itemID, fromPage, lastPage);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AtyManager.getAtyManager().activityControlAmount(BookDetailActivity.class);
        String name = getIntent().getStringExtra(BookDetailActivity.class.getSimpleName());
        showFragmentForName(name);
    }

    @Override
    public void onEventMainThread(EventMainThreadEntity event) {
        super.onEventMainThread(event);
        final String action = event.getAction();
        // Rebuilds the fragment from the unchanged launch intent, so it gets the same arguments in
        // a fresh instance.
        if (action.equals(IAction.Action_Settings_Language_change)) {
            String name = getIntent().getStringExtra(BookDetailActivity.class.getSimpleName());
            showFragmentForName(name);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BookDetailFragment is offered the key; true consumes it, otherwise default handling
        // runs.
        Fragment fragment = getContentFragment();
        if (fragment != null) {
            if (fragment instanceof BookDetailFragment) {
                BookDetailFragment appDetailFragment = (BookDetailFragment) fragment;
                if (appDetailFragment.fragmentOnKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
