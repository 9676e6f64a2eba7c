package com.telnovel.palmplay.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.category.v6_1.MusicSingerSearchActivity;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.FunTabItem;
import com.telnovel.pinnedheaderlistview.MusicSingerSlideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.show;
import static com.telnovel.palmplay.PageTestSupport.shows;
import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.tapIn;
import static com.telnovel.palmplay.PageTestSupport.texts;
import static com.telnovel.palmplay.PageTestSupport.tap;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages of the Fun/Video tabs: music (J49), video (J50), ebook (J52) and H5 (J53). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class FunPagesJobsTest {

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

    /** A page as FunTabPageAdapter makes it for a tab of the given type. */
    private static <F extends BaseHomeFragment> F page(F fragment, String tabType, String url) {
        Bundle args = new Bundle();
        args.putParcelable(BaseHomeFragment.class.getSimpleName(), new FunTabItem(tabType, tabType, null, url));
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /** J49: the music page lists the songs; tapping one (its name) plays its preview from the server's short file. */
    @Test
    public void musicPageListsSongsAndPlaysAPreview() throws Exception {
        List<DataSource> played = PageTestSupport.played();
        FragmentActivity host = show(page(new MusicTypeFragment(), "MUSIC", null));
        View root = host.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "River Song")));

        tap(root, "River Song");
        assertTrue(AppTestSupport.runUntil(3000, () -> !played.isEmpty()));
        assertEquals("m3", server.received("/6.3/try_click/").get(0).get("itemID"));
        assertEquals(DataSource.toDataSource(host, Uri.parse(server.getBaseUrl() + "/file/try_m3.mp3")), played.get(0));

        // the play controller answers a song with no preview address with the retry toast
        new MusicTypeFragmentPlayController().onResponse("none");
        assertEquals(host.getString(R.string.network_error_and_retry), ShadowToast.getTextOfLatestToast());
    }

    /** J44/J45: "More" beside the music page's artists opens the singer list, whose search icon opens the singer search. */
    @Test
    public void artistsMoreOpensSingerListAndItsSearch() throws Exception {
        FragmentActivity host = show(page(new MusicTypeFragment(), "MUSIC", null));
        View root = host.getWindow().getDecorView();
        String artistsTitle = host.getString(R.string.artists);
        assertTrue(AppTestSupport.runUntil(3000, () -> shows(root, artistsTitle)));
        View artists = texts(root, artistsTitle).get(0);
        while (artists.findViewById(R.id.tv_more) == null) {
            artists = (View) artists.getParent();
        }
        artists.findViewById(R.id.tv_more).performClick();

        FragmentActivity singers = (FragmentActivity) AppTestSupport.start(started(host, CategoryListActivity.class));
        View list = singers.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(list, "Ada Lane")));
        assertTrue(listed(list, "Bea Stone"));
        assertTrue(listed(list, singers.getString(R.string.artists)));
        // the letter bar squeezed below its padding still draws: its text stops shrinking
        MusicSingerSlideView letters = (MusicSingerSlideView) singers.findViewById(R.id.letter_list_view);
        letters.setKeys(new String[]{"Hot", "A", "B"});
        letters.layout(0, 0, 40, 4);
        Thread draw = new Thread(() -> letters.draw(new Canvas(Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888))));
        draw.setDaemon(true);
        draw.start();
        draw.join(5000);
        assertFalse(draw.isAlive());
        singers.findViewById(R.id.layout_title_right_search).performClick();
        assertNotNull(started(singers, MusicSingerSearchActivity.class));
    }

    /** J50: the video page lists the videos by category; tapping one (its name) opens its detail. */
    @Test
    public void videoPageListsVideosAndOpensOne() throws Exception {
        FragmentActivity host = show(page(new VideoTypeFragment(), "VIDEO", null));
        View root = host.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Fast Lane")));
        assertTrue(listed(root, "Series"));

        tap(root, "Fast Lane");
        Intent detail = started(host, VideoDetailActivity.class);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** J52: the ebook page lists the books, 36 to a page. */
    @Test
    public void ebookPageListsBooks() throws Exception {
        FragmentActivity host = show(page(new BookTypeFragment(), "EBOOK", null));
        View root = host.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "The Long Walk")));
        assertEquals("36", server.received("/6.3/fun/ebook/").get(0).get("pageSize"));
        assertTrue(listed(root, "Stars Above"));
    }

    /** J52: with more books than one page holds, reaching the end of the ebook page asks for page 1 and lists its books. */
    @Test
    public void ebookPageLoadsTheNextPageAtTheEnd() throws Exception {
        JsonObject catalog = AppTestSupport.catalog();
        for (int i = 1; i <= 36; i++) {
            catalog.getAsJsonArray("books").add(JsonParser.parseString("{itemID:'x" + i + "',name:'Shelf Book " + i
                    + "',author:'Shelf Press',format:'TXT',size:1024,downloadCount:'" + i + "',price:0}"));
        }
        server.stop();
        server = AppTestSupport.startServer(catalog);

        FragmentActivity host = show(page(new BookTypeFragment(), "EBOOK", null));
        View root = host.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "The Long Walk")));
        assertFalse(listed(root, "Shelf Book 1"));
        XRecyclerView list = (XRecyclerView) host.findViewById(R.id.xrecyclerview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.runFor(300);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(AppTestSupport.runUntil(3000, () -> server.received("/6.3/fun/ebook/").size() == 2));
        assertEquals("1", server.received("/6.3/fun/ebook/").get(1).get("pageIndex"));
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Shelf Book 1")));
    }

    /** J53: the H5 page opens the tab's address with the device's parameters; the page's download call queues the app. */
    @Test
    public void webPageLoadsTabAddressAndDownloadsForThePage() throws Exception {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        String url = server.getBaseUrl() + "/h5/fun.html";
        FragmentActivity host = show(page(new WebTypeFragment(), "URL", url));
        WebView web = (WebView) host.findViewById(R.id.webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "?"));
        assertTrue(loaded, Uri.parse(loaded).getQueryParameter("curPage") != null);

        WebTypeFragment fragment = (WebTypeFragment) host.getSupportFragmentManager().getFragments().get(0);
        fragment.startDownloading("a1", "Notes Pad", "org.standin.notes", "12", "SOFT", 0);
        assertTrue(AppTestSupport.runUntil(3000, () -> DownloadManager.getInstance().getDownloadingInfo("a1") != null));
        FileDownloadInfo queued = DownloadManager.getInstance().getDownloadingInfo("a1");
        assertEquals("org.standin.notes", queued.packageName);
        assertEquals(12, queued.version);
    }

    /** J53: a page that fails to load shows Retry over it; Retry loads it again and a good load hides Retry. */
    @Test
    public void webPageShowsRetryOnFailureAndHidesItAfterAGoodLoad() throws Exception {
        FragmentActivity host = show(page(new WebTypeFragment(), "URL", server.getBaseUrl() + "/h5/fun.html"));
        View root = host.getWindow().getDecorView();
        WebView web = (WebView) host.findViewById(R.id.webview);
        String retry = host.getString(R.string.text_retry);
        assertFalse(shows(root, retry));
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        AppTestSupport.runFor(100);
        Rect page = new Rect(), shown = new Rect();
        host.findViewById(R.id.custom_view).getGlobalVisibleRect(page);
        texts(root, retry).get(0).getGlobalVisibleRect(shown);
        assertTrue("Retry lies over the page", page.contains(shown));

        tap(root, retry);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(shows(root, retry));
    }
}
