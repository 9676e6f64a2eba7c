package com.telnovel.palmplay.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.PalmPlayVideoPlayActivity;
import com.telnovel.palmplay.alonefuction.BookReaderDownloadActivity;
import com.telnovel.palmplay.alonefuction.PayToActivateActivity;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.downloaded;
import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.tap;
import static com.telnovel.palmplay.PageTestSupport.tapRow;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music (J39), video (J40) and ebook (J41) managers over what lies downloaded on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class MediaManagerJobsTest {

    private StoreServer server;
    /** What the players were asked to play, in order. */
    private List<DataSource> played;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        PageTestSupport.freshStorage();
        played = PageTestSupport.played();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        return AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** J39: a downloaded song is listed in the local tab; tapping it plays it in the player bar. */
    @Test
    public void localSongPlaysInThePlayerBar() throws Exception {
        FileDownloadInfo song = downloaded("MUSIC", "m1", "Morning Road", 0, null);
        Activity music = open(ManageMusicActivity.class);
        Intent service = shadowOf(music).getNextStartedService();
        assertEquals(MusicPlayerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MusicPlayerService.class, service).create().startCommand(0, 1);
        View root = music.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Morning Road")));

        tap(root, "Morning Road");
        assertTrue(AppTestSupport.runUntil(3000, () -> MusicPlayerService.isPlaying));
        assertEquals(DataSource.toDataSource(FilePathManager.getDownloadedFilePath(song)), played.get(played.size() - 1));
        assertEquals("Morning Road", ((TextView) music.findViewById(R.id.music_song_name)).getText().toString());
        assertEquals(View.VISIBLE, music.findViewById(R.id.music_pause_buttom).getVisibility());
        assertEquals(MusicManage.PLAYING, MusicManage.getMediaManage(music).getPlayStatus());
    }

    /** A song not yet paid for plays only its first half; then the user is offered the purchase, which opens activation. */
    @Test
    public void unpaidSongPreviewStopsHalfWayAndOffersPurchase() throws Exception {
        downloaded("MUSIC", "m3", "River Song", 2, null);
        Activity music = open(ManageMusicActivity.class);
        View root = music.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "River Song")));

        tap(root, "River Song");
        AppTestSupport.runFor(3000);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.runFor(3000);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertTrue(PageTestSupport.shows(offer.getWindow().getDecorView(), music.getString(R.string.text_purchase_tip)));
        assertFalse(MusicPlayerService.isPlaying);

        tap(offer.getWindow().getDecorView(), music.getString(R.string.text_ok));
        Intent activate = started(music, PayToActivateActivity.class);
        assertEquals(PayToActivateActivity.class.getName(), activate.getComponent().getClassName());
        assertEquals("m3", activate.getStringExtra("itemID"));
        assertTrue(DownloadManager.getInstance().getDownloadedInfo("m3").isNeedActive());
    }

    /** J40: a downloaded video is listed; tapping it opens the full-screen player on its file. */
    @Test
    public void downloadedVideoOpensInThePlayer() throws Exception {
        FileDownloadInfo video = downloaded("VIDEO", "v2", "Laugh Out", 0, null);
        Activity videos = open(ManageVideoActivity.class);
        View root = videos.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Laugh Out.mp4")));

        tapRow(root, "Laugh Out.mp4");
        Intent player = started(videos, PalmPlayVideoPlayActivity.class);
        assertEquals(PalmPlayVideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(FilePathManager.getDownloadedFilePath(video), player.getStringExtra("VideoUrl"));
        assertEquals(0, player.getIntExtra("video.try.see.type.key", 0));
    }

    /** J41: a downloaded book is listed; with no reader for its format on the phone, tapping it offers a reader. */
    @Test
    public void downloadedBookWithoutReaderOffersOne() throws Exception {
        downloaded("EBOOK", "b2", "Cooking at Home", 0, "EPUB");
        Activity books = open(ManageEBookActivity.class);
        View root = books.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Cooking at Home")));

        tapRow(root, "Cooking at Home");
        Intent next = started(books, BookReaderDownloadActivity.class);
        assertEquals(BookReaderDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EPUB", next.getStringExtra("ReaderFormat"));
    }

    /** A book not yet paid for does not open: tapping it goes to activation. */
    @Test
    public void unpaidBookGoesToActivation() throws Exception {
        downloaded("EBOOK", "b3", "Stars Above", 3, "PDF");
        Activity books = open(ManageEBookActivity.class);
        View root = books.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Stars Above")));

        tapRow(root, "Stars Above");
        Intent next = started(books, PayToActivateActivity.class);
        assertEquals(PayToActivateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b3", next.getStringExtra("itemID"));
    }
}
