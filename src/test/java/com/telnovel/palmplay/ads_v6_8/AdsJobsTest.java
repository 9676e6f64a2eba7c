package com.telnovel.palmplay.ads_v6_8;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdCache;
import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdsView;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.CommentListActivity;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.network.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.StoreServer;
import standin.YoAdServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.AppTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad jobs J75-J80 as the app runs them against the store stand-in: the ad configuration fetched at start,
 * a slot on the detail page, the ad row in the comment list, the CPM web ad row and the third-party banner on
 * the home page, and the home page's banner carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SPManager.getInstance().putBoolean("preferences_key_privacy_policy", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fetches the ad configuration as the splash screen does when it goes on. */
    private void fetchAdConfig() throws Exception {
        NetworkClient.getAdMobInfo(NetworkActions.ACTION_GET_ADMOB_INFO);
        assertTrue(runUntil(10000, () -> app.getFileStreamPath("AdsInfoCache").length() > 0));
    }

    /** The main screen once its home list shows what the server sent. */
    private Activity openHome() throws Exception {
        Activity main = MainScreen.open();
        RecyclerView home = main.findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(10000, () -> home.getAdapter() != null && home.getAdapter().getItemCount() > 2));
        return main;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String itemOf(Intent intent) {
        assertNotNull("no screen was opened", intent);
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("ItemID");
    }

    /** J75: the splash screen fetches the ad configuration; it is kept for the next start and serves each slot. */
    @Test
    public void j75_adConfigFetchedAtStartServesTheSlotsAndIsKept() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        File saved = app.getFileStreamPath("AdsInfoCache");
        assertTrue(runUntil(10000, () -> !server.received("/6.7/ad_list/").isEmpty() && saved.length() > 0));

        AdsInfoList kept = JsonUtil.parseJsonObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8), AdsInfoList.class);
        assertEquals(3, kept.dataList.size());
        AdsInfoBean detail = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.DETAIL_1);
        assertArrayEquals(new String[]{"FB", "ADMO"}, detail.sdkType);
        assertArrayEquals(new String[]{"", "detail-1-banner"}, detail.adId);
        assertEquals(1, AdsInfoCache.getInstance().getAdsInfoList(AdsInfoBean.AdsLocation.COMMENT).size());
        assertNull(AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.STARTUP));
    }

    /**
     * J76: the detail page's first slot tries the Facebook source, which fails, and shows the Google banner; the
     * second slot shows the native ad the YoAds server makes.
     */
    @Test
    public void j76_detailSlotsShowTheirSourcesAndFallBackWhenOneFails() throws Exception {
        YoAdServer yoAds = YoAdServer.start(0);
        System.setProperty("yoads.server", yoAds.url());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        try {
            fetchAdConfig();
            Intent intent = new Intent(app, AppDetailActivity.class);
            AppDetailActivity.putAppDetailFragmentParams(intent, "", "g3", "", "Test", "Test");
            Activity detail = start(intent);
            ViewGroup second = detail.findViewById(R.id.container_ad_2);
            assertTrue(runUntil(10000, () -> second.getChildCount() > 0));

            ViewGroup first = detail.findViewById(R.id.container_ad_1);
            assertEquals(View.VISIBLE, first.getVisibility());
            assertTrue(first.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
            assertNotNull(findText(first, "detail-1-banner"));
            Map<String, String> nativeAd = yoAds.ads().stream().filter(ad -> "2".equals(ad.get("type"))).findFirst().get();
            assertNotNull(findText(second, nativeAd.get("rawTitle")));
        } finally {
            System.clearProperty("yoads.server");
            yoAds.stop();
        }
    }

    /** J77: the comment list gets an ad row at the configured position, showing the native ad. */
    @Test
    public void j77_commentListShowsTheAdRowAtItsPosition() throws Exception {
        fetchAdConfig();
        Activity comments = start(new Intent(app, CommentListActivity.class).putExtra("APP_ID", "a4"));
        RecyclerView list = comments.findViewById(R.id.comment_list);
        assertTrue("the ad row shows the native ad", runUntil(10000, () -> findText(list, "comment-native") != null));

        View row = findText(list, "comment-native");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // the ad comes second, after the newest comment (the list's header row comes first)
        assertNotNull(findText(list.getChildAt(1), "Needs a dark mode."));
        assertEquals(2, list.getChildAdapterPosition(row));
    }

    /** J78: the home page's CPM row loads the web ad with the page parameters and opens what the page asks for. */
    @Test
    public void j78_cpmRowLoadsTheWebAdAndOpensTheAppItNames() throws Exception {
        Activity main = openHome();
        RecyclerView home = main.findViewById(R.id.xrecyclerview);
        int cpmRow = -1;
        for (int position = 0; position < home.getAdapter().getItemCount(); position++) {
            if (home.getAdapter().getItemViewType(position) == RankType.CPM_AD.getTypeValue()) {
                cpmRow = position;
            }
        }
        home.scrollToPosition(cpmRow);
        String url = server.getBaseUrl() + "/cpm/home";
        assertTrue("the CPM row made its web ad", runUntil(5000, () -> CpmAdCache.getInstance().getCpmAdView("HOME", url) != null));

        CpmAdsView ad = CpmAdCache.getInstance().getCpmAdView("HOME", url);
        String loaded = shadowOf((WebView) ad).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "?") && loaded.contains("curPage="));

        shadowOf((WebView) ad).getWebChromeClient().onProgressChanged(ad, 100);
        assertNotNull("the loaded page is shown in its row", ad.getParent());

        // the user taps the ad where its row is on screen
        home.scrollToPosition(cpmRow);
        assertTrue(runUntil(3000, ad::isAttachedToWindow));
        shadowOf(main).clearNextStartedActivities();
        ((CpmAdsView) shadowOf((WebView) ad).getJavascriptInterface("cpmAd")).goToAppDetailPage("g1", "Block Drop", "", "Cpm_Ad");
        runUntil(3000, () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("g1", itemOf(shadowOf(main).getNextStartedActivity()));
    }

    /** J79: the home banner with a server url asks that server for its ad once and then opens the ad's app. */
    @Test
    public void j79_thirdPartyBannerFetchesItsAdAndOpensIt() throws Exception {
        Activity main = openHome();
        RecyclerView home = main.findViewById(R.id.xrecyclerview);
        home.scrollToPosition(2);   // the second banner, the one whose ad comes from its server url
        assertTrue(runUntil(10000, () -> !server.received("/6.3/banner_third_ad/").isEmpty()));

        // a tap does nothing until the ad has arrived, then opens the ad's app
        View banner = home.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_banner);
        shadowOf(main).clearNextStartedActivities();
        assertTrue(runUntil(10000, () -> {
            banner.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        }));
        assertEquals("a4", itemOf(shadowOf(main).getNextStartedActivity()));
        assertEquals(1, server.received("/6.3/banner_third_ad/").size());
    }

    /** J80: the home page's banner carousel shows the banners, slides on by itself and opens the one shown. */
    @Test
    public void j80_bannerCarouselSlidesAndOpensTheBannerShown() throws Exception {
        Activity main = openHome();
        ViewPager pager = main.findViewById(R.id.home_ads);
        assertEquals(View.VISIBLE, ((View) pager.getParent()).getVisibility());
        assertEquals(0, pager.getCurrentItem() % 2);

        runFor(3100);
        assertEquals(1, pager.getCurrentItem() % 2);
        shadowOf(main).clearNextStartedActivities();
        pager.getChildAt(0).performClick();
        assertEquals("g1", itemOf(shadowOf(main).getNextStartedActivity()));
    }
}
