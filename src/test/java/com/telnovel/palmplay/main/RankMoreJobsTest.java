package com.telnovel.palmplay.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.configs.v6_3.FromPageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class RankMoreJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openRank(String itemType, String rankID, String fromPage) throws Exception {
        Activity from = PageTestSupport.host();
        HomeTypeMoreActivity.switcToRankFragmentByType(from, itemType, "", rankID, fromPage, "Home");
        return AppTestSupport.start(started(from, HomeTypeMoreActivity.class));
    }

    /** J46: "more" of a song rank shows the rank's songs as the server ranks them. */
    @Test
    public void songRankShowsItsSongs() throws Exception {
        Activity rank = openRank("MUSIC", "r_music", FromPageType.Home.getTypeName());
        View root = rank.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "River Song")));
        assertEquals("r_music", server.received("/6.3/rank/").get(0).get("rankID"));
        assertTrue(listed(root, "Night Train"));
    }

    /** A rank that no longer exists, opened from a message, says the content expired; its button closes the screen. */
    @Test
    public void expiredRankFromMessageSaysSoAndCloses() throws Exception {
        Activity rank = openRank("SOFT", "r_gone", FromPageType.Message.getTypeName());
        assertTrue(AppTestSupport.runUntil(3000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(rank.getString(R.string.content_expired), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(rank.isFinishing());
    }
}
