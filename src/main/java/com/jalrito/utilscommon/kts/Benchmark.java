/*
 * Logs the milliseconds elapsed between successive logElapsed calls, timed from the first
 * getInstance call. Each call reports through Crashlytics at verbose level and falls back to
 * android.util.Log if that throws, then resets the reference time.
 */
package com.jalrito.utilscommon.kts;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Benchmark {
    private static long lastTimeMillis = 0;
    public static Benchmark instance;

    public static Benchmark getInstance(){
        if (instance==null){
            instance = new Benchmark();
            // The reference time is set only when the singleton is first created, not on later
            // getInstance calls.
            lastTimeMillis = System.currentTimeMillis();
        }
        return instance;
    }

    public void logElapsed(String TAG,String var){
        long currentTimeMillis = System.currentTimeMillis();
        try {
            Crashlytics.log(Log.VERBOSE, "com.jalrito.reverservideo", TAG+": "+var + ": " + "BenchMark-" +(currentTimeMillis-lastTimeMillis));
        } catch (Exception e) {
            Log.v("com.jalrito.reverservideo",TAG+": "+ var + ": " + "BenchMark-" +(currentTimeMillis-lastTimeMillis));
        }
        // The reset takes a fresh clock reading, so time spent logging is not counted in the next
        // interval.
        lastTimeMillis = System.currentTimeMillis();
    }
}
