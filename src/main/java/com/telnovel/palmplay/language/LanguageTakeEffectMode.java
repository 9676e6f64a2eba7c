package com.telnovel.palmplay.language;

/**
 *  enum constant that specifies the language take effect manner for android platform.
 */
public enum LanguageTakeEffectMode {
    /**
     * implements android platform support,  restart the application{@link android.app.Application} for completing language changes
     */
    Restart,
    /**
     * implements android platform support, immediately take effect to complete the language change
     */
    Immediately;

    /**
     * LanguageTakeEffectManager starts from this value and nothing here changes it.
     */
    public static LanguageTakeEffectMode getDefault(){
        return Restart;
    }
}
