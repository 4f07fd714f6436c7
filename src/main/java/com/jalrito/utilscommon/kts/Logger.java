package com.jalrito.utilscommon.kts;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Each method tries the reporting call first and, if it throws, falls back to android.util.Log.
 * The reporting levels match the fallback's priorities.
 */
public class Logger {

    public static void logInfo(String TAG, String message) {
        try {
            Crashlytics.log(Log.VERBOSE, "com.jalrito.reverservideo", TAG + ": " + message);
        } catch (Exception e) {
            Log.v("com.jalrito.reverservideo", TAG + ": " + message);
        }
    }

    public static void logError(String TAG, String message) {
        try {
            Crashlytics.log(Log.ERROR, "com.jalrito.reverservideo", TAG + ": " + message);
        } catch (Exception e) {
            Log.e("com.jalrito.reverservideo", TAG + ": " + message);
        }

    }

    public static void logDebug(String TAG, String message) {
        try {
            Crashlytics.log(Log.INFO, "com.jalrito.reverservideo", TAG + ": " + message);
        } catch (Exception e) {
            Log.i("com.jalrito.reverservideo", TAG + ": " + message);
        }
    }

}
