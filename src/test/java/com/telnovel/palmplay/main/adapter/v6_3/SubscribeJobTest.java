package com.telnovel.palmplay.main.adapter.v6_3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.main.MainActivity;
import com.telnovel.palmplay.main.dialog.SubscribeSuccessDialog;
import com.telnovel.palmplay.main.v6_3.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.main.v6_3.MainScreen.tab;
import static com.telnovel.palmplay.main.v6_3.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J18: subscribing to an upcoming app from its row in the home list.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeJobTest {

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

    /** The user subscribes; the server gets the app's id, the app remembers it and thanks the user. */
    @Test
    public void subscribeToUpcomingAppFromHome() throws Exception {
        MainActivity main = MainScreen.open();
        RecyclerView list = tab(main, R.string.text_bottom_home).findViewById(R.id.xrecyclerview);
        assertTrue(runUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 8));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(runUntil(2000, () -> row(list, "Star Farm") != null));

        TextView subscribe = row(list, "Star Farm").findViewById(R.id.btn_subscribe);
        assertEquals(main.getString(R.string.subscribe), subscribe.getText().toString());
        subscribe.performClick();
        assertTrue(runUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof SubscribeSuccessDialog));

        assertEquals("u1", server.received("/6.5/suscribe/").get(0).get("suscribeID"));
        String kept = main.getSharedPreferences("shared_preferences_subscribe", Context.MODE_PRIVATE).getString("app_subscribe", "");
        assertEquals("u1@341,", kept);
        assertTrue(runUntil(2000, () -> texts(row(list, "Star Farm")).contains(main.getString(R.string.subscribed))));
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
