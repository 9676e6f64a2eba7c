/*
 * Fetches the book reader list. On success, Gson turns the response's "readerList" array into a
 * list of BookTypeTabItemCache.BookReaderInfo and stores it through putReaderList. A failed
 * request gets no processing here, and no extra data is added to the event.
 */
package com.telnovel.palmplay.network.v6_1;

import com.telnovel.palmplay.cache.v6_1.BookTypeTabItemCache;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 声明：书籍 获取 阅读器列表 的数据的 接口
 */
public class GetBookReaderListRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    public GetBookReaderListRespHandler(String action) {
        super(action);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try {
            Gson gson =new Gson();
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // BookReaderInfo objects rather than generic maps. A JSON shape that doesn't match
            // throws and lands in the catch below.
            List<BookTypeTabItemCache.BookReaderInfo> bookReaderInfoList= gson.fromJson(jsonObject.get("readerList"), new TypeToken<List<BookTypeTabItemCache.BookReaderInfo>>(){}.getType());;
            BookTypeTabItemCache.getInstance().putReaderList(bookReaderInfoList);
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
    }
}
