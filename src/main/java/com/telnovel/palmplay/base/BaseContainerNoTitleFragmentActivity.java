/*
 * Base activity with no title bar whose layout is a single frame. Subclasses put one content
 * fragment in it with replaceContentFragment and read it back with getContentFragment, after
 * onCreate has set the layout.
 */
package com.telnovel.palmplay.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hzay.market.R;

public class BaseContainerNoTitleFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_framelayout);
    }

    protected final void replaceContentFragment(Fragment fragment) {
        replaceFragment(R.id.framelayout_common_content, fragment);
    }

    protected final Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.framelayout_common_content);
    }
}
