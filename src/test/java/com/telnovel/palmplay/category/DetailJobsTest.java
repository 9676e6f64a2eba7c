package com.telnovel.palmplay.category;

import android.Manifest;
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
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.PhoneDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static com.telnovel.palmplay.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PalmplayApplication.getPalmplayApplicationInstance().appInit();
        PhoneDeviceInfo.logout();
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

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Every text shown under a view (visible views only), in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** J19: the app detail page fills in the item, its newest comments and the recommended apps. */
    @Test
    public void appDetailShowsItemCommentsAndRecommendations() throws Exception {
        Activity detail = openAppDetail("Chat Now", "a4", "Home");
        assertTrue(runUntil(5000, () -> !server.received("/6.3/comment_list/").isEmpty()));
        AppTestSupport.runFor(500);

        assertEquals("a4", server.received("/6.4/detail/").get(0).get("itemID"));
        assertEquals("Chat Now", text(detail.getWindow().getDecorView(), R.id.tv_name));
        View firstCard = detail.findViewById(R.id.card_1);
        assertEquals(View.VISIBLE, firstCard.getVisibility());
        assertEquals("Needs a dark mode.", text(firstCard, R.id.content));
        assertEquals(View.GONE, detail.findViewById(R.id.card_3).getVisibility());
        assertTrue(((RecyclerView) detail.findViewById(R.id.recommend_recyle)).getAdapter().getItemCount() > 0);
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
        assertTrue(runUntil(5000, () -> !server.received("/user/6.3/issue_comment/").isEmpty()));
        AppTestSupport.runFor(300);

        assertEquals(1, server.received("/6.3/login/").size());
        Map<String, String> posted = server.received("/user/6.3/issue_comment/").get(0);
        assertEquals("Handy every day", posted.get("comment"));
        assertEquals(PhoneDeviceInfo.getSessionID(), posted.get("sessionID"));
        assertEquals(app.getString(R.string.comment_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(list).contains("Handy every day"));
    }
}
