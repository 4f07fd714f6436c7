package com.jalrito.utilscommon.kts;

import android.util.Log;

/**
 * Each method tries the reporting call first and, if it throws, falls back to android.util.Log.
 * The levels 2, 6 and 4 match the fallback's verbose, error and info priorities.
 */
public class Logger {

    public static void logInfo(String TAG, String message) {
        try {
            com.c.a.a_2.a(2, "com.jalrito.reverservideo", TAG + ": " + message);
        } catch (Exception e) {
            Log.v("com.jalrito.reverservideo", TAG + ": " + message);
        }
    }

    public static void logError(String TAG, String message) {
        try {
            com.c.a.a_2.a(6, "com.jalrito.reverservideo", TAG + ": " + message);
        } catch (Exception e) {
            Log.e("com.jalrito.reverservideo", TAG + ": " + message);
        }

    }

    public static void logDebug(String TAG, String message) {
        try {
            com.c.a.a_2.a(4, "com.jalrito.reverservideo", TAG + ": " + message);
        } catch (Exception e) {
            Log.i("com.jalrito.reverservideo", TAG + ": " + message);
        }
    }

}
