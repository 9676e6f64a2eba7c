package com.telnovel.palmplay;

import android.app.Activity;
import android.widget.VideoView;

import com.hzay.market.R;
import com.telnovel.palmplay.alonefuction.PurchaseTipActivity;
import com.telnovel.palmplay.cache.ConsumptionRecordCache;
import com.telnovel.palmplay.customview.VideoPlayerView;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.DownloadDecorator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.downloaded;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J51: the full-screen player; an unpaid video is a trial that stops at 30 % for the purchase. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        PageTestSupport.freshStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the player as the video manager does for a downloaded video, with the video 100 s long. */
    private Activity play(FileDownloadInfo video) throws Exception {
        Activity from = PageTestSupport.host();
        DownloadDecorator.trySee(from, video);
        Activity player = AppTestSupport.start(started(from, PalmPlayVideoPlayActivity.class));
        shadowOf(videoView(player)).setDuration(100000);
        return player;
    }

    /** The purchase prompt the player opened, if it opened one since last asked. */
    private static ShadowActivity.IntentForResult purchasePrompt(Activity player) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(player).getNextStartedActivityForResult()) != null) {
            if (PurchaseTipActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static VideoView videoView(Activity player) {
        return ((VideoPlayerView) player.findViewById(R.id.video_player_view)).getVideoView();
    }

    /** An unpaid video plays as a trial: at 30 % the purchase prompt opens, and declining it closes the player. */
    @Test
    public void unpaidVideoTrialStopsAtThirtyPercent() throws Exception {
        Activity player = play(downloaded("VIDEO", "v1", "Fast Lane", 5, null));
        videoView(player).seekTo(25000);
        AppTestSupport.runFor(1500);
        assertNull(purchasePrompt(player));

        videoView(player).seekTo(30000);
        AppTestSupport.runFor(1500);
        ShadowActivity.IntentForResult prompt = purchasePrompt(player);
        assertNotNull(prompt);
        assertEquals(5, prompt.intent.getIntExtra("key_coin", 0));
        assertEquals("v1", prompt.intent.getStringExtra("itemID"));

        shadowOf(player).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertTrue(player.isFinishing());
    }

    /** A video already paid for plays past 30 % with no prompt. */
    @Test
    public void paidVideoPlaysOnWithoutPrompt() throws Exception {
        ConsumptionRecordCache.getInstance().addConsumptionRecord("v4");
        Activity player = play(downloaded("VIDEO", "v4", "Night Shift", 5, null));
        videoView(player).seekTo(60000);
        AppTestSupport.runFor(1500);
        assertNull(purchasePrompt(player));
        assertFalse(player.isFinishing());
    }
}
