package com.galviza.yogroup.yoads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galviza.ad.INativeAd;
import com.galviza.ad.yoads.core.YoAdCache;
import com.galviza.ad.yoads.core.YoAdView;
import com.galviza.ad.yoads.util.AdPreloader;
import com.galviza.yogroup.yoads.core.YoAdActivity;
import com.galviza.yogroup.yoads.core.YoBannerAd;
import com.galviza.yogroup.yoads.core.YoInterstitialAd;
import com.galviza.yogroup.yoads.core.YoNativeAdView;
import com.galviza.yogroup.yoads.formats.AdLoader;
import com.hzay.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J81–J85 and J87 through the facade the app calls, against the ad server stand-in (J86: YoAdsResetTest). */
@RunWith(RobolectricTestRunner.class)
public class YoAdsJobsTest extends YoAdsTestBase {

    private static WebView webView(View adView) {
        return adView.findViewById(R.id.id_yoads_wv_web);
    }

    /** Plays the WebView's part: the page at its last URL has finished loading. */
    private static void pageFinished(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void j81_initGivesChannelAndVersionThatReachTheLoads() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        assertEquals(CHANNEL, YoAds.getYoAdsChannel());
        assertEquals(YoAds.CHANNEL_TYPE_GOOGLE, YoAds.getYoAdsChannelType());
        assertEquals("3.0", YoAds.getVersionName());

        new YoInterstitialAd(activity).loadInterstitialAd();
        waitFor(() -> !requests("/ad/request").isEmpty());
        assertEquals(CHANNEL, requests("/ad/request").get(0).getQueryParameter("channel"));

        YoAds.destroy();
        assertNull(YoAds.getYoAdsChannel());
        assertNull(YoAds.getVersionName());
    }

    @Test
    public void j82_interstitialLoadsShowsInTheAdActivityAndReportsClickAndClose() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        YoInterstitialAd ad = new YoInterstitialAd(activity);
        ad.setYoAdListener(listener);
        ad.loadInterstitialAd();
        waitFor(() -> reports().contains("request:0"));
        Map<String, String> ad0 = adRequested();
        assertFalse(ad.isLoaded());

        pageFinished(webView(YoAdCache.INSTANCE.get(ad0.get("adPageUrl")).getInterstitialView()));
        waitFor(() -> events.contains("loaded:1"));
        assertTrue(ad.isLoaded());

        ad.show();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ad0.get("adPageUrl"), started.getStringExtra("yo.intent.ad.yoadbean.PAGE_URL"));
        Activity adActivity = Robolectric.buildActivity(YoAdActivity.class, started).setup().get();
        ViewGroup container = adActivity.findViewById(R.id.id_yoads_container);
        YoAdView shown = (YoAdView) container.getChildAt(0);
        waitFor(() -> events.contains("opened:1") && reports().contains("show:0"));

        shown.onYoAdViewClick(ad0.get("adId"), 0);
        waitFor(() -> events.contains("click:1") && reports().contains("click:0"));
        assertEquals(Uri.parse(ad0.get("adJumpUrl")), shadowOf(adActivity).getNextStartedActivity().getData());

        shown.onYoAdViewCloseClick(ad0.get("adId"), 0);
        waitFor(() -> events.contains("close:1"));
        assertTrue(adActivity.isFinishing());
        assertFalse(ad.isLoaded());
    }

    @Test
    public void j83_bannerLoadsAtItsSizeShowsClicksAndRefreshes() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        YoBannerAd banner = new YoBannerAd(activity);
        activity.setContentView(banner);
        banner.setAdSize(AdSize.LARGE_BANNER);
        banner.setYoAdListener(listener);
        banner.loadBannerAd();
        waitFor(() -> reports().contains("request:1"));
        Map<String, String> ad0 = adRequested();
        assertEquals("320,100", requests("/ad/request").get(0).getQueryParameter("size"));

        WebView web = webView(banner);
        assertEquals(ad0.get("adPageUrl"), shadowOf(web).getLastLoadedUrl());
        pageFinished(web);
        waitFor(() -> events.containsAll(Arrays.asList("loaded:1", "opened:1")) && reports().contains("show:1"));
        assertEquals(View.VISIBLE, web.getVisibility());

        ((YoAdView) shadowOf(web).getJavascriptInterface("android")).onYoAdViewClick(ad0.get("adId"), 1);
        waitFor(() -> events.contains("click:1") && reports().contains("click:1"));
        assertEquals(Uri.parse(ad0.get("adJumpUrl")), shadowOf(app).getNextStartedActivity().getData());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        waitFor(() -> requests("/ad/request").size() == 2);
    }

    @Test
    public void j84_nativeAdLoadsRendersAndRecordsShowClickAndClose() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        AtomicReference<INativeAd> loaded = new AtomicReference<>();
        new AdLoader.Builder(activity).forNativeAd(loaded::set).withAdListener(listener).build().loadAds();
        waitFor(() -> loaded.get() != null);
        INativeAd ad = loaded.get();
        Map<String, String> ad0 = adRequested();
        assertEquals(ad0.get("rawTitle"), ad.getHeadline());
        assertEquals(ad0.get("rawDesc"), ad.getBody());
        assertEquals(ad0.get("rawIcon"), ad.getIcon().getUrl());
        assertEquals(ad0.get("rawInnerImage"), ad.getImages().get(0).getUrl());
        assertEquals("Visit", ad.getCallToAction());

        LinearLayout content = new LinearLayout(activity);
        TextView headline = new TextView(activity);
        Button cta = new Button(activity);
        ImageView icon = new ImageView(activity);
        content.addView(headline);
        content.addView(cta);
        content.addView(icon);
        YoNativeAdView view = new YoNativeAdView(activity);
        view.addView(content);
        view.setHeadlineView(headline);
        view.setCallToActionView(cta);
        view.setIconView(icon);
        view.setNativeAd(ad);
        assertEquals(3, view.getChildCount());
        waitFor(() -> reports().contains("show:2"));

        cta.performClick();
        waitFor(() -> events.contains("click:2") && reports().contains("click:2"));
        assertEquals(Uri.parse(ad0.get("adJumpUrl")), shadowOf(app).getNextStartedActivity().getData());

        view.getChildAt(2).performClick();
        assertEquals(0, view.getChildCount());
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(events.contains("close:2"));
    }

    @Test
    public void j85_preloadKeepsTheAdAndItsPageResourcesServeFromTheCache() throws Exception {
        YoAds.initSDK(app, CHANNEL);
        AdPreloader.INSTANCE.setLoading(false);
        AdPreloader.INSTANCE.loadAd();
        waitFor(() -> AdPreloader.INSTANCE.getAdBean() != null
                && AdPreloader.INSTANCE.getAdBean().getAdPageUrl().startsWith(server.url()));
        waitFor(() -> reports().contains("request:0"));
        String image = AdPreloader.INSTANCE.getAdBean().getRawInnerImage();

        WebView web = new WebView(app);
        WebResourceResponse fetched = new AdPreloader.PreloadWebViewClient().shouldInterceptRequest(web, image);
        assertEquals("image/png", fetched.getMimeType());
        byte[] png = readAll(fetched.getData());
        server.stop();
        WebResourceResponse cached = new AdPreloader.PreloadWebViewClient().shouldInterceptRequest(web, image);
        assertTrue(Arrays.equals(png, readAll(cached.getData())));
        assertNull(new AdPreloader.PreloadWebViewClient().shouldInterceptRequest(web, server.url() + "/ad/page/x"));
    }

    @Test
    public void j87_requestsCarryTheDeviceAndAdvertisingId() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent adIdService = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(adIdService,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        reply.writeString("ad-id-42");
                        return true;
                    }
                });

        YoAds.initSDK(app, CHANNEL);
        new YoInterstitialAd(activity).loadInterstitialAd();
        waitFor(() -> !requests("/ad/request").isEmpty());
        Uri request = requests("/ad/request").get(0);
        assertEquals("ad-id-42", request.getQueryParameter("adId"));
        assertEquals(app.getPackageName(), request.getQueryParameter("pkg"));
        assertEquals(Build.VERSION.RELEASE, request.getQueryParameter("os"));
        assertEquals("google", request.getQueryParameter("platform"));
        assertNotNull(request.getQueryParameter("net"));
    }

    /** The first ad the server made. */
    private Map<String, String> adRequested() {
        return server.ads().get(0);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
