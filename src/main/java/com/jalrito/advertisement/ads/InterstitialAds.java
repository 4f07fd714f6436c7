/*
 * Preloads one full-screen ad by walking a three-step fallback chain across AdMob, Facebook and
 * StartApp, then shows it on demand. loadAds() picks the order and starts tryNextNetwork(). The
 * first network whose load succeeds records its key in pendingAdKey and sets adReady, which blocks
 * further loads and later successes. show() dispatches on pendingAdKey to the matching ad object
 * and then clears both fields, so callers use loadAds(), wait for isAdReady(), then call show().
 * For premium users both loadAds() and show() do nothing.
 */
package com.jalrito.advertisement.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Random;

public class InterstitialAds {
    /**
     * These keys identify the ready network in pendingAdKey and double as the labels sent with
     * position and click events.
     */
    private String admobKey = "INTERSTITIAL_ADMOB";
    private String startAppKey = "INTERSTITIAL_STARTAPP";
    private String facebookKey  = "INTERSTITIAL_FACEBOOK";

    private final Context context;
    private InterstitialAd admobInterstitial;
    private StartAppAd startAppAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private final AppPreferences adConfig;
    private InterstitialCloseListener closeListener;
    /**
     * True from a network's successful load until show() runs; while it is true, loadAds() does
     * nothing.
     */
    private boolean adReady = false;

    private boolean reloadAfterShow = false;
    private int order;
    /**
     * Reset by loadAds() and incremented before each dispatch; values above 3 match no case, which
     * ends the chain.
     */
    private int attemptCount;
    /**
     * An empty value means no ad is ready. show() called with an empty key still sends the
     * position event but shows nothing.
     */
    private String pendingAdKey = "";

    public interface InterstitialCloseListener {
        void onAdClosed();
    }

    public InterstitialAds(Context context) {
        this.context = context;
        this.adConfig = new AppPreferences(context);
        // AdMob goes first by default; loadAds() replaces this value.
        this.order = 1;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void setCloseListener(InterstitialCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Each branch uses the object that the matching loader stored, so show() relies on a
     * successful load from that network.
     */
    public void show() {
        if(!adConfig.isPremium()) {
            MainApplication.sendAdsPositionEvent(pendingAdKey, context.getClass().getSimpleName());
            // The StartApp ad is given its display listener at show time, whereas AdMob and
            // Facebook report dismissal through the listeners attached when they were loaded.
            if (startAppKey.equals(pendingAdKey)) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        if (closeListener != null) {
                            Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": close interstitial startapp ");
                            closeListener.onAdClosed();
                        }
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adClicked(Ad ad) {
                        MainApplication.sendAdsClickEvent(startAppKey, context.getClass().getSimpleName());
                    }

                    @Override
                    public void adNotDisplayed(Ad arg0) {
                    }
                });
            } else if (admobKey.equals(pendingAdKey)) {
                admobInterstitial.show();
            } else if (facebookKey.equals(pendingAdKey)) {
                facebookInterstitial.show();
            }
            // Cleared whichever key was used, so isAdReady() stays false and show() shows nothing
            // until a later load succeeds.
            adReady = false;
            pendingAdKey = "";
            if (reloadAfterShow) loadAds();
        }
    }

    /**
     * Uses the same fallback table as BannerAds.tryNextNetwork(). Order 1 tries AdMob, Facebook,
     * StartApp; order 0 tries Facebook, AdMob, StartApp; any other order value tries nothing.
     */
    private void tryNextNetwork() {
        attemptCount++;
        switch (order) {
            case 0: // Facebook
                switch (attemptCount) {
                    // First attempt
                    case 1:
                        loadFacebookInterstitial();
                        break;
                    // Second attempt
                    case 2:
                        loadAdmobInterstitial();
                        break;
                    // Third attempt
                    case 3:
                        loadStartAppInterstitial();
                        break;
                }
                break;
            case 1: // Admob
                switch (attemptCount) {
                    // First attempt
                    case 1:
                        loadAdmobInterstitial();
                        break;
                    // Second attempt
                    case 2:
                        loadFacebookInterstitial();
                        break;
                    // Third attempt
                    case 3:
                        loadStartAppInterstitial();
                        break;
                }
                break;
        }
    }

    public void loadAds() {
        // While an earlier ad is still unshown, nothing is loaded, so the ad that pendingAdKey
        // names stays the one show() displays.
        if (!adConfig.isPremium() && !adReady) {
            attemptCount = 0;
            // A stored value of 100 means the order is picked at random; any other value is taken
            // directly as the order.
            int networkPercent = adConfig.getChooseAd();

            // Choose randomly to display priority between Facebook and Admob
            if (networkPercent == 100) {
                Random r = new Random();
                // Values 1 and 2 of nextInt(3) put AdMob first and 0 puts Facebook first, so AdMob
                // leads about two times in three.
                int i = r.nextInt(3);
                if (i > 0) this.order = 1;
                else this.order = 0;

            } else this.order = networkPercent;
            tryNextNetwork();
        }
    }

    /**
     * Creates a new InterstitialAd for each attempt; a unit id equal to "banned" skips to the next
     * network without a request.
     */
    private void loadAdmobInterstitial() {

        if (!adConfig.getAdmobInterstitial().equals("banned")) {
            Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": load admobAd");
            admobInterstitial = new InterstitialAd(context);
            admobInterstitial.setAdUnitId(adConfig.getAdmobInterstitial());

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            admobInterstitial.loadAd(adRequest);

            // The listener is attached after loadAd(). It also carries the close event that show()
            // later triggers for AdMob.
            admobInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": Not  Display interstitial Admob " + errorCode);

                    tryNextNetwork();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Rechecks the unit id when the ad arrives. If it became "banned" during the
                    // request, the ad is not marked ready and the chain continues.
                    if (!adConfig.getAdmobInterstitial().equals("banned")) {
                        // Only the first network to succeed claims pendingAdKey, so a late success
                        // cannot replace the ad that show() will display.
                        if (!adReady) {
                            Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": Display interstitial Admob ");
                            pendingAdKey = admobKey;
                            adReady = true;
                        }
                    } else
                        tryNextNetwork();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (closeListener != null) {
                        Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": close interstitial Admob ");
                        closeListener.onAdClosed();
                    }
                }
            });

        }
        else {
            Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": banned  Display interstitial admob " );
            tryNextNetwork();
        }
    }

    private void loadFacebookInterstitial() {

        if (!adConfig.getFacebookInterstitial().equals("banned")) {
            Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": load facebookAd");
            // Releases the previous Facebook ad object before the field is overwritten.
            if (facebookInterstitial != null) facebookInterstitial.destroy();
            facebookInterstitial = new com.facebook.ads.InterstitialAd(context, adConfig.getFacebookInterstitial());

            facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    if (closeListener != null) {
                        Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": close interstitial facebook ");
                        closeListener.onAdClosed();
                    }
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": Not  Display interstitial facebook " + adError.getErrorMessage());

                    // An error moves the chain on to the next attempt.
                    tryNextNetwork();
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad arg0) {
                    if (!adConfig.getFacebookInterstitial().equals("banned")) {
                        if (!adReady) {
                            Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": Display interstitial Facebook ");
                            pendingAdKey = facebookKey;
                            adReady = true;
                        }
                    } else
                        tryNextNetwork();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad arg0) {
                    MainApplication.sendAdsClickEvent(facebookKey, context.getClass().getSimpleName());
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad arg0) {
                }

            });

            facebookInterstitial.loadAd();
        }
        else {
            Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": banned  Display interstitial facebook " );
            tryNextNetwork();
        }
    }

    /**
     * Last step of every chain. No "banned" check applies here, and a failure only logs. adReady
     * stays false, so a later loadAds() can start a new chain.
     */
    private void loadStartAppInterstitial() {
        Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": load startAppAd");
        startAppAd = new StartAppAd(context);
        startAppAd.loadAd(new AdEventListener() {

                              @Override
                              public void onReceiveAd(Ad arg0) {
                                  if (!adReady) {
                                      Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": Display interstitial StartApp ");
                                      pendingAdKey = startAppKey;
                                      adReady = true;
                                  }
                              }

                              @Override
                              public void onFailedToReceiveAd(Ad arg0) {
                                  Logger.logInfo("InterstitialAds", context.getClass().getSimpleName() + ": Not Display interstitial StartApp ");
                              }
                          }

        );
    }

    /**
     * Only the StartApp ad receives lifecycle calls here.
     */
    public void onPause() {
        if (startAppAd != null) startAppAd.onPause();
    }

    public void onResume() {
        if (startAppAd != null) startAppAd.onResume();
    }

    /**
     * Only the Facebook ad has a destroy call here.
     */
    public void onDestroy() {
        if (facebookInterstitial != null) facebookInterstitial.destroy();
    }
}
