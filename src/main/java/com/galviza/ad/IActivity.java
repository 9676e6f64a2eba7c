/*
 * Declares the Activity lifecycle callbacks an implementer receives, where onCreate takes the
 * launching Intent alongside the saved-state Bundle.
 */
package com.galviza.ad;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity 相关方法
 */
public interface IActivity {

    void onCreate(Intent intent, Bundle savedInstanceState);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onDestroy();
    void onConfigurationChanged(Configuration newConfig);
    void onBackPressed();

}
