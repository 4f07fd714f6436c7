// Stand-in for the Google Mobile Ads SDK (AdMob), not the real SDK.
package com.google.android.gms.ads;

public class AdSize {
    /** 320x50 banner. */
    public static final AdSize a = new AdSize();
    /** 468x60 full banner. */
    public static final AdSize b = new AdSize();
    /** 728x90 leaderboard. */
    public static final AdSize d = new AdSize();

    private AdSize() {
    }
}
