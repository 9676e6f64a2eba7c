/*
 * Keeps the set of video paths recorded as portrait and mirrors it as a JSON string array in a
 * fixed file. The constructor creates the file if needed and loads the stored paths.
 * addPortraitVideo records only new paths and rewrites the whole file each time, and
 * qurePortraitVideoByPath answers from memory.
 */
package com.telnovel.palmplay.cache.v6_3;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 竖屏视频路径记录，将记录数据保存在文件里
 */
public class PortraitVideoCache implements LocalCache {
    private static PortraitVideoCache instance;
    /**
     * Full path of the file; getFileName returns it whatever args are passed.
     */
    private static final String cacheFilePath = FilePathManager.getPalmpalyLocalDir()
            + java.io.File.separator + ".PortraitVideo" + ".cache";
    /**
     * Used as a set: each key maps to itself, so duplicate paths collapse.
     */
    private HashMap<String, String> portraitVideoPaths;


    private PortraitVideoCache() {
        ensureCacheFile();
        // Must exist before loadFromCache, which fills it.
        portraitVideoPaths = new HashMap<>();
        loadFromCache();
    }


    /**
     * Creates an empty file when it is missing; failures such as a missing parent directory are
     * only logged and callers carry on.
     */
    private void ensureCacheFile() {
        try {
            File dir = new File(getFileName());
            if (!dir.exists()) {
                dir.createNewFile();
            }
        } catch (FileNotFoundException ex) {
            LogUtils.e(ex.toString());
        } catch (IOException ex) {
            LogUtils.e(ex.toString());
        } catch (Exception ex) {
            LogUtils.e(ex.toString());
        }
    }

    public static PortraitVideoCache getInstance() {
        if (instance == null) {
            synchronized (PortraitVideoCache.class) {
                if (instance == null) {
                    instance = new PortraitVideoCache();
                }
            }
        }
        return instance;
    }

    public void addPortraitVideo(String path) {
        if (path == null) {
            return;
        }
        // A known path causes no file write.
        if (!portraitVideoPaths.containsKey(path)) {
            portraitVideoPaths.put(path, path);
            saveToCacheFile();
        }
    }

    @Override
    public String getFileName(Object... args) {
        return cacheFilePath;
    }

    @Override
    public void loadFromCache(Object... args) {
        ensureCacheFile();
        String fileName = getFileName();
        Gson gson = new Gson();
        try {
            // The file must hold a JSON array; any other content makes the cast throw, which is
            // logged and leaves the map as it was.
            JsonArray jsonArray = (JsonArray) FilePathManager.filePathToJson(fileName);
            if (jsonArray != null) {
                Type type = new TypeToken<List<String>>() {}.getType();
                ArrayList<String> tmplist = gson.fromJson(jsonArray, type);
                if (tmplist != null && tmplist.size() > 0) {
                    for (int i = 0; i < tmplist.size(); i++) {
                        portraitVideoPaths.put(tmplist.get(i), tmplist.get(i));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 判断该路径是否已有记录
     */
    public boolean qurePortraitVideoByPath(String path) {
        boolean res = false;
        if (path != null) {
            // A null path always counts as unrecorded.
            res = portraitVideoPaths.containsKey(path);
        }
        return res;
    }

    @Override
    public void saveToCache(String jsonString, Object... args) {
        ensureCacheFile();
        FilePathManager.jsonToFilePath(jsonString, getFileName());
    }

    public void saveToCacheFile() {
        ensureCacheFile();
        Collection<String> values = portraitVideoPaths.values();
        // With no paths nothing is written, so the file keeps its previous content.
        if (values != null && values.size() > 0) {
            ArrayList<String> sourceList = new ArrayList<>();
            sourceList.addAll(values);
            Gson gson = new Gson();
            try {
                Type type = new TypeToken<List<String>>() {}.getType();
                String ss = gson.toJson(sourceList, type);
                saveToCache(ss);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

}
