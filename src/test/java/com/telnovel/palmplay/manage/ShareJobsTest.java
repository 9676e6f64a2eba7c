package com.telnovel.palmplay.manage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J94: the share sheet offers the share apps and hands each the link of what is shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(ManageShareActivity.class, intent).setup().get();
    }

    /** Taps the share app at a position of the sheet, as the user does. */
    private static void tap(Activity sheet, int position) throws Exception {
        RecyclerView list = sheet.findViewById(R.id.recyclerview);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.getChildAt(position).performClick();
        runFor(100);
    }

    /** The link that a twitter.com intent page was given. */
    private static Uri sharedLink(Intent page) {
        Uri tweet = Uri.parse(page.getStringExtra("WebSite"));
        assertTrue(tweet.toString().startsWith("https://twitter.com/intent/tweet?url="));
        return Uri.parse(tweet.getQueryParameter("url"));
    }

    @Test
    public void sharingAnAppToTwitterOpensTheTweetPageWithTheAppsLink() throws Exception {
        Activity sheet = open(ManageShareActivity.getIntoIntent(app, "Chat Now", "", "", "", "a4", "12MB",
                new PageParamInfo("Detail", "Detail")));
        assertEquals("Share", ((TextView) sheet.findViewById(R.id.share_title)).getText().toString());

        tap(sheet, 1);

        Intent page = shadowOf(sheet).getNextStartedActivity();
        assertEquals(ShareWebViewActivity.class.getName(), page.getComponent().getClassName());
        Uri link = sharedLink(page);
        assertEquals("/app/soft_detail", link.getPath());
        assertEquals("a4", link.getQueryParameter("itemID"));
        assertEquals("2", link.getQueryParameter("shareChannel"));
        assertEquals("12MB", link.getQueryParameter("size"));
    }

    @Test
    public void inviteSharesTheHomeLinkAndAMissingShareAppIsNamed() throws Exception {
        Activity sheet = open(new Intent(app, ManageShareActivity.class));
        tap(sheet, 1);
        Uri link = sharedLink(shadowOf(sheet).getNextStartedActivity());
        assertEquals("Home", link.getQueryParameter("page"));
        assertEquals("client", link.getQueryParameter("share"));

        tap(sheet, 0);
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        tap(sheet, 2);
        assertEquals("Google is not installed", ShadowToast.getTextOfLatestToast());
    }
}
