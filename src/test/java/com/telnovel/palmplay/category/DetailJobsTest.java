package com.telnovel.palmplay.category;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.customview.VideoDetailPlayerView;
import com.telnovel.palmplay.main.v6_3.MainScreen;
import com.telnovel.util.PhoneDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.AppTestSupport.start;
import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.tap;
import static com.telnovel.palmplay.main.v6_3.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screens (J19-J24b) as the app opens them, fed by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = MainScreen.allowedPhone();
        // a fresh process: no one logged in, no detail kept in memory
        PhoneDeviceInfo.logout();
        DetailCache.resetInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openAppDetail(String name, String itemID, String fromPage) throws Exception {
        Intent intent = AppDetailActivity.getDetailIntent(app);
        AppDetailActivity.putAppDetailFragmentParam(intent, name, itemID, fromPage, "Home_Featured");
        return start(intent);
    }

    /** An activity of another screen, from which the app's switch methods start the detail pages. */
    private static Activity launcher() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** J19: the app detail page fills in the item, its newest comments and the recommended apps. */
    @Test
    public void appDetailShowsItemCommentsAndRecommendations() throws Exception {
        Activity detail = openAppDetail("Chat Now", "a4", "Home");
        View firstCard = detail.findViewById(R.id.card_1);
        assertTrue(runUntil(5000, () -> texts(firstCard).contains("Needs a dark mode.")));

        RecyclerView recommended = detail.findViewById(R.id.recommend_recyle);
        assertTrue(runUntil(5000, () -> recommended.getAdapter().getItemCount() > 0));

        assertEquals("a4", server.received("/6.4/detail/").get(0).get("itemID"));
        assertEquals("a4", server.received("/6.3/recommend/").get(0).get("itemID"));
        assertEquals("Chat Now", text(detail.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(View.GONE, detail.findViewById(R.id.card_3).getVisibility());
    }

    /** J20: the comment list shows the item's comments; a logged-out user's rating logs in first, then posts. */
    @Test
    public void commentListShowsCommentsAndPostsRatingAfterLogin() throws Exception {
        Intent intent = new Intent(app, CommentListActivity.class).putExtra("APP_ID", "a2");
        CommentListActivity comments = (CommentListActivity) start(intent);
        View list = comments.findViewById(R.id.comment_list);
        assertTrue(runUntil(5000, () -> texts(list).contains("Simple and fast.")));

        comments.findViewById(R.id.tv_i_want_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_dialog_edit)).setText("Handy every day");
        dialog.findViewById(R.id.popup_send).performClick();
        String waiting = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertEquals("[Comment, " + app.getString(R.string.sending_please_wait) + "]", waiting);
        assertTrue(runUntil(5000, () -> texts(list).contains("Handy every day")));

        assertEquals(1, server.received("/6.3/login/").size());
        Map<String, String> posted = server.received("/user/6.3/issue_comment/").get(0);
        assertEquals("Handy every day", posted.get("comment"));
        assertEquals(PhoneDeviceInfo.getSessionID(), posted.get("sessionID"));
        assertEquals(app.getString(R.string.comment_submitted), ShadowToast.getTextOfLatestToast());
    }

    /** J21: tapping a screenshot opens the viewer at that picture; a tap in the viewer closes it. */
    @Test
    public void screenshotOpensViewerAtTappedPicture() throws Exception {
        Activity detail = openAppDetail("Pocket Calc", "a2", "Home");
        RecyclerView shots = detail.findViewById(R.id.rv_screenshot);
        assertTrue(runUntil(5000, () -> shots.getChildCount() == 3 && !server.received("/6.3/recommend/").isEmpty()));
        shots.getChildAt(1).findViewById(R.id.iv_img).performClick();

        Intent viewerIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailScreenShotActivity.class.getName(), viewerIntent.getComponent().getClassName());
        Activity viewer = start(viewerIntent);
        ViewPager pager = viewer.findViewById(R.id.picture_pager);
        ViewGroup dots = viewer.findViewById(R.id.dot_layout);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isEnabled() && !dots.getChildAt(1).isEnabled());
        pager.performClick();
        assertTrue(viewer.isFinishing());
    }

    /** J22: a singer's page lists the singer's songs; tapping a song asks for its try-listen stream. */
    @Test
    public void singerPageListsSongsAndPreviewsOne() throws Exception {
        Activity from = launcher();
        AppDetailActivity.switchToMusicSongFragment(from, "Ben Rivers", "s2", "Home_Featured");
        Activity singer = start(shadowOf(from).getNextStartedActivity());
        RecyclerView songs = singer.findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(5000, () -> texts(songs).contains("Night Train")));

        assertEquals("s2", server.received("/6.3/fun/music/song/").get(0).get("singerID"));
        assertTrue(texts(songs).contains("River Song"));
        assertEquals("Ben Rivers", text(singer.getWindow().getDecorView(), R.id.layot_detail_title));
        assertTrue(text(singer.getWindow().getDecorView(), R.id.tv_songs_count).contains("2"));

        View riverSong = null;
        for (int i = 0; i < songs.getChildCount(); i++) {
            if (texts(songs.getChildAt(i)).contains("River Song")) {
                riverSong = songs.getChildAt(i);
            }
        }
        riverSong.findViewById(R.id.layout_item).performClick();
        assertTrue(runUntil(3000, () -> !server.received("/6.3/try_click/").isEmpty()));
        assertEquals("m3", server.received("/6.3/try_click/").get(0).get("itemID"));
    }

    /** J23: a tag's app list shows the apps carrying the tag under the tag's name. */
    @Test
    public void tagListShowsTheTagsApps() throws Exception {
        Intent intent = new Intent(app, TagAppListActivity.class).putExtra(TagAppListActivity.TAG_ID, "t_racing");
        Activity tag = start(intent);
        RecyclerView list = tag.findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(5000, () -> texts(list).contains("Road Racer")));

        assertTrue(texts(list).contains("Kart Rush"));
        assertFalse(texts(list).contains("Block Drop"));
        assertEquals("Racing", text(tag.getWindow().getDecorView(), R.id.describe_title));
    }

    /** J24: the video page shows the video; play on a paid video not bought streams only its preview. */
    @Test
    public void videoDetailShowsVideoAndPlaysOnlyThePreview() throws Exception {
        Activity from = launcher();
        VideoDetailActivity.switcToVideoDetailFragment(from, "v1", "Home", "Home_Featured");
        Activity video = start(shadowOf(from).getNextStartedActivity());
        assertTrue(runUntil(5000, () -> "Fast Lane".equals(text(video.getWindow().getDecorView(), R.id.video_detail_name))));
        assertEquals("v1", server.received("/6.3/detail/").get(0).get("itemID"));
        assertEquals("5 coins", text(video.getWindow().getDecorView(), R.id.tv_cost));
        assertTrue("the detail's recommendations are listed", listed(video.findViewById(R.id.video_detail_recommend_recyle), "Laugh Out"));

        video.findViewById(R.id.btn_play_pause).performClick();
        VideoDetailPlayerView player = video.findViewById(R.id.surface_view);
        assertTrue(runUntil(5000, () -> shadowOf(player.getVideoView()).getVideoPath() != null));
        assertEquals("v1", server.received("/6.3/try_click/").get(0).get("itemID"));
        String playing = shadowOf(player.getVideoView()).getVideoPath();
        assertTrue(playing, playing.endsWith("/file/try_v1.mp4"));
    }

    /** J24c: a tap on a video the video page recommends (its picture and name) opens that video's page. */
    @Test
    public void videoDetailRecommendationOpensThatVideo() throws Exception {
        Activity from = launcher();
        VideoDetailActivity.switcToVideoDetailFragment(from, "v1", "Home", "Home_Featured");
        Activity video = start(shadowOf(from).getNextStartedActivity());
        RecyclerView recommended = video.findViewById(R.id.video_detail_recommend_recyle);
        assertTrue(runUntil(5000, () -> PageTestSupport.shows(recommended, "Laugh Out")));
        tap(recommended.getChildAt(0).findViewById(R.id.layout_item_01), "Laugh Out");

        Activity next = start(PageTestSupport.started(video, VideoDetailActivity.class));
        assertTrue(runUntil(5000, () -> "Laugh Out".equals(text(next.getWindow().getDecorView(), R.id.video_detail_name))));
    }

    /** J24b: the book page shows the book's title and author. */
    @Test
    public void bookDetailShowsBook() throws Exception {
        Activity from = launcher();
        BookDetailActivity.switcToBookDetailFragment(from, "The Long Walk", "b1", "Home", "Home_Featured");
        Activity book = start(shadowOf(from).getNextStartedActivity());
        View root = book.getWindow().getDecorView();
        assertTrue(runUntil(5000, () -> "The Long Walk".equals(text(root, R.id.tv_name))));
        assertTrue(text(root, R.id.tv_author).endsWith("M. Ade"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.main_layout).getVisibility());
        assertTrue("the detail's recommendations are listed", listed(root.findViewById(R.id.recommend_recyle), "River Tales"));
    }

    /** J19b: the app detail's feedback link opens the item's feedback page in the app's browser. */
    @Test
    public void appDetailFeedbackOpensTheFeedbackPage() throws Exception {
        Activity detail = openAppDetail("Chat Now", "a4", "Home");
        assertTrue(runUntil(5000, () -> "Chat Now".equals(text(detail.getWindow().getDecorView(), R.id.tv_name))));
        tap(detail.getWindow().getDecorView(), app.getString(R.string.text_feedback));

        Intent page = PageTestSupport.started(detail, WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "/feedback/a4", page.getStringExtra(WebViewActivity.KEY_WEB_SITE));
    }

    /** Content gone from the server: detail pages opened from a message show "content expired", whose button closes them. */
    @Test
    public void expiredContentFromMessageShowsExpiredDialogAndCloses() throws Exception {
        Activity appDetail = openAppDetail("Old App", "gone1", "Message");
        assertTrue(runUntil(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.content_expired), text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(appDetail.isFinishing());

        ShadowDialog.reset();
        Activity from = launcher();
        BookDetailActivity.switcToBookDetailFragment(from, "Old Book", "gone2", "Message", "Msg");
        Activity book = start(shadowOf(from).getNextStartedActivity());
        assertTrue(runUntil(5000, () -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(book.isFinishing());
    }

    /** A rating needs a login: when the login fails nothing is posted and the user is told. */
    @Test
    public void ratingIsNotPostedWhenLoginFails() throws Exception {
        Activity detail = openAppDetail("Block Drop", "g1", "Home");
        assertTrue(runUntil(5000, () -> !server.received("/6.3/comment_list/").isEmpty()));
        server.stop();

        detail.findViewById(R.id.ib_detail_rate_it).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_send).performClick();
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Popup"));
        assertTrue(runUntil(5000, () -> app.getString(R.string.tips_network_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(PhoneDeviceInfo.isLogin());
        assertTrue(server.received("/user/6.3/issue_comment/").isEmpty());
    }

    /** Paging end: once the last comment page arrived, asking for more sends no request. */
    @Test
    public void commentListStopsAtLastPage() throws Exception {
        CommentListActivity comments = (CommentListActivity) start(new Intent(app, CommentListActivity.class).putExtra("APP_ID", "a4"));
        assertTrue(runUntil(5000, () -> texts(comments.findViewById(R.id.comment_list)).contains("Works well on my phone.")));
        comments.startLoadData();
        AppTestSupport.runFor(500);
        assertEquals(1, server.received("/6.3/comment_list/").size());
    }
}
