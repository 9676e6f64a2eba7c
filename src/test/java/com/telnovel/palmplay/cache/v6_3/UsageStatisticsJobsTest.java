package com.telnovel.palmplay.cache.v6_3;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StoreServer;

import static com.telnovel.palmplay.AppTestSupport.runFor;
import static com.telnovel.palmplay.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J95: the pages the user visits are recorded, kept on disk, and uploaded once enough have gathered. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsJobsTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // a new process: the records are read again from this run's files
        Field instance = ClientOperationStatisticCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String saved() throws Exception {
        File file = app.getFileStreamPath("ClientOperationRecord.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void twoHundredRecordedPagesAreUploadedAndThenDropped() throws Exception {
        for (int i = 0; i < 200; i++) {
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(new PageParamInfo("Home", "Detail_a" + i));
        }
        assertTrue(runUntil(3000, () -> !server.received("/6.3/upload_client_record/").isEmpty()));

        JsonArray sent = JsonParser.parseString(server.received("/6.3/upload_client_record/").get(0).get("data")).getAsJsonArray();
        assertEquals(200, sent.size());
        JsonObject last = sent.get(199).getAsJsonObject();
        assertEquals("View", last.get("type").getAsString());
        assertEquals("Detail_a199", last.getAsJsonObject("args").get("args2").getAsString());
        assertTrue(runUntil(2000, () -> {
            try {
                return saved().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void repeatedVisitsShareOneCountedRecordAndAFailedUploadKeepsThemWithoutRetryingAtOnce() throws Exception {
        ClientOperationStatisticCache cache = ClientOperationStatisticCache.getInstance();
        cache.putOneOperationRecordNode(new PageParamInfo("Home", "Detail_a1"));
        cache.putOneOperationRecordNode(new PageParamInfo("Home", "Detail_a1"));
        cache.putOneOperationRecordNode(new PageParamInfo("Home", "Detail_a1"));
        cache.saveToCacheFileForce();
        JsonArray kept = JsonParser.parseString(saved()).getAsJsonObject().getAsJsonArray("mDataList");
        assertEquals(1, kept.size());
        assertEquals("3", kept.get(0).getAsJsonObject().getAsJsonObject("args").get("args3").getAsString());

        server.stop();
        for (int i = 0; i < 200; i++) {
            cache.putOneOperationRecordNode(new PageParamInfo("Home", "Detail_b" + i));
        }
        runFor(500);
        server = AppTestSupport.startServer();
        cache.putOneOperationRecordNode(new PageParamInfo("Home", "Detail_c"));
        runFor(300);
        assertTrue(server.received("/6.3/upload_client_record/").isEmpty());
        cache.saveToCacheFile();
        assertEquals(202, JsonParser.parseString(saved()).getAsJsonObject().getAsJsonArray("mDataList").size());
    }
}
