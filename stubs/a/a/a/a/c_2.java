// Stand-in for Fabric, not the real SDK.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Fabric entry point. Initialising only logs; the kits do nothing beyond their own logging.
 */
public class c_2 {
    private c_2() {
    }

    /** Initialises Fabric with the given kits. */
    public static void a(Context context, com.c.a.a_2... kits) {
        Log.i("Fabric", "initialised with " + kits.length + " kit(s)");
    }
}
