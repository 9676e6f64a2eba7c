/*
 * Activity whose onCreate only delegates to BaseFragmentActivity, so it adds no behavior of its
 * own.
 */
package com.telnovel.palmplay.hotloader;

import android.os.Bundle;

import com.telnovel.palmplay.base.BaseFragmentActivity;

public class StanderHotFixActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
