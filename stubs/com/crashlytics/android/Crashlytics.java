// Stand-in for Crashlytics, not the real SDK.
package com.crashlytics.android;

import android.util.Log;

/**
 * Crashlytics kit. Everything is only written to the Android log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /** Logs a caught exception. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    /** Logs a key/value pair. */
    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    /** Logs a message at the given android.util.Log priority. */
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
