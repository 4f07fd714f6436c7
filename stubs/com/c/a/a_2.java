// Stand-in for Crashlytics, not the real SDK.
package com.c.a;

import android.util.Log;

/**
 * Crashlytics kit. Everything is only written to the Android log.
 */
public class a_2 {
    private static final String TAG = "Crashlytics";

    /** Logs a caught exception. */
    public static void a(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    /** Logs a key/value pair. */
    public static void a(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    /** Logs a message at the given android.util.Log priority. */
    public static void a(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
