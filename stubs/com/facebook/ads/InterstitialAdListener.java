// Stand-in for the Facebook Audience Network SDK, not the real SDK.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    /** The interstitial was displayed. */
    void d(Ad ad);

    /** The interstitial was dismissed. */
    void e(Ad ad);
}
