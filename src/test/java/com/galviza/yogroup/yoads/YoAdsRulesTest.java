package com.galviza.yogroup.yoads;

import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.galviza.ad.INativeAd;
import com.galviza.yogroup.yoads.core.YoBannerAd;
import com.galviza.yogroup.yoads.core.YoInterstitialAd;
import com.galviza.yogroup.yoads.formats.AdLoader;
import com.hzay.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ad jobs rest on: no fill, failed requests, low API level, no channel, not loaded, refresh. */
@RunWith(RobolectricTestRunner.class)
public class YoAdsRulesTest extends YoAdsTestBase {

    @Test
    public void noFillAndFailedRequestsReportTheLoadError() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        server.setFill(false);
        AtomicReference<INativeAd> loaded = new AtomicReference<>();
        new AdLoader.Builder(activity).forNativeAd(loaded::set).withAdListener(listener).build().loadAds();
        waitFor(() -> events.contains("failed:1:113"));
        assertNull(loaded.get());

        server.stop();
        events.clear();
        YoInterstitialAd interstitial = new YoInterstitialAd(activity);
        interstitial.setYoAdListener(listener);
        interstitial.loadInterstitialAd();
        waitFor(() -> events.contains("failed:1:113"));
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void belowApi17NothingIsRequested() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            YoBannerAd banner = new YoBannerAd(activity);
            banner.setYoAdListener(listener);
            banner.loadBannerAd();
            YoInterstitialAd interstitial = new YoInterstitialAd(activity);
            interstitial.setYoAdListener(listener);
            interstitial.loadInterstitialAd();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Arrays.asList("failed:1:113", "failed:1:113"), events);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void withoutChannelOrLoadedAdNothingIsRequestedOrShown() throws Exception {
        YoInterstitialAd interstitial = new YoInterstitialAd(activity);
        interstitial.setYoAdListener(listener);
        interstitial.loadInterstitialAd();
        YoBannerAd banner = new YoBannerAd(activity);
        banner.setYoAdListener(listener);
        banner.loadBannerAd();
        new AdLoader.Builder(activity).withAdListener(listener).build().loadAds();
        interstitial.show();
        waitFor(() -> true);
        assertTrue(server.requests().isEmpty());
        assertEquals(Collections.emptyList(), events);

        YoAds.initSDK(app, CHANNEL);
        interstitial.show();
        assertFalse(interstitial.isLoaded());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannerRefreshWaitsWhilePausedAndStopsWhenDestroyed() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        YoBannerAd banner = new YoBannerAd(activity);
        activity.setContentView(banner);
        banner.setYoAdListener(listener);
        banner.loadBannerAd();
        waitFor(() -> shadowOf((WebView) banner.findViewById(R.id.id_yoads_wv_web)).getLastLoadedUrl() != null);
        WebView web = banner.findViewById(R.id.id_yoads_wv_web);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitFor(() -> events.contains("loaded:1"));

        banner.onYoAdPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        assertEquals(1, requests("/ad/request").size());

        String first = shadowOf(web).getLastLoadedUrl();
        banner.onYoAdResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        waitFor(() -> requests("/ad/request").size() >= 2 && !shadowOf(web).getLastLoadedUrl().equals(first));

        banner.onYoAdDestroy();
        int made = requests("/ad/request").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        Thread.sleep(100);
        assertEquals(made, requests("/ad/request").size());
    }
}
