package com.telnovel.palmplay.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.network.util.RequestParams;
import com.telnovel.palmplay.network.v6_5.SubscribeAppRespHandler;
import com.telnovel.util.eventbus.EventMainThreadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StoreServer;

/**
 * Requests through the app's own answer handlers: the answer is parsed, handled and posted on
 * EventBus under the request's tag, with isSuccess telling a failed request from a good one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncHttpRequestUtilsTest {

    private StoreServer server;
    private final List<EventMainThreadEntity> events = new ArrayList<EventMainThreadEntity>();

    public void onEventMainThread(EventMainThreadEntity entity) {
        events.add(entity);
    }

    @Before
    public void setUp() throws Exception {
        server = new StoreServer(0);
        server.start();
        System.setProperty("palmplay.server", server.getBaseUrl());
        UrlConfig.setWebServiceType(UrlConfig.WebServiceType.RELEASE);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private EventMainThreadEntity awaitEvent(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.get(count - 1);
    }

    @Test
    public void answersReachTheHandlerAndArePostedUnderTheTag() throws Exception {
        RequestParams params = new RequestParams();
        params.put("suscribeID", "g4");
        params.put("lastPage", "Home & Away");
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SUBSCRIBE_APP, params,
                new SubscribeAppRespHandler("subscribe", 3, "g4", "Home"));
        EventMainThreadEntity first = awaitEvent(1);
        assertEquals("subscribe", first.getAction());
        assertTrue(first.isSuccess);
        assertEquals("0", first.getString("code"));
        assertEquals(3, first.getInt("position", -1));
        assertEquals("Home & Away", server.received(UrlConfig.SUBSCRIBE_APP).get(0).get("lastPage"));

        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + UrlConfig.SUBSCRIBE_APP, params,
                new SubscribeAppRespHandler("subscribe", 3, "g4", "Home"));
        assertEquals("1", awaitEvent(2).getString("code"));

        RequestParams feedback = new RequestParams();
        feedback.put("content", "Downloads stop at 99%");
        feedback.put("contactType", "mail");
        AsyncHttpRequestUtils.postBody(UrlConfig.BASE_URL + UrlConfig.FEEDBACK, feedback,
                new CommonCommitRespHandler("feedback"), null);
        EventMainThreadEntity sent = awaitEvent(3);
        assertTrue(sent.isSuccess);
        assertEquals(0, sent.getInt("code", -1));
        assertEquals("Downloads stop at 99%", server.received(UrlConfig.FEEDBACK).get(0).get("content"));
    }

    @Test
    public void aFailedRequestIsPostedAsAFailure() throws Exception {
        RequestParams params = new RequestParams();
        params.put("itemID", "a4");
        AsyncHttpRequestUtils.get(UrlConfig.BASE_URL + "/6.3/no_such_endpoint/", params,
                new CommentListRespHandler("comments", "a4"));
        EventMainThreadEntity failed = awaitEvent(1);
        assertEquals("comments", failed.getAction());
        assertFalse(failed.isSuccess);
        assertEquals("", failed.getString("desc"));
        assertEquals("a4", failed.getString("itemID"));
    }
}
