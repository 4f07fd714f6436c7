// Stand-in for the StartApp SDK, not the real SDK.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String accountId, String appId, boolean returnAdsEnabled) {
    }
}
