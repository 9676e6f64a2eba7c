package com.telnovel.palmplay.model.v6_1;

import java.io.Serializable;

/**
 * An app update already shown by the main screen's badge, kept in the badge file.
 */
public class AppBadgeUpdateItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String packageName;
    public int version;
    public boolean isReadOnMain;
}
