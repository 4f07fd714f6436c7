/*
 * Each helper builds a ThemeSettings on every call, so it always paints with the colour stored at
 * that moment.
 */
package com.jalrito.utilscommon.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.jalrito.utilscommon.ThemeSettings;

/**
 * Colours links and buttons with the chosen theme colour.
 */
public class ViewUtils {

    public static void styleLink(Context context, TextView link) {
        link.setTextColor(ThemeSettings.getInstance(context).getThemeColor());
        // OR-ing the flag adds underline and keeps the paint flags already set.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void styleButton(Context context, View button) {
        button.setBackgroundColor(ThemeSettings.getInstance(context).getThemeColor());
    }
}
