/*
 * Holds tag items in a singleton list that initCache builds from a JSON array of strings. Nothing
 * is read from the file "TagPageCache" when the instance is created, so the list starts empty;
 * saveToCache only writes the data it is given to that file.
 */
package com.telnovel.palmplay.cache;

import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.v6_0.TagItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TagHintPageCache implements LocalCache {
    private List<TagItem> tagItems = new ArrayList<TagItem>();
    private static TagHintPageCache instance;

    public static TagHintPageCache getInstance() {
        if (instance == null) {
            synchronized (TagHintPageCache.class) {
                if (instance == null)
                    instance = new TagHintPageCache();
            }
        }
        return instance;
    }

    private TagHintPageCache() {

    }

    @Override
    public String getFileName(Object... args) {
        return "TagPageCache";
    }

    public List<TagItem> getTagInfoList() {
        return tagItems;
    }

    @Override
    public void loadFromCache(Object... args) {

    }

    @Override
    public void saveToCache(String data, Object... args) {
        String fileName = getFileName();
        if (fileName != null) {
            FilePathManager.jsonToFile(data, fileName);
        }
    }

    /**
     * A null array, or one that parses to an empty list, leaves the current tags as they are.
     * Otherwise the list is replaced, and each string becomes one TagItem whose ID and name are
     * both that string: ["rpg","puzzle"] gives two items.
     */
    public void initCache(JsonArray futurePostJsonArray) {
        if(futurePostJsonArray == null)
            return;

        Gson gson = new Gson();

        List<String> listData = gson.fromJson(futurePostJsonArray,new TypeToken<List<String>>(){}.getType());
        if(null != listData && listData.size() > 0){
            if(tagItems == null){
                tagItems = new ArrayList<TagItem>();
            }
            tagItems.clear();
            for(int i = 0; i < listData.size(); i ++){
                TagItem tagItem = new TagItem();
                tagItem.tagID = listData.get(i);
                tagItem.name = listData.get(i);
                tagItems.add(tagItem);
            }
        }
    }
}
