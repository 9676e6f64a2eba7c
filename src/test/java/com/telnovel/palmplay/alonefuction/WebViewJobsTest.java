package com.telnovel.palmplay.alonefuction;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.util.PhoneDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60: the in-app web pages and their JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent page(String url) {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_WEB_SITE, url);
        intent.putExtra("titleStr", "Save data");
        intent.putExtra("lastPage", "Settings");
        intent.putExtra("curPage", "My_Message");
        return intent;
    }

    @Test
    public void pageLoadsWithThePageParametersAndTheBridgeAnswers() throws Exception {
        Activity activity = AppTestSupport.start(page(server.getBaseUrl() + "/static/wifi.html"));
        WebView webView = (WebView) activity.findViewById(R.id.wv_content);

        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/static/wifi.html", loaded.getPath());
        assertEquals("My_Message", loaded.getQueryParameter("curPage"));
        assertEquals("Settings", loaded.getQueryParameter("lastPage"));
        assertEquals("Save data", ((TextView) activity.findViewById(R.id.layout_title_content)).getText().toString());

        WebViewActivity bridge = (WebViewActivity) shadowOf(webView).getJavascriptInterface("android");
        JsonObject device = JsonParser.parseString(bridge.getPhoneDeviceInfo()).getAsJsonObject();
        assertEquals(PhoneDeviceInfo.getBalance(), device.get("palmCoins").getAsInt());
        bridge.finishWebActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksToOtherHostsOpenOutsideAndLinksOnTheStoreStayInThePage() throws Exception {
        Activity activity = AppTestSupport.start(page(server.getBaseUrl() + "/static/wifi.html"));
        WebView webView = (WebView) activity.findViewById(R.id.wv_content);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String loaded = shadowOf(webView).getLastLoadedUrl();

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/today"));
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example/today", outside.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, server.getBaseUrl() + "/static/wifi.html?tab=2"));
        assertEquals(server.getBaseUrl() + "/static/wifi.html?tab=2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pagesWithoutAnAddressCloseAndShowTitleFHidesTheBar() throws Exception {
        assertTrue(AppTestSupport.start(page(null)).isFinishing());

        Activity activity = AppTestSupport.start(page(server.getBaseUrl() + "/static/wifi.html?showTitle=F"));
        assertEquals(View.GONE, activity.findViewById(R.id.main_toolbar).getVisibility());
    }
}
