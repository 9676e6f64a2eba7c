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
    @Test public void web() throws Exception {
        standin.StoreServer server = AppTestSupport.startServer();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PageTestSupport.freshFolders();
        com.telnovel.palmplay.main.fragment.WebTypeFragment f = new com.telnovel.palmplay.main.fragment.WebTypeFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("BaseHomeFragment", new com.telnovel.palmplay.model.FunTabItem("URL", "URL", null, null));
        args.putString("url", server.getBaseUrl() + "/h5/fun.html");
        f.setArguments(args);
        FragmentActivity host = PageTestSupport.show(f);
        AppTestSupport.runFor(500);
        f.startDownloading("a1", "Notes Pad", "org.standin.notes", "12", "SOFT", 0);
        AppTestSupport.runFor(2000);
        System.out.println("pre " + server.received("/6.4/pre_download/") + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " next " + org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()
          + " dl " + com.telnovel.palmplay.download.DownloadManager.getInstance().getDownloadingInfo("a1") + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        server.stop();
    }
}
