package com.telnovel.palmplay.model.keeptojosn;

import com.telnovel.palmplay.model.ClientVersion;

import java.util.List;

/**
 * The answer to the installed-apps update check (check_version): the apps that have a newer
 * version; also kept as JSON in the update cache.
 */
public class AppsUpdateList {
    public List<ClientVersion.UpdateItem> updateList;
}
