package com.telnovel.palmplay.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Switches the app's resources to a language.
 */
public class LanguageUtil {

    /** Language codes, index for index with the names of R.array.language_setting. */
    public static final String[] LANGUAGE_TYPE = new String[]{"en", "fr"};

    /**
     * Applies the language code to the context's resources (and the application's); an empty code
     * or "default" goes back to the phone's language.
     */
    public static void updateLanguage(Context context, String language) {
        Locale locale;
        if (TextUtils.isEmpty(language) || "default".equals(language)) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext.getResources() != context.getResources()) {
            apply(appContext.getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, dm);
    }
}
