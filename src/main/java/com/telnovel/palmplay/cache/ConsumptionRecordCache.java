/*
 * Tracks which item IDs have a consumption record, as a set held in memory and mirrored to a JSON
 * array file under the local product directory. The constructor creates the directory and file if
 * needed and loads the saved IDs. addConsumptionRecord rewrites the whole file after each new ID,
 * and lookups read only memory.
 */
package com.telnovel.palmplay.cache;

import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ConsumptionRecordCache implements LocalCache {
    private static volatile ConsumptionRecordCache instance = null;
    /**
     * Used as a set: each key maps to itself.
     */
    private HashMap<String, String> records;
    /**
     * Built once at class load from the local directory.
     */
    private static final String productDir = FilePathManager.getPalmpalyLocalDir() + File.separator + ".Product";
    private static final String recordFilePath = productDir + File.separator + ".ConsumptionRecord.cache";

    private ConsumptionRecordCache() {
        ensureCacheFiles();

        records = new HashMap<>();
        loadFromCache();
    }

    public static ConsumptionRecordCache getInstance() {
        if (instance == null) {
            synchronized (ConsumptionRecordCache.class) {
                if (instance == null) {
                    instance = new ConsumptionRecordCache();
                }
            }
        }
        return instance;
    }

    /**
     * Called before every load and save so that a deleted directory or file is recreated; failures
     * are only logged.
     */
    private void ensureCacheFiles() {
        try {
            File file = new File(productDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File input = new File(getFileName());
            if (!input.exists()) {
                input.createNewFile();
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(e.toString());
        } catch (IOException e) {
            LogUtils.e(e.toString());
        } catch (Exception exception) {
            LogUtils.e(exception.toString());
        }
    }

    /**
     * Null and already-known IDs cause no change and no file write.
     */
    public void addConsumptionRecord(String itemId) {
        //don't add null or reaccess item
        if (itemId == null || records.containsKey(itemId))
            return;

        records.put(itemId, itemId);
        saveToCacheFile();
    }

    public boolean qureConsumptionRecordByItemID(String itemId) {
        return itemId != null && records.containsKey(itemId);
    }

    @Override
    public String getFileName(Object... params) {
        return recordFilePath;
    }

    @Override
    public void loadFromCache(Object... params) {
        ensureCacheFiles();
        String path = getFileName();
        try {
            // A file holding anything other than a JSON array makes the cast throw; the exception
            // is logged and memory stays as it was.
            JsonArray jsonArray = (JsonArray) FilePathManager.filePathToJson(path);
            if (jsonArray != null) {
                Gson gson = new Gson();
                List<String> inputList = gson.fromJson(jsonArray, new TypeToken<List<String>>() {
                }.getType());
                if (inputList != null && inputList.size() > 0) {
                    for (int i = 0; i < inputList.size(); i++) {
                        // Loaded IDs are merged into the map, not replacing it.
                        records.put(inputList.get(i), inputList.get(i));
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.e(exception);
        }
    }

    @Override
    public void saveToCache(String cache, Object... params) {
        ensureCacheFiles();
        FilePathManager.jsonToFilePath(cache, getFileName());
    }

    public void saveToCacheFile() {
        ensureCacheFiles();
        Collection<String> collection = records.values();
        // With no records nothing is written, so the file keeps its old content.
        if (collection != null && collection.size() > 0) {
            List<String> outputList = new ArrayList<String>();
            // HashMap order is unspecified, so the saved array order can differ between writes.
            outputList.addAll(collection);
            try {
                Gson gson = new Gson();
                String string_in_use = gson.toJson(outputList, new TypeToken<List<String>>() {
                }.getType());
                saveToCache(string_in_use);
            } catch (Exception exception) {
                LogUtils.e(exception);
            }
        }
    }
}
