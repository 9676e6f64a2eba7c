package com.telnovel.palmplay.ads_v6_8;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.main.adapter.BannerThirdADReqQueueMgr;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the ad slot (J76) the screens rest on: a slot walks its sources (in AdsLoadSingleProxy as in the
 * older AdsLoadProxy chain) and its listener hears of a failure only when none is left; a native ad on the splash
 * is shown in the launcher layout; a shown ad is reused, reloaded in the background once 60 s have passed
 * since its load, and loaded afresh after an hour; the third-party banner queue (J79) asks each waiting url
 * once and drops what a stopped screen left waiting. The ad packages are instrumented so that the clock
 * their pools read is the one the main looper advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telnovel.palmplay.ads_v6_8")
public class AdsRulesTest {

    private final List<Object> proxies = new ArrayList<>();

    private static AdsInfoBean slot(String[] sdkType, String[] category, String[] adId) {
        AdsInfoBean bean = new AdsInfoBean();
        bean.location = AdsInfoBean.AdsLocation.DETAIL_2.name();
        bean.sdkType = sdkType;
        bean.category = category;
        bean.adId = adId;
        return bean;
    }

    /** Shows the slot in a new container, as a screen does, and lets the SDK answer. */
    private FrameLayout show(AdsInfoBean slot, AdsListener listener) {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        AdsLoadSingleProxy proxy = new AdsLoadSingleProxy(slot, listener, null, container, true, false, new PageParamInfo());
        proxies.add(proxy);
        proxy.showAdsNext();
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void allSourcesFailingTellsTheListenerOnceAfterTheLast() {
        final List<String> heard = new ArrayList<>();
        AdsListener listener = new AdsListener() {
            @Override public void onAdLoaded(View view) { heard.add("loaded"); }
            @Override public void onAdLoadFailed(int error, String msg) { heard.add("failed:" + error); }
            @Override public void onClicked() { heard.add("clicked"); }
            @Override public void onAdClose() { heard.add("closed"); }
        };
        AdsInfoBean slot = slot(new String[]{"FB", "ADMO"}, new String[]{"BANNER", "BANNER"}, new String[]{"", ""});
        FrameLayout container = show(slot, listener);

        // the Facebook source fails first, then the Google one; only the last failure (code 1) is told
        assertEquals(Collections.singletonList("failed:1"), heard);
        assertEquals(0, container.getChildCount());

        // the older chain of AdsLoadProxy walks the sources the same way
        heard.clear();
        AdsLoadProxy.loadAds(slot, listener, null, new AdsResouceContainer(), container, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("failed:1"), heard);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aNativeAdOnTheSplashIsShownInTheLauncherLayout() {
        final List<View> shown = new ArrayList<>();
        AdsListener listener = new AdsListener() {
            @Override public void onAdLoaded(View view) { shown.add(view); }
            @Override public void onAdLoadFailed(int error, String msg) { }
            @Override public void onClicked() { }
            @Override public void onAdClose() { }
        };
        AdsInfoBean splash = slot(new String[]{"ADMO"}, new String[]{"ORIGINAL_CONTENT"}, new String[]{"splash-content"});
        splash.location = AdsInfoBean.AdsLocation.STARTUP.name();
        show(splash, listener);

        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof com.google.android.gms.ads.formats.NativeContentAdView);
        assertTrue(shown.get(0).findViewById(com.hzay.market.R.id.contentad_image) instanceof android.widget.ImageView);
    }

    @Test
    public void aShownAdIsReusedAndReloadedOnlyAfterItsIntervals() {
        AdsInfoBean slot = slot(new String[]{"ADMO"}, new String[]{"BANNER"}, new String[]{"reload-rule"});
        View first = show(slot, null).getChildAt(0);
        assertTrue(first instanceof com.google.android.gms.ads.AdView);

        pass(Duration.ofSeconds(30));
        assertSame(first, show(slot, null).getChildAt(0));
        assertSame("within 60 s nothing was reloaded", first, show(slot, null).getChildAt(0));

        pass(Duration.ofSeconds(31));
        assertSame(first, show(slot, null).getChildAt(0));
        View reloaded = show(slot, null).getChildAt(0);
        assertNotSame("showing it after 60 s reloads it in the background", first, reloaded);

        pass(Duration.ofMinutes(61));
        View fresh = show(slot, null).getChildAt(0);
        assertNotSame("after an hour a shown ad is not shown again", reloaded, fresh);
        assertNotSame(first, fresh);
    }

    @Test
    public void bannerQueueAsksAWaitingUrlOnceAndDropsWhatAStoppedScreenLeft() throws Exception {
        StoreServer server = AppTestSupport.startServer();
        try {
            String url = server.getBaseUrl() + "/6.3/banner_third_ad/";
            BannerThirdADReqQueueMgr queue = BannerThirdADReqQueueMgr.getInstance();
            queue.offer(new BannerThirdADReqQueueMgr.ReqEntity(NetworkActions.ACTION_BANNER_THIRD_AD, "Home", url, new PageParamInfo()));
            queue.offer(new BannerThirdADReqQueueMgr.ReqEntity(NetworkActions.ACTION_BANNER_THIRD_AD, "Home", url, new PageParamInfo()));
            queue.offer(new BannerThirdADReqQueueMgr.ReqEntity(NetworkActions.ACTION_BANNER_THIRD_AD, "Stopped", url + "?slot=2", new PageParamInfo()));
            queue.loseValid("Stopped");
            assertTrue(AppTestSupport.runUntil(10000, () -> !server.received("/6.3/banner_third_ad/").isEmpty()));
            AppTestSupport.runFor(2000);
            assertEquals(1, server.received("/6.3/banner_third_ad/").size());
        } finally {
            server.stop();
        }
    }
}
