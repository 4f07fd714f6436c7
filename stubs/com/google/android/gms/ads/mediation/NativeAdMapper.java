// Stand-in for the Google Mobile Ads SDK (AdMob), not the real SDK.
package com.google.android.gms.ads.mediation;

/**
 * Empty base of the app's own mediation mappers NativeAppInstallAdMapper and NativeContentAdMapper.
 */
public class NativeAdMapper {
}
