package com.telnovel.palmplay.category.v6_0;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_0.TagItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.listed;
import static com.telnovel.palmplay.PageTestSupport.tap;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class CategoryListJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J44: a category's list shows its apps; picking one of its tags shows only the apps with that tag. */
    @Test
    public void categoryListShowsItsAppsAndFiltersByTag() throws Exception {
        AppSubCategoryInfo tools = new AppSubCategoryInfo();
        tools.categoryID = "c_tools";
        tools.name = "Tools";
        TagItem office = new TagItem();
        office.tagID = "t_office";
        office.name = "Office";
        tools.tagList.add(office);
        FragmentActivity from = PageTestSupport.host();
        CategoryListActivity.switcToCategoryListFragment(from, SoftType.getTypeApp(), SoftSubType.getCategory(), tools, "App_Category");
        Activity list = AppTestSupport.start(started(from, CategoryListActivity.class));
        View root = list.getWindow().getDecorView();

        assertTrue(AppTestSupport.runUntil(3000, () -> listed(root, "Torch Light")));
        assertTrue(listed(root, "Notes Pad"));
        assertFalse(listed(root, "Chat Now"));
        assertEquals("c_tools", server.received("/6.3/category/list/").get(0).get("categoryID"));

        tap(root, "Office");
        assertTrue(AppTestSupport.runUntil(3000, () -> !listed(root, "Torch Light")));
        List<Map<String, String>> requests = server.received("/6.3/category/list/");
        assertEquals("t_office", requests.get(requests.size() - 1).get("tagID"));
        assertTrue(listed(root, "Pocket Calc"));
    }

    /** A list screen opened without a category to show closes at once. */
    @Test
    public void listWithoutCategoryCloses() throws Exception {
        Intent intent = new Intent(PageTestSupport.host(), CategoryListActivity.class);
        Activity list = AppTestSupport.start(intent);
        assertTrue(list.isFinishing());
        assertTrue(server.received("/6.3/category/list/").isEmpty());
    }
}
