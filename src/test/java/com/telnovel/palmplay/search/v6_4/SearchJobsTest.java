package com.telnovel.palmplay.search.v6_4;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class SearchJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openSearch(String key, boolean execute) throws Exception {
        Activity from = PageTestSupport.host();
        SearchActivity.switchToSearchActivity(from, "SOFT", key, execute, "", false, "", null);
        return AppTestSupport.start(started(from, SearchActivity_v6_4.class));
    }

    /** The older search screen's tag page shows the store's hot words for its own tab only. */
    @Test
    public void olderSearchScreenShowsItsOwnTabsTags() throws Exception {
        Intent intent = new Intent(PageTestSupport.host(), SearchActivity.class).putExtra("tabType", "MUSIC");
        View root = AppTestSupport.start(intent).getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "river")));
        assertFalse(listed(root, "chat"));
    }

    /** J42: a search handed over by another screen runs at once and lists the matching apps. */
    @Test
    public void searchFromAnotherScreenListsMatches() throws Exception {
        Activity search = openSearch("chat", true);
        View root = search.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Chat Now")));
        assertEquals("chat", server.received("/6.3/search/").get(0).get("term"));
        assertFalse(listed(root, "Pocket Calc"));
    }

    /** A key shorter than two letters is not searched; a key that finds nothing says so above the top apps. */
    @Test
    public void shortKeyIsRefusedAndNoMatchShowsTopApps() throws Exception {
        Activity search = openSearch("", false);
        View root = search.getWindow().getDecorView();
        EditText box = (EditText) search.findViewById(R.id.edit_search);

        box.setText("c");
        search.findViewById(R.id.iv_search).performClick();
        AppTestSupport.runFor(300);
        assertTrue(server.received("/6.3/search/").isEmpty());
        assertEquals(search.getString(R.string.tips_search_key_less_two_2), ShadowToast.getTextOfLatestToast());

        box.setText("zzzz");
        search.findViewById(R.id.iv_search).performClick();
        assertTrue(AppTestSupport.runUntil(3000, () -> !server.received("/6.3/search/").isEmpty()));
        assertEquals("zzzz", server.received("/6.3/search/").get(0).get("term"));
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, search.getString(R.string.no_related_resource))));
        assertTrue(listed(root, "Chat Now"));
    }

    /** A key that finds nothing while the top-apps list comes back empty (a store without apps): the list is taken without a crash and the no-result view shows. */
    @Test
    public void noMatchWithEmptyTopListShowsNoResult() throws Exception {
        JsonObject catalog = AppTestSupport.catalog();
        catalog.add("apps", new JsonArray());
        server.stop();
        server = AppTestSupport.startServer(catalog);

        Activity search = openSearch("zzzz", true);
        View root = search.getWindow().getDecorView();
        View noResult = search.findViewById(R.id.layout_empty_result);
        assertTrue(AppTestSupport.runUntil(3000, () -> noResult.isShown() && listed(root, search.getString(R.string.no_related_resource))));
        // the event bus (log tag "Event") logs what a handler throws
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Event")) {
            assertNull(item.msg, item.throwable);
        }
    }

    /** J42b: the older search screen searches the typed key and lists the matching apps. */
    @Test
    public void legacySearchScreenListsMatches() throws Exception {
        Intent intent = new Intent(PageTestSupport.host(), SearchActivity.class).putExtra("tabType", "SOFT");
        Activity search = AppTestSupport.start(intent);
        View root = search.getWindow().getDecorView();
        ((EditText) search.findViewById(R.id.edit_search)).setText("calc");
        search.findViewById(R.id.iv_search).performClick();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Pocket Calc")));
        assertEquals("calc", server.received("/6.3/search/").get(0).get("term"));
    }
}
