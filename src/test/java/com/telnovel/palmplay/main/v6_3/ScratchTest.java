package com.telnovel.palmplay.main.v6_3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.manager.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    StoreServer server;

    @Before public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SPManager.getInstance().putBoolean("preferences_key_privacy_policy", true);
    }

    @After public void tearDown() { server.stop(); }

    @Test public void detail() throws Exception {
        Intent i = com.telnovel.palmplay.category.AppDetailActivity.getDetailIntent(RuntimeEnvironment.getApplication());
        com.telnovel.palmplay.category.AppDetailActivity.putAppDetailFragmentParam(i, "Chat Now", "a4", "Home", "Home_Featured");
        Activity a = AppTestSupport.start(i);
        AppTestSupport.runFor(3000);
        for (String p : new String[]{"/6.4/detail/", "/6.7/tag/", "/6.3/recommend/", "/6.3/comment_list/"})
            System.out.println(p + " " + server.received(p).size());
        System.out.println(((android.widget.TextView) a.findViewById(com.hzay.market.R.id.tv_name)).getText());
    }

    public void main() throws Exception {
        com.telnovel.palmplay.PalmplayApplication.getPalmplayApplicationInstance().appInit();
        Activity a = AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppTestSupport.runFor(3000);
        System.out.println("finishing=" + a.isFinishing());
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) System.out.println("frag " + f);
        for (String p : new String[]{"/6.3/featured/", "/6.3/search_page/", "/6.5/tips/", "/6.3/sys/check_client_version/", "/6.3/recommend_install/"})
            System.out.println(p + " " + server.received(p));
    }
}
