package com.telnovel.palmplay.configs.v6_3;

/**
 * The style of a LIST row (rankData.style): horizontal, vertical or ranked, with or without a
 * title bar; H_RECOMMEND_TITLE is the detail page's recommendation row, SOFT_NEW_RANK a row of
 * the new-apps page.
 */
public enum RankStyleType {
    H_TITLE,
    H_NO_TITLE,
    H_RECOMMEND_TITLE,
    V_TITLE,
    V_NO_TITLE,
    R_TITLE,
    R_NO_TITLE,
    SOFT_NEW_RANK;

    public final String getTypeName() {
        return name();
    }
}
