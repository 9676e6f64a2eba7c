package com.telnovel.palmplay.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadTestSupport;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.download.DownloadTestSupport.app;
import static com.telnovel.palmplay.download.DownloadTestSupport.downloaded;
import static com.telnovel.palmplay.download.DownloadTestSupport.item;
import static com.telnovel.palmplay.download.DownloadTestSupport.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: downloads on mobile data when the user asked for Wi-Fi only, and downloads when the network comes and goes. */
@RunWith(RobolectricTestRunner.class)
public class WifiOnlyTipsJobsTest {

    private StoreServer server;
    private Application app;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        service = DownloadTestSupport.startEngine(app);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
    }

    @After
    public void tearDown() throws Exception {
        runFor(300);
        service.destroy();
        server.stop();
    }

    @Test
    public void onMobileDataWithWifiOnlyTheUserIsAskedFirst() throws Exception {
        PalmPlayNetworkDownloadStateManager.setWifiDownloadOnly(true); // the phone is on mobile data
        Activity detail = openDetail(app, "a4", "Chat Now");

        detail.findViewById(R.id.btn_download).performClick();
        Activity tips = AppTestSupport.start(shadowOf(detail).getNextStartedActivity());
        assertTrue(tips instanceof WifiOnlyTipsActivity);
        tips.findViewById(R.id.btn_cancel).performClick();
        runFor(500);
        assertNull(DownloadManager.getInstance().getDownloadingInfo("a4"));
        assertNull(DownloadManager.getInstance().getDownloadedInfo("a4"));

        detail.findViewById(R.id.btn_download).performClick();
        tips = AppTestSupport.start(shadowOf(detail).getNextStartedActivity());
        tips.findViewById(R.id.tv_check).performClick(); // allow mobile data always
        tips.findViewById(R.id.btn_ok).performClick();
        assertTrue(downloaded("a4"));
        assertFalse(PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly());
    }

    @Test
    public void lostNetworkPausesDownloadsAndItsReturnResumesThem() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        loseTheNetworkWhileDownloading("a5");

        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(downloaded("a5"));
    }

    @Test
    public void wifiReturningWhileMobileDataIsUpResumesWifiOnlyDownloads() throws Exception {
        PalmPlayNetworkDownloadStateManager.setWifiDownloadOnly(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        loseTheNetworkWhileDownloading("a5");

        // Wi-Fi comes back and carries the traffic, while mobile data is connected too
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(downloaded("a5"));
    }

    /** Starts a download, then the phone loses its network and the store can no longer be reached; the store comes back. */
    private void loseTheNetworkWhileDownloading(String itemID) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        FileDownloadInfo waiting = item(app(itemID, "Photo Share", "org.standin.photos", 32768, 8));
        DownloadManager.getInstance().addDownloadingInfo(waiting);

        int port = server.getPort();
        server.stop();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(500);
        assertEquals(FileDownloadInfo.STATUS_NETWORK_ERROR, waiting.downloadStatus);
        assertTrue(waiting.isWifiLostPause);

        server = new StoreServer(port);
        server.start();
    }
}
