// Stand-in for Fabric, not the real SDK.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Fabric entry point. Initialising only logs; the kits do nothing beyond their own logging.
 */
public class Fabric {
    private Fabric() {
    }

    /** Initialises Fabric with the given kits. */
    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "initialised with " + kits.length + " kit(s)");
    }
}
