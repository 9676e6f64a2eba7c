package com.telnovel.palmplay.language;

/**
 * A enum constant to specifies the Android platform control manner.
 */
public enum LanguageControlModel {
    FOLLOW_SYSTEM,
    THROUGH_SETTING;

    /**
     * The initial model for LanguageControlManager.
     */
    public static LanguageControlModel getDefault() {
        return FOLLOW_SYSTEM;
    }
}
