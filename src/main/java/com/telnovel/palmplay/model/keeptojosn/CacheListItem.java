package com.telnovel.palmplay.model.keeptojosn;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry in the cache list, keyed by type. New items start selected and collapsed unless a caller
 * changes these flags.
 */
public class CacheListItem {// cache item info
    private boolean isSelected = true; // default select
    public boolean collapse = true; // default collapse

    public static final int ITEM_TYPE_FIRST_LEVEL = 1;
    public static final int ITEM_TYPE_SECOND_LEVEL = 2;

    // ------------------------------------------------
    public static enum Type {
        CACHE, UNINSTALL, MOUNTING, MEMORY
    }

    public Type type;
    // type == CACHE fields
    private String packageName;// packageName / functionName / directory ...
    private String applicationName;// application name / cache name ...
    private List<String> uninstallPaths;// uninstall page apk Paths
    private long size;// cache size / memory size / files size
    private List<String> cachePaths;// cache paths (cache name to cache paths)

    public String apkPath;
    public String reason;

    // type == MEMORY or MOUNTING
    public int level;

    // ----------------------------------------------
    // second level or third level fields
    public Type categoryId; // first level type
    public Type parentCategoryId;
    public int secondLevelId; // second level type

    public CacheListItem() {
    }

    public CacheListItem(Type type) {
        this.type = type;
    }

    /**
     * Field-by-field copy. The two path lists are shared with the source, not duplicated, so
     * adding a path through one item also changes the other.
     */
    public CacheListItem copy() {
        CacheListItem item = new CacheListItem();
        item.level = this.level;
        item.setSelected(this.isSelected());
        item.setApplicationName(this.getApplicationName());
        item.setSize(this.getSize());
        item.apkPath = this.apkPath;
        item.reason = this.reason;
        item.categoryId = this.categoryId;
        item.parentCategoryId = this.parentCategoryId;
        item.secondLevelId = this.secondLevelId;
        item.setPackageName(this.getPackageName());
        // Reads the fields directly rather than through the getters, so a null list stays null in
        // the copy instead of becoming an empty list.
        item.setUninstallPaths(this.uninstallPaths);
        item.setCachePaths(this.cachePaths);
        item.collapse = this.collapse;
        item.type = this.type;
        return item;
    }

    /**
     * get application name
     * 
     * @return
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * get cache paths
     * 
     * @return if cachePaths is null ,then return an empty list object
     */
    public List<String> getCachePaths() {
        // Creates the list on first access and stores it, so a caller can add to the returned list
        // and the item keeps those entries.
        if (cachePaths == null) {
            cachePaths = new ArrayList<String>(0);
        }
        return cachePaths;
    }

    /**
     * get packageName
     * 
     * @return
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * get Item Size
     * 
     * @return
     */
    public long getSize() {
        return size;
    }

    /**
     * get uninstall paths list object
     * 
     * @return if uninstallPaths is null ,then return an empty list object
     */
    public List<String> getUninstallPaths() {
        // Same lazy creation as the cache paths. The result is never null.
        if (uninstallPaths == null) {
            uninstallPaths = new ArrayList<String>(0);
        }
        return uninstallPaths;
    }

    /**
     * item whether is selected
     * 
     * @return if return true if item is selected else !true
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * set application name
     * 
     * @param applicationName
     *            : application name
     */
    public CacheListItem setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        return this;
    }

    /**
     * set cache paths object
     * 
     * @param cachePaths
     *            : cache paths
     */
    public void setCachePaths(List<String> cachePaths) {
        this.cachePaths = cachePaths;
    }

    /**
     * set packageName
     * 
     * @param packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * set selected flag
     * 
     * @param isSelected
     *            : is this file path item is selected
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * set item size
     * 
     * @param size
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * set uninstall paths list object
     * 
     * @param uninstallPaths
     *            : uninstall paths list object
     */
    public void setUninstallPaths(List<String> uninstallPaths) {
        this.uninstallPaths = uninstallPaths;
    }
}
