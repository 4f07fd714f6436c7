// Stand-in for the Facebook Audience Network SDK, not the real SDK.
package com.facebook.ads;

public interface AdListener {
    /** The ad loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** The ad was clicked. */
    void b(Ad ad);

    /** An impression was logged. */
    void c(Ad ad);
}
