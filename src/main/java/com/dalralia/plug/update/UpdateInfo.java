/*
 * Holds one parsed update-check reply; fullUpdate stays true unless the server says otherwise.
 */
package com.dalralia.plug.update;

public final class UpdateInfo {
    public boolean needUpdate;
    public int version;
    public String downloadUrl;
    public String diffDownloadUrl;
    public boolean forced;
    public boolean fullUpdate = true;
}
