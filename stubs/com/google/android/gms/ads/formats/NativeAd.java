// Stand-in for the Google Mobile Ads SDK (AdMob), not the real SDK.
package com.google.android.gms.ads.formats;

/**
 * Native ad type; only its nested image type is referenced. Both have no members.
 */
public class NativeAd {
    public static class Image {
    }
}
