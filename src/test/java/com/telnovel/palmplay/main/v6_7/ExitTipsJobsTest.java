package com.telnovel.palmplay.main.v6_7;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.app;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: leaving the main screen with downloaded apps not yet installed offers to install them first. */
@RunWith(RobolectricTestRunner.class)
public class ExitTipsJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> downloads;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = MainScreen.allowedPhone();
        AtyManager.getAtyManager().clear();
        HttpRequestTracerManager.getInstance().removeAll();
        downloads = DownloadTestSupport.startEngine(app);
    }

    @After
    public void tearDown() {
        downloads.destroy();
        server.stop();
    }

    private void download(String itemID, String name, String packageName) throws Exception {
        DownloadManager.getInstance().addDownloadingInfo(item(app(itemID, name, packageName, 8192, 3)));
        assertTrue(downloaded(itemID));
    }

    private static List<String> names(Activity tips) {
        RecyclerView list = tips.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void backOnTheMainScreenOffersTheUninstalledAppsAndExitLeaves() throws Exception {
        download("a1", "Notes Pad", "org.standin.notes");
        download("a4", "Chat Now", "org.standin.chat");
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        runFor(300);
        shadowOf(main).clearNextStartedActivities();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitTipsInstallActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity tips = Robolectric.buildActivity(ExitTipsInstallActivity.class, asked.intent).setup().get();
        assertEquals("[Chat Now, Notes Pad]", names(tips).toString());

        tips.findViewById(R.id.tv_exit).performClick();
        assertTrue(tips.isFinishing());
        shadowOf(main).receiveResult(asked.intent, shadowOf(tips).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void oneClickInstallsTheNewestFourAndCloseStaysInTheApp() throws Exception {
        DownloadTestSupport.installerPresent(app);
        download("a1", "Notes Pad", "org.standin.notes");
        download("a2", "Pocket Calc", "org.standin.calc");
        download("a3", "Torch Light", "org.standin.torch");
        download("a4", "Chat Now", "org.standin.chat");
        download("a5", "Photo Share", "org.standin.photos");

        Activity closed = Robolectric.buildActivity(ExitTipsInstallActivity.class).setup().get();
        closed.findViewById(R.id.iv_close).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        Activity tips = Robolectric.buildActivity(ExitTipsInstallActivity.class).setup().get();
        assertEquals("[Photo Share, Chat Now, Torch Light, Pocket Calc]", names(tips).toString());
        shadowOf(tips).clearNextStartedActivities();
        tips.findViewById(R.id.tv_one_click_install).performClick();
        int installers = 0;
        int downloadScreens = 0;
        Intent opened;
        while ((opened = shadowOf(tips).getNextStartedActivity()) != null) {
            if ("application/vnd.android.package-archive".equals(opened.getType())) {
                installers++;
            } else if (ManageDownloadActivity.class.getName().equals(opened.getComponent().getClassName())) {
                downloadScreens++;
            }
        }
        assertEquals(4, installers);
        assertEquals(1, downloadScreens);
        assertTrue(tips.isFinishing());
        assertFalse(shadowOf(tips).getResultCode() == 200);
    }
}
