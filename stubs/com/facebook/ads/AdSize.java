// Stand-in for the Facebook Audience Network SDK, not the real SDK.
package com.facebook.ads;

public class AdSize {
    /** Full-width banner, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    /** Full-width banner, 90 dp high. */
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
