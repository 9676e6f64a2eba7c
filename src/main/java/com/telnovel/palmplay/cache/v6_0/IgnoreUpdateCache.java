/*
 * Keeps a per-application record of update versions the user chose to ignore, stores it in a cache
 * file, and filters those versions out of update lists. A single instance is built lazily by
 * getInstance, and its constructor reads the file through loadFromCache. Every change made by
 * append rewrites the whole list through saveIgnoreList. Filtering matches each update item's
 * package name and version against the stored entities. All instance methods synchronize on the
 * instance, so append's nested calls into the exist checks re-enter the same lock.
 */
package com.telnovel.palmplay.cache.v6_0;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.AppsUpdateList;
import com.telnovel.palmplay.model.v6_0.IgnoreUpdateEntity;
import com.telnovel.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ***** 线程安全的单例模式-重新检查锁定 ******
 * *********************************************
 * ************* 忽略升级应用 *******************
 */
public class IgnoreUpdateCache implements LocalCache {
    /**
     * Empty array used only as the monitor for instance creation in getInstance.
     */
    private static byte[] lock = new byte[0];
    private static IgnoreUpdateCache instance;
    /**
     * Resolved once when the class loads, from FilePathManager's cache base path plus the file
     * name; every read and write uses this path.
     */
    private static final String cacheFilePath;
    /**
     * In-memory copy of the file contents; append keeps at most one entity per package, each
     * holding that package's ignored version numbers.
     */
    private List<IgnoreUpdateEntity> ignoreList;

    static {
        cacheFilePath = FilePathManager.getCacheBaseFileUri() + File.separator + "ignore_update_cache.txt";
    }

    private IgnoreUpdateCache() {
        loadFromCache();
    }

    /**
     * 保存列表数据
     * @param ignoreList
     */
    private static void saveIgnoreList(List<IgnoreUpdateEntity> ignoreList) {
        // Hands the entire list to FileUtils.put, not just the changed entry, so each call
        // rewrites the whole file.
        FileUtils.put(new File(cacheFilePath), ignoreList);
    }

    public static IgnoreUpdateCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new IgnoreUpdateCache();
            }
        }
        return instance;
    }

    /**
     * Records version as ignored for packageName and saves the list when something changed.
     * Example: with an entry for app X holding [5], append(X, 6) gives [5, 6] and saves; append(X,
     * 5) returns early through existIgnoreVersion without writing; append(Y, 3) adds a new entity
     * Y holding [3] and saves.
     */
    public synchronized void append(String packageName, int version) {
        IgnoreUpdateEntity ignoreEntity = null;
        if (getIgnoreList() == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (existIgnoreVersion(packageName, version)) { //该版本升级已经忽略
            return;
        }
        if (existIgnorePackageName(packageName)) { //该应用已经存在列表,添加忽略版本
            for (IgnoreUpdateEntity item : getIgnoreList()) {
                if (item != null && item.existPackage(packageName)) {
                    ignoreEntity = item;
                    break;
                }
            }
            if (ignoreEntity != null) {
                if (ignoreEntity.isNotNullSize()) { //存在数据,防止重复
                    boolean exist = false;
                    for (int itemVersion : ignoreEntity.itemList) {
                        if (itemVersion == version) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        ignoreEntity.itemList.add(version);
                        saveIgnoreList(getIgnoreList());
                    }
                } else { //新增数据
                    // This branch covers an entity whose version list is absent or empty;
                    // isNullData decides whether a new list must be created before the version is
                    // added.
                    if (ignoreEntity.isNullData()) {
                        ignoreEntity.itemList = new ArrayList<Integer>();
                    }
                    ignoreEntity.itemList.add(version);
                    saveIgnoreList(getIgnoreList());
                }
            }
        } else { //该应用未忽略过
            ignoreEntity = new IgnoreUpdateEntity();
            ignoreEntity.packageName = packageName;
            ignoreEntity.itemList = new ArrayList<Integer>();
            ignoreEntity.itemList.add(version);
            getIgnoreList().add(ignoreEntity);
            saveIgnoreList(getIgnoreList());
        }
    }

    /**
     * 根据忽略升级列表，检查升级列表（忽略升级）
     * @param applist
     */
    public synchronized void checkIgnoreUpdateApp(AppsUpdateList applist) {
        if (applist == null || applist.updateList == null) {
            return;
        }
        if (getIgnoreList() == null) {
            return;
        }
        // An empty ignore list cannot match anything, so the per-item scan is skipped.
        if(getIgnoreList().size() > 0){
            checkIgnoreUpdateApp(applist.updateList);
        }
    }

    /**
     * 根据忽略升级列表，检查升级列表（忽略升级）
     * @param updateList
     */
    public synchronized void checkIgnoreUpdateApp(List<ClientVersion.UpdateItem> updateList) {
        if (updateList == null || updateList.size() <= 0) {
            return;
        }
        // Matches are gathered first and removed afterwards, because removing from updateList
        // while the for-each walks it would raise ConcurrentModificationException.
        List<ClientVersion.UpdateItem> listResult = new ArrayList<ClientVersion.UpdateItem>();
        for (ClientVersion.UpdateItem item : updateList) {
            if (item != null && !TextUtils.isEmpty(item.packageName)) {
                for (IgnoreUpdateEntity tempEntity : getIgnoreList()) {
                    if (tempEntity == null) {
                        continue;
                    }
                    if (tempEntity.existVersion(item.packageName, item.version)) {
                        listResult.add(item);
                        break;
                    }
                }
            }
        }
        try {
            // Matching items are removed from the caller's list in place; if the list rejects
            // removal, the exception is swallowed and the list keeps every item.
            updateList.removeAll(listResult);
        } catch (Exception e) {
            // 移除失败时忽略
        }
    }

    /**
     * 判断该包是否存在， 可以用于判断该包是否忽略过更新
     * @param packageName
     * @return
     */
    public synchronized boolean existIgnorePackageName(String packageName) {
        if (getIgnoreList() != null && getIgnoreList().size() > 0) {
            for (IgnoreUpdateEntity entity : getIgnoreList()) {
                if (entity != null && entity.existPackage(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断忽略版本是否存在
     * @param packageName
     * @param version
     * @return
     */
    public synchronized boolean existIgnoreVersion(String packageName, int version){
        if (getIgnoreList() != null && getIgnoreList().size() > 0) {
            for (IgnoreUpdateEntity entity : getIgnoreList()) {
                if (entity != null && entity.existVersion(packageName, version)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized void saveToCache(String log, Object... args) {

    }

    @Override
    public synchronized void loadFromCache(Object... args) {
        ignoreList = FileUtils.getAsListObject(new File(cacheFilePath));

        // A null result becomes an empty list, and the list is then written back, so after a load
        // the file matches what is held in memory.
        if (ignoreList == null) {
            ignoreList = new ArrayList<IgnoreUpdateEntity>();
        }
        saveIgnoreList(ignoreList);
    }

    @Override
    public synchronized String getFileName(Object... args) {
        return null;
    }

    /**
     * 获取忽略列表，未加载时从缓存文件加载
     * @return
     */
    public synchronized List<IgnoreUpdateEntity> getIgnoreList() {
        // Returns the live list rather than a copy; changes made directly to it reach the file
        // only on a later saveIgnoreList call.
        if (ignoreList == null) {
            loadFromCache();
        }
        return ignoreList;
    }

}
