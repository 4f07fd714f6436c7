// Stand-in for Answers (Fabric analytics), not the real SDK.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Answers. Events are only written to the Android log.
 */
public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    /** The shared instance. */
    public static Answers getInstance() {
        return INSTANCE;
    }

    /** Logs a content-view event. */
    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, event.toString());
    }

    /** Logs a custom event. */
    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }
}
