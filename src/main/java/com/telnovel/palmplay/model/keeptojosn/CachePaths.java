package com.telnovel.palmplay.model.keeptojosn;

import java.util.List;

/**
 * The clean-cache path list the server sends (clean_cache), kept as a JSON file: the known cache
 * and leftover folders of apps.
 */
public class CachePaths {
    public List<CacheListItem> dataList;
}
