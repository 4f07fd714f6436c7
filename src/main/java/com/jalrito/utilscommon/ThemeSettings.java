package com.jalrito.utilscommon;

import android.content.Context;
import android.graphics.Color;

import com.jalrito.utilscommon.settings.AppPreferences;

import java.util.Locale;

/**
 * The theme palette and the app's languages. The chosen colour is stored as an index into the
 * palette (AppPreferences CURRENT_THEME, default 11).
 */
public class ThemeSettings {
    private static final int[] THEME_COLORS = {
            0xFFD32F2F, 0xFFC2185B, 0xFF7B1FA2, 0xFF512DA8, 0xFF303F9F, 0xFF1976D2, 0xFF0288D1,
            0xFF0097A7, 0xFF00796B, 0xFF388E3C, 0xFF689F38, 0xFFE64A19, 0xFF5D4037, 0xFF455A64
    };
    private static final Locale[] LOCALES = {Locale.ENGLISH, new Locale("es")};

    private final AppPreferences preferences;

    private ThemeSettings(Context context) {
        preferences = new AppPreferences(context);
    }

    public static ThemeSettings getInstance(Context context) {
        return new ThemeSettings(context);
    }

    public static int[] getThemeColors() {
        return THEME_COLORS;
    }

    public static int getHighlightColor(Context context) {
        return getInstance(context).getThemeColor();
    }

    public int getThemeColor() {
        return THEME_COLORS[preferences.getCurrentTheme()];
    }

    /**
     * The theme colour darkened by a fifth, for the status and navigation bars.
     */
    public int getSystemBarColor() {
        int color = getThemeColor();
        return Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
    }

    public Locale[] getLocales() {
        return LOCALES;
    }

    /**
     * Each language named in itself, in the order of getLocales().
     */
    public CharSequence[] getLanguageNames(Context context) {
        CharSequence[] names = new CharSequence[LOCALES.length];
        for (int i = 0; i < LOCALES.length; i++) {
            names[i] = LOCALES[i].getDisplayName(LOCALES[i]);
        }
        return names;
    }
}
