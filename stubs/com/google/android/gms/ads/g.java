// Stand-in for the Google Mobile Ads SDK (AdMob), not the real SDK.
package com.google.android.gms.ads;

/**
 * Opaque value held by the mediation mappers. It has no members.
 */
public class g {
}
