// Stand-in for Answers (Fabric analytics), not the real SDK.
package com.c.a.a;

import android.util.Log;

/**
 * Answers. Events are only written to the Android log.
 */
public class a_2 {
    private static final String TAG = "Answers";
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    /** The shared instance. */
    public static a_2 c() {
        return INSTANCE;
    }

    /** Logs a content-view event. */
    public void a(k event) {
        Log.i(TAG, event.toString());
    }

    /** Logs a custom event. */
    public void a(l event) {
        Log.i(TAG, event.toString());
    }
}
