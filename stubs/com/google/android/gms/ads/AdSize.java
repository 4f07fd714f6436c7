// Stand-in for the Google Mobile Ads SDK (AdMob), not the real SDK.
package com.google.android.gms.ads;

public class AdSize {
    /** 320x50 banner. */
    public static final AdSize BANNER = new AdSize();
    /** 468x60 full banner. */
    public static final AdSize FULL_BANNER = new AdSize();
    /** 728x90 leaderboard. */
    public static final AdSize LEADERBOARD = new AdSize();

    private AdSize() {
    }
}
