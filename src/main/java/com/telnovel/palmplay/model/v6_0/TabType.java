/*
 * Lists the tab kinds with the type name each one uses; the names are in mixed case, so
 * StartUpTabItem compares them ignoring case.
 */
package com.telnovel.palmplay.model.v6_0;

public enum TabType {
    HOME("Home"),
    SOFT("SOFT"),
    CATEGORY("Category"),
    APP("App"),
    Game("Game"),
    MUSIC("MUSIC"),
    VIDEO("VIDEO"),
    EBOOK("EBOOK"),
    SINGER("SINGER"),
    URL("URL"),
    IREADER("IREADER");
    private String typeName;

    TabType(String typeName) {
        this.typeName = typeName;
    }

    public final String getTypeName() {
        return typeName;
    }
}
