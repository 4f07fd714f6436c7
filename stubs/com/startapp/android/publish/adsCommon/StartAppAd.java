// Stand-in for the StartApp SDK, not the real SDK.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Interstitial that never gets an ad: loadAd() reports onFailedToReceiveAd later on the main
 * thread. Showing, pausing and resuming do nothing.
 */
public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd(AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            errorMessage = "No ad";
            if (listener != null) {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public void showAd(AdDisplayListener listener) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
