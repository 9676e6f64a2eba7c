package com.telnovel.palmplay.category.v6_1;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class SingerSearchJobsTest {

    private StoreServer server;
    private Activity search;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        Activity from = PageTestSupport.host();
        MusicSingerSearchActivity.switcToMusicSingerSearchFragment(from, "MUSIC", "singer", null);
        search = AppTestSupport.start(started(from, MusicSingerSearchActivity.class));
        root = search.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J45: typing a singer's name asks the server and lists the singers found. */
    @Test
    public void typedNameListsTheSingersFound() throws Exception {
        ((EditText) search.findViewById(R.id.edit_search)).setText("Ada");
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Ada Lane")));
        assertEquals("Ada", server.received("/6.3/fun/music/singer/").get(0).get("term"));
        assertFalse(listed(root, "Ben Rivers"));
    }

    /** An empty name (only spaces) is not searched: the user is asked for a name. */
    @Test
    public void blankNameIsNotSearched() throws Exception {
        ((EditText) search.findViewById(R.id.edit_search)).setText("   ");
        search.findViewById(R.id.iv_search).performClick();
        AppTestSupport.runFor(300);
        assertTrue(server.received("/6.3/fun/music/singer/").isEmpty());
        assertEquals(search.getString(R.string.input_the_name_of_a_singer), ShadowToast.getTextOfLatestToast());
    }
}
