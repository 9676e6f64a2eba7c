package com.telnovel.palmplay.cache;

import com.telnovel.palmplay.manager.FilePathManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Loads and saves a category tree as JSON in a file named by getFileName, keeping an integer type
 * given by the subclass.
 */
public abstract class CategoryCache implements LocalCache {
    private int type;

    public int getType() {
        return this.type;
    }

    public CategoryCache(int type) {
        this.type=type;
    }

    public void initItemCache(String childTagId,String childName,String tagId,String tagName, JsonObject category) {

    }

    public abstract void initCache(JsonObject jsonObject);


    @Override
    public void loadFromCache(Object... params) {
        // getFileName is called with no arguments, so subclasses must name the file without
        // parameters.
        String fileName = getFileName();
        if (fileName != null) {
            JsonElement json = FilePathManager.fileToJson(fileName);
            // initCache runs only when the file holds a JSON object; a missing file or another
            // JSON shape leaves the cache unchanged.
            if (json!=null && json.isJsonObject()){
                JsonObject jsonObject =(JsonObject)json;
                if (jsonObject != null) {
                    initCache(jsonObject);
                }
            }
        }
    }

    @Override
    public void saveToCache(String url, Object... params) {
        String fileName = getFileName();
        if (fileName != null) {
            FilePathManager.jsonToFile(url, fileName);
        }
    }


    public abstract String getUri();
}
