package com.telnovel.palmplay.main.fragment.v6_3;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.category.SoftNewMoreActivity;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.show;
import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.tap;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The App/Game tab pages: category grid (J43), hot list (J47), new apps (J48). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class SoftListJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J43: the App category page shows the app categories from the server; a tap opens that category's list. */
    @Test
    public void categoryGridListsCategoriesAndOpensOne() throws Exception {
        FragmentActivity host = show(SoftCategoryFragment.newInstance(SoftType.getTypeApp(), SoftSubType.getCategory()));
        View root = host.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Tools")));
        assertEquals("APP", server.received("/6.3/category/").get(0).get("category"));
        assertTrue(listed(root, "Social"));
        assertFalse(listed(root, "Racing"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_pager).getVisibility()); // the category banner

        tap(root, "Tools");
        Intent next = started(host, CategoryListActivity.class);
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J47: the Game hot page lists the games, most downloaded first; at the end of the last page no further page is asked for. */
    @Test
    public void hotListShowsGamesAndStopsAtTheLastPage() throws Exception {
        FragmentActivity host = show(SoftHotNewFragment.newInstance(SoftType.getTypeGame(), SoftSubType.getHot()));
        View root = host.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Block Drop")));
        assertEquals("GAME", server.received("/6.3/hot/").get(0).get("category"));
        assertTrue(listed(root, "Road Racer"));
        assertFalse(listed(root, "Chat Now"));

        RecyclerView list = (RecyclerView) root.findViewById(R.id.xrecyclerview);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppTestSupport.runFor(500);
        assertEquals(1, server.received("/6.3/hot/").size());
    }

    /** J48: the App new page groups the newest apps; "more" of a group opens its full list, which the server fills by sort. */
    @Test
    public void newAppsGroupsOpenTheirFullList() throws Exception {
        FragmentActivity host = show(SoftNewFragment.newInstance(SoftType.getTypeApp(), SoftSubType.getNew()));
        View root = host.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Chat Now")));
        assertTrue(listed(root, "Torch Light"));

        root.findViewById(R.id.tv_see_more).performClick();
        Intent more = started(host, SoftNewMoreActivity.class);
        assertEquals(SoftNewMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("3DAY", more.getStringExtra("sortType"));

        FragmentActivity list = (FragmentActivity) AppTestSupport.start(more);
        View listRoot = list.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> listed(listRoot, "Notes Pad")));
        assertEquals("3DAY", server.received("/6.3/new/").get(0).get("sortType"));
        assertFalse(listed(listRoot, "Torch Light"));
    }
}
