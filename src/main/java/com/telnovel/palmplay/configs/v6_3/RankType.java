package com.telnovel.palmplay.configs.v6_3;

/**
 * The rankType of a row in a featured / rank list as the server sends it, with the RecyclerView
 * view type of the rows that are not item lists. LIST rows take their view type from
 * RankItemType.getTypeSetValue instead.
 */
public enum RankType {
    EMPTY("EMPTY", 0),
    BANNER("BANNER", 1),
    LIST("LIST", 2),
    SDK("SDK", 3),
    UPDATE("UPDATE", 4),
    SUSCRIBE("SUSCRIBE", 5),
    ADMOB("ADMOB", 6),
    CPM_AD("CPM_AD", 7),
    NEW_TITLE("NEW_TITLE", 8),
    NEW_SEE_MORE("NEW_SEE_MORE", 9);

    private final String typeName;
    private final int typeValue;

    RankType(String typeName, int typeValue) {
        this.typeName = typeName;
        this.typeValue = typeValue;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final int getTypeValue() {
        return typeValue;
    }
}
