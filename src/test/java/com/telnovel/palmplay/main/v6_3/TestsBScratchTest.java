package com.telnovel.palmplay.main.v6_3;

import android.app.Activity;
import android.content.Intent;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
public class TestsBScratchTest {
    @Test public void shots() throws Exception {
        StoreServer server = AppTestSupport.startServer();
        MainScreen.allowedPhone();
        Intent intent = AppDetailActivity.getDetailIntent(MainScreen.allowedPhone());
        AppDetailActivity.putAppDetailFragmentParam(intent, "Pocket Calc", "a2", "Home", "Home_Featured");
        Activity a = AppTestSupport.start(intent);
        AppTestSupport.runFor(3000);
        android.support.v7.widget.RecyclerView shots = a.findViewById(R.id.rv_screenshot);
        System.out.println("shots " + shots.getAdapter().getItemCount() + " children " + shots.getChildCount() + " " + shots.getWidth() + "x" + shots.getHeight() + " shown " + shots.isShown() + " recommend " + server.received("/6.3/recommend/").size());
        server.stop();
    }
    @Test public void video() throws Exception {
        StoreServer server = AppTestSupport.startServer();
        MainScreen.allowedPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.switcToVideoDetailFragment(from, "v1", "Home", "Home_Featured");
        Activity video = AppTestSupport.start(shadowOf(from).getNextStartedActivity());
        AppTestSupport.runFor(3000);
        System.out.println("detail " + server.received("/6.3/detail/"));
        System.out.println("texts " + MainScreen.texts(video.getWindow().getDecorView()));
        System.out.println("cache " + com.telnovel.palmplay.cache.DetailCache.getInstance().getVideoDetail("v1"));
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.getBaseUrl() + "/6.3/detail/?itemID=v1").build()).execute();
        String body = r.body().string();
        System.out.println(body);
        com.google.gson.JsonObject o = new com.google.gson.Gson().fromJson(body, com.google.gson.JsonObject.class);
        System.out.println(new com.google.gson.Gson().fromJson(o.get("detail"), com.telnovel.palmplay.model.VideoInfo.class));
        server.stop();
    }
}
