/*
 * Parses the itemList array of a recommendation response into a list whose element type depends on
 * itemType, and puts that list into the outgoing event under the same key. onSuccessPreProcess and
 * putExtraData switch on the same values, so the list filled for a given itemType is the one sent.
 */
package com.telnovel.palmplay.network.v6_0;

import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.palmplay.model.v6_1.BookItme;
import com.telnovel.palmplay.model.v6_1.VideoItem;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class RecommentListRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    private List<RankDataListItem> rankItemList = null;
    /**
     * Selects the element type: 3 for videos, 11 for books, and 6 or any other value for rank
     * items. The constructor always overwrites the default of 6.
     */
    private  int itemType = 6 ;
    // 电子书和视频
    private List<BookItme> bookItemList = null;
    private List<VideoItem> videoItemList = null;


    public RecommentListRespHandler(String action,int itemType ) {
        super(action);
        this.itemType  = itemType;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
    }

    @Override
    public void onSuccessPreProcess(JsonObject o) {
        try {
            Type type;
            Gson gson = new Gson();

            // item list type depends on itemType
            switch (itemType) {
                case 6:
                    type = new TypeToken<List<RankDataListItem>>() {}.getType();
                    // If the response has no itemList, Gson returns null for the missing element
                    // and the list stays null.
                    rankItemList = gson.fromJson(o.get("itemList"), type);

                    break;

                case 3:
                    type = new TypeToken<List<VideoItem>>() {}.getType();
                    videoItemList = gson.fromJson(o.get("itemList"), type);

                    break;

                case 11:
                    type = new TypeToken<List<BookItme>>() {}.getType();
                    bookItemList = gson.fromJson(o.get("itemList"), type);

                    break;
                default:
                    type = new TypeToken<List<RankDataListItem>>() {}.getType();
                    rankItemList = gson.fromJson(o.get("itemList"), type);


                    break;
            }
        }catch (Exception e){
            setSuccess(false);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity){



        // Must mirror the switch in onSuccessPreProcess. A new item type has to be added in both
        // places; otherwise the event carries the rank list, which is null for that type.
        switch (itemType) {
            case 6:
                entity.put("itemList",rankItemList);
                break;

            case 3:
                entity.put("itemList",videoItemList);
                break;

            case 11:
                entity.put("itemList",bookItemList);
                break;

            default:
                entity.put("itemList",rankItemList);
                break;
        }

    }
}
