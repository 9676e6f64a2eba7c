package com.telnovel.palmplay.main.fragment.v6_3;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.category.v6_0.CategoryListActivity;
import com.telnovel.palmplay.configs.SoftSubType;
import com.telnovel.palmplay.configs.SoftType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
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

    /** Shows a tab page the way the tab's pager does: added to its host, then made the visible page. */
    static FragmentActivity show(Fragment page) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        return host;
    }

    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** J43: the App category page shows the app categories from the server; a tap opens that category's list. */
    @Test
    public void categoryGridListsCategoriesAndOpensOne() throws Exception {
        FragmentActivity host = show(SoftCategoryFragment.newInstance(SoftType.getTypeApp(), SoftSubType.getCategory()));
        View root = host.getWindow().getDecorView();
        AppTestSupport.runUntil(3000, () -> !texts(root, "Tools").isEmpty());
        assertEquals("APP", server.received("/6.3/category/").get(0).get("category"));
        assertEquals(1, texts(root, "Social").size());
        assertTrue(texts(root, "Racing").isEmpty());

        texts(root, "Tools").get(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
    }
}
