package com.telnovel.palmplay.manage;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.main.fragment.v6_3.SoftHotNewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h4000dp")
public class TestsDScratchTest {
    static void dump(View v, String indent) {
        String name = v.getClass().getSimpleName();
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + name + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
    @Test public void video() throws Exception {
        standin.StoreServer server = AppTestSupport.startServer();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PageTestSupport.freshFolders();
        com.telnovel.palmplay.download.DownloadManager.newInstance(org.robolectric.RuntimeEnvironment.getApplication());
        FragmentActivity from = PageTestSupport.host();
        com.telnovel.util.DownloadDecorator.trySee(from, PageTestSupport.downloaded("VIDEO", "v1", "Fast Lane", 5, null));
        android.content.Intent i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        System.out.println("first " + i + " " + i.getExtras());
        android.app.Activity player = AppTestSupport.start(i);
        android.content.Intent n = org.robolectric.Shadows.shadowOf(player).getNextStartedActivity();
        System.out.println("next " + n + " " + (n == null ? null : n.getExtras()) + " finishing " + player.isFinishing() + " orient " + player.getRequestedOrientation());
        server.stop();
    }
}
