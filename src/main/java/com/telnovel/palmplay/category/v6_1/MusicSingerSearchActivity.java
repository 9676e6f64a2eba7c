/*
 * Opens and hosts the singer search fragment. switcToMusicSingerSearchFragment packs tab type, tab
 * id and hot key into a bundle keyed by the fragment's simple class name, and names the fragment
 * in a second extra keyed by this activity's simple name. onCreate reads that name back, finishes
 * unless it names MusicSingerSearchListFragment, and installs the fragment with the bundle as its
 * arguments. onKeyDown offers each key press to that fragment before default handling.
 */
package com.telnovel.palmplay.category.v6_1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telnovel.palmplay.base.BaseContainerNoTitleFragmentActivity;

public class MusicSingerSearchActivity extends BaseContainerNoTitleFragmentActivity {

    public static void switcToMusicSingerSearchFragment(Context context,String categoryType,String categoryId,String hotKey) {
        // Returns silently without a context or either id; the "tabType" and "tabID" keys are the
        // ones the singer list fragment reads from its arguments.
        if (context == null || TextUtils.isEmpty(categoryType) || TextUtils.isEmpty(categoryId)){
            return;
        }

        Intent intent = new Intent(context, MusicSingerSearchActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("tabType",categoryType);
        bundle.putString("tabID",categoryId);
        bundle.putString("hotKey",hotKey);

        intent.putExtra(MusicSingerSearchListFragment.class.getSimpleName(), bundle);
        intent.putExtra(MusicSingerSearchActivity.class.getSimpleName(), MusicSingerSearchListFragment.class.getSimpleName());

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String value = getIntent().getStringExtra(MusicSingerSearchActivity.class.getSimpleName());
        if(TextUtils.isEmpty(value)){
            finish();
            return;
        }
        else if(!value.equals(MusicSingerSearchListFragment.class.getSimpleName())){
            finish();
            return;
        }

        Fragment fragment = null;
        if (value.equals(MusicSingerSearchListFragment.class.getSimpleName())) {
            fragment = new MusicSingerSearchListFragment();
        }

        //设置传递给新页面的参数
        if (fragment != null) {
            Bundle bundle;
            // A missing bundle leaves the fragment without arguments.
            if((bundle = getIntent().getBundleExtra(value)) != null){
                fragment.setArguments(bundle);
            }

            replaceContentFragment(fragment);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getContentFragment();

        // A true result from the fragment consumes the key; otherwise the activity's default
        // handling runs.
        if (fragment != null && fragment instanceof MusicSingerSearchListFragment) {
            if (((MusicSingerSearchListFragment) fragment).fragmentOnKeyDown(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
