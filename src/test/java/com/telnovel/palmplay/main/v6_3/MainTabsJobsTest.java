package com.telnovel.palmplay.main.v6_3;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.search.v6_4.SearchActivity_v6_4;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.main.v6_3.MainScreen.scrolledTexts;
import static com.telnovel.palmplay.main.v6_3.MainScreen.tab;
import static com.telnovel.palmplay.main.v6_3.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bottom tabs of the main screen (J12-J15) and the market-event banner over them (J17), fed by
 * the server stand-in; the home tab's song cards (preview, download).
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        MainScreen.closeAll();
        server.stop();
    }

    /** J12: the home tab shows the featured ranks the server sends for HOME. */
    @Test
    public void homeTabShowsFeaturedRanks() throws Exception {
        MainActivity main = MainScreen.open();
        RecyclerView list = tab(main, R.string.text_bottom_home).findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(5000, () -> !server.received("/6.3/featured/").isEmpty() && scrolledTexts(list).contains("Top Apps")));

        assertEquals("HOME", server.received("/6.3/featured/").get(0).get("category"));
        assertEquals("0", server.received("/6.3/featured/").get(0).get("pageIndex"));
        List<String> shown = scrolledTexts(list);
        assertTrue(shown.contains("Top Games") && shown.contains("Block Drop") && shown.contains("Good Reads"));
    }

    /** J12: a tap on the search box's words at the top of the home tab opens the search. */
    @Test
    public void homeSearchBoxOpensSearch() throws Exception {
        MainActivity main = MainScreen.open();
        View home = tab(main, R.string.text_bottom_home);
        String hint = ((android.widget.TextView) home.findViewById(R.id.tv_search)).getText().toString();

        PageTestSupport.tap(home, hint);
        assertNotNull(PageTestSupport.started(main, SearchActivity_v6_4.class));
    }

    /** J13: the app and game tabs each show their own featured ranks. */
    @Test
    public void appAndGameTabsShowTheirFeatured() throws Exception {
        MainActivity main = MainScreen.open();
        main.findViewById(R.id.main_tab_app).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(main, R.string.text_bottom_app)).contains("Clip Player")));
        assertTrue(scrolledTexts(tab(main, R.string.text_bottom_app).findViewById(R.id.xrecyclerview)).contains("New Apps"));
        main.findViewById(R.id.main_tab_game).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(main, R.string.text_bottom_game)).contains("Top Games")));

        assertFalse(texts(tab(main, R.string.text_bottom_game)).contains("Clip Player"));
        assertFalse(tab(main, R.string.text_bottom_app).isShown());
        assertTrue(categories("/6.3/featured/").contains("APP") && categories("/6.3/featured/").contains("GAME"));
    }

    /** J14: the video tab pages the tabs the server lists, the first page showing the video categories. */
    @Test
    public void videoTabShowsServerTabs() throws Exception {
        MainActivity main = MainScreen.open();
        main.findViewById(R.id.main_tab_video).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(main, R.string.text_bottom_video)).contains("Harbour Days")));

        assertEquals(1, server.received("/6.7/video/tab/").size());
        assertTrue(texts(tab(main, R.string.text_bottom_video)).contains(main.getString(R.string.ebook)));
    }

    /** J15: the fun tab pages the tabs the server lists, the first page showing the music. */
    @Test
    public void funTabShowsServerTabs() throws Exception {
        MainActivity main = MainScreen.open();
        main.findViewById(R.id.main_tab_fun).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(main, R.string.text_bottom_fun)).contains("River Song")));

        assertEquals(1, server.received("/6.4/fun/tab/").size());
        assertTrue(texts(tab(main, R.string.text_bottom_fun)).contains(main.getString(R.string.ebook)));
    }

    /** J17: a market event for the home tab shows as a banner there; tapping it opens the event's target. */
    @Test
    public void marketEventBannerOpensItsTarget() throws Exception {
        MainActivity main = MainScreen.open();
        main.findViewById(R.id.main_tab_game).performClick();
        main.findViewById(R.id.main_tab_home).performClick();
        assertTrue(runUntil(5000, () -> main.findViewById(R.id.bg_ad).getVisibility() == View.VISIBLE));

        main.findViewById(R.id.iv_ad).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.bg_ad).getVisibility());
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("g1", target.getStringExtra("ItemID"));
    }

    /** Paging end: once the server's last featured page is shown, reaching the end of the list asks for no more. */
    @Test
    public void homeListStopsAtLastPage() throws Exception {
        MainActivity main = MainScreen.open();
        XRecyclerView list = tab(main, R.string.text_bottom_home).findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(5000, () -> scrolledTexts(list).contains("Top Apps")));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.runFor(300);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppTestSupport.runFor(500);
        assertEquals(1, server.received("/6.3/featured/").size());
    }

    /** Server error: the video and fun tabs fall back to the tabs kept from the last answer. */
    @Test
    public void videoAndFunTabsKeepSavedTabsWhenServerFails() throws Exception {
        MainActivity first = MainScreen.open();
        String books = first.getString(R.string.ebook);
        first.findViewById(R.id.main_tab_video).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(first, R.string.text_bottom_video)).contains(books)));
        first.findViewById(R.id.main_tab_fun).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(first, R.string.text_bottom_fun)).contains(books)));
        server.stop();

        MainActivity main = MainScreen.open();
        main.findViewById(R.id.main_tab_video).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(main, R.string.text_bottom_video)).contains(books)));
        main.findViewById(R.id.main_tab_fun).performClick();
        assertTrue(runUntil(5000, () -> texts(tab(main, R.string.text_bottom_fun)).contains(books)));
    }

    /** Home's "Hit Songs": a tap on a song's cover and name plays the song's preview. */
    @Test
    public void homeSongCardPlaysPreview() throws Exception {
        List<DataSource> played = PageTestSupport.played();
        View card = homeSongCard(MainScreen.open(), "River Song");
        PageTestSupport.tap(card.findViewById(R.id.layout_item), "River Song");
        assertTrue(runUntil(3000, () -> !played.isEmpty()));
        assertEquals("m3", server.received("/6.3/try_click/").get(0).get("itemID"));
    }

    /** Home's "Hit Songs": a tap on Download under a song starts its download. */
    @Test
    public void homeSongCardDownloads() throws Exception {
        PageTestSupport.freshStorage();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        MainActivity main = MainScreen.open();
        View card = homeSongCard(main, "Morning Road");
        PageTestSupport.tap(card.findViewById(R.id.layout_download), main.getString(R.string.text_download));
        assertTrue(runUntil(3000, () -> DownloadManager.getInstance().getDownloadingInfo("m1") != null));
    }

    /** The home tab scrolled to its end, then down from the top a row at a time until the song's card shows; that card. */
    private static View homeSongCard(MainActivity main, String song) throws Exception {
        RecyclerView list = tab(main, R.string.text_bottom_home).findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3));
        MainScreen.scrolledTexts(list); // scrolled past first: the row is recycled and bound again
        for (int i = 0; i < list.getAdapter().getItemCount() && !PageTestSupport.shows(list, song); i++) {
            list.scrollToPosition(i);
            AppTestSupport.runFor(100);
        }
        View card = PageTestSupport.texts(list, song).get(0);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        return card;
    }

    private List<String> categories(String path) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> p : server.received(path)) {
            out.add(p.get("category"));
        }
        return out;
    }
}
