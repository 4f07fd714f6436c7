/*
 * Reads the stored language code from AppPreferences and makes it both the default Locale and the
 * locale of the given context's resources. getInstance builds a new instance, with its own
 * preferences, on each call.
 */
package com.jalrito.utilscommon;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jalrito.utilscommon.settings.AppPreferences;

import java.util.Locale;

/**
 * Applies the stored language to a context's resources.
 */
public class AppInitializer {
    private final AppPreferences preferences;

    private AppInitializer(Context context) {
        preferences = new AppPreferences(context);
    }

    public static AppInitializer getInstance(Context context) {
        return new AppInitializer(context);
    }

    public void initialize(Context context) {
        Locale locale = new Locale(preferences.getLanguage());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Only the resources of the context passed in are updated, so each screen must call this
        // itself, before it inflates views.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
