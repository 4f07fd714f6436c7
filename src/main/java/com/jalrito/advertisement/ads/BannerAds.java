/*
 * Fills a RelativeLayout with one bottom-aligned banner by trying up to three ad networks in turn
 * until one delivers. start() builds the shared layout parameters, picks whether Facebook or AdMob
 * goes first, and calls tryNextNetwork(), which bumps attemptIndex and dispatches to a loader.
 * Each loader's failure callback, or a unit id equal to "banned", calls tryNextNetwork() again,
 * and StartApp is the third attempt in both orders. The bannerShown flag lets only the first
 * successful network place its view, and BannerStateListener hears when the container is shown or
 * hidden. The host forwards pause, resume and destroy calls so the created views are paused and
 * released.
 */
package com.jalrito.advertisement.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.util.Random;

/**
 * Each instance is tied to one Context and one container. getAdSize(), getFacebookAdSize() and
 * adjustContainerHeight() set the container's height through container.getLayoutParams(), so the
 * container must already have layout parameters when a load starts.
 */
public class BannerAds {
    /**
     * Set to true by whichever network first displays. Nothing in this class sets it back to
     * false, so a second start() on the same instance can load ads, but none of them will replace
     * the banner.
     */
    public boolean bannerShown = false;
    private Context context;
    private RelativeLayout container;
    private AppPreferences adConfig;
    private AdView admobView;
    private com.facebook.ads.AdView facebookView;
    /**
     * Selects which fallback sequence tryNextNetwork() follows; start() overwrites it before every
     * run.
     */
    private int networkOrder = 1; // 0 : facebook, 1:admob
    /**
     * Created in start() and shared by all three loaders, so they rely on start() having run
     * first.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private BannerStateListener listener;
    /**
     * Counts attempts in the current run: start() resets it to 0, and each tryNextNetwork() call
     * adds one before dispatching.
     */
    private int attemptIndex;

    public BannerAds(Context context, RelativeLayout container) {
        // Preferences are built from the application context, while the raw context is kept for
        // creating ad views and for the screen name used in logs and events.
        this.adConfig = new AppPreferences(context.getApplicationContext());
        this.container = container;
        this.context = context;
    }

    public void setBannerStateListener(BannerStateListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        if (admobView != null) admobView.pause();
    }

    public void onResume() {
        if (admobView != null) admobView.resume();
    }

    /**
     * Only the AdMob and Facebook views are destroyed here; the StartApp Banner is not kept in a
     * field.
     */
    public void onDestroy() {
        if (admobView != null) admobView.destroy();
        if (facebookView != null) facebookView.destroy();
    }

    /**
     * Advances the fallback chain. With networkOrder 1 the attempts run AdMob, Facebook, StartApp;
     * with 0 they run Facebook, AdMob, StartApp. Once attemptIndex passes 3, or if networkOrder is
     * neither 0 nor 1, no case matches and nothing further is loaded.
     */
    private void tryNextNetwork() {
        attemptIndex++;
        switch (networkOrder) {
            case 0: // Facebook
                switch (attemptIndex) {
                    // First attempt
                    case 1:
                        loadFacebookBanner();
                        break;
                    // Second attempt
                    case 2:
                        loadAdmobBanner();
                        break;
                    // Third attempt
                    case 3:
                        loadStartAppBanner();
                        break;
                }
                break;
            case 1: // Admob
                switch (attemptIndex) {
                    // First attempt
                    case 1:
                        loadAdmobBanner();
                        break;
                    // Second attempt
                    case 2:
                        loadFacebookBanner();
                        break;
                    // Third attempt
                    case 3:
                        loadStartAppBanner();
                        break;
                }
                break;
        }
    }

    /**
     * For premium users no views are touched and no banner appears; otherwise the chain restarts
     * from the first attempt.
     */
    public void start() {
        if (!adConfig.isPremium()) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            attemptIndex = 0;
            // A stored value of 100 means the order is picked at random; any other value is used
            // directly as networkOrder.
            int networkPercent = adConfig.getChooseAd();

            if (networkPercent == 100) {
                // Choose randomly to display priority between Facebook and Admob
                Random r = new Random();
                // nextInt(3) yields 0, 1 or 2. Values 1 and 2 put AdMob first and only 0 puts
                // Facebook first, so AdMob leads in about two runs out of three.
                int i = r.nextInt(3);
                if (i > 0) this.networkOrder = 1;
                else this.networkOrder = 0;
            } else this.networkOrder = networkPercent;
            tryNextNetwork();
        }
    }

    /**
     * Creates a fresh AdView on each attempt and requests an ad sized for the screen; a unit id
     * equal to "banned" skips straight to the next network without a request.
     */
    private void loadAdmobBanner() {
        if (!adConfig.getAdmobBanner().equals("banned")) {
            admobView = new AdView(context);
            admobView.setAdUnitId(adConfig.getAdmobBanner());
            // getAdSize() also sets the container height as a side effect, so the container is
            // resized before any ad arrives.
            admobView.setAdSize(getAdSize());
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            admobView.loadAd(adRequest);
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.logInfo("BannerAds", context.getClass().getSimpleName() + ": Not display banner Admob " + errorCode);

                    // A failed load moves the chain on to the next attempt.
                    tryNextNetwork();
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The unit id is checked again when the ad arrives. If the stored value became
                    // "banned" while the request was in flight, the ad is dropped and the chain
                    // moves on.
                    if (!adConfig.getAdmobBanner().equals("banned")) {
                        // Guards against a late success after another network has already filled
                        // the container; in that case the loaded view is simply not added.
                        if (!bannerShown) {
                            MainApplication.sendAdsPositionEvent("banner admob", context.getClass().getSimpleName());
                            // Clears whatever the container held before this view is added.
                            container.removeAllViews();
                            container.setVisibility(View.VISIBLE);
                            if (listener != null) listener.onVisibilityChanged(true);
                            container.addView(admobView, layoutParams);
                            Logger.logInfo("BannerAds", context.getClass().getSimpleName() + ": Display banner Admob");
                            bannerShown = true;
                        }
                    } else
                        tryNextNetwork();
                }
            });
        }
        else {
            Logger.logInfo("BannerAds", context.getClass().getSimpleName() + ": banned display banner admob" );
            tryNextNetwork();
        }

    }

    /**
     * Follows the same flow as loadAdmobBanner(), but the Facebook view receives its id and size
     * in the constructor, and its listener is attached before loadAd() is called.
     */
    private void loadFacebookBanner() {
        if (!adConfig.getFacebookBanner().equals("banned")) {
            facebookView = new com.facebook.ads.AdView(context, adConfig.getFacebookBanner(), getFacebookAdSize());
            facebookView.setAdListener(new com.facebook.ads.AdListener() {

                @Override
                public void onAdLoaded(com.facebook.ads.Ad arg0) {
                    if (!adConfig.getFacebookBanner().equals("banned")) {
                        if (!bannerShown) {
                            MainApplication.sendAdsPositionEvent("banner Facebook", context.getClass().getSimpleName());
                            container.removeAllViews();
                            container.setVisibility(View.VISIBLE);
                            if (listener != null) listener.onVisibilityChanged(true);
                            container.addView(facebookView, layoutParams);
                            Logger.logInfo("BannerAds", context.getClass().getSimpleName() + ": Display banner Facebook");
                            bannerShown = true;
                        }
                    } else
                        tryNextNetwork();
                }

                @Override
                public void onError(com.facebook.ads.Ad arg0, com.facebook.ads.AdError arg1) {
                    Logger.logInfo("BannerAds", context.getClass().getSimpleName() + ": Not display banner Facebook " + arg1.getErrorMessage());

                    // An error continues the chain, as an AdMob failure does.
                    tryNextNetwork();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad arg0) {
                    MainApplication.sendAdsClickEvent("banner facebook", context.getClass().getSimpleName());
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad arg0) {
                }
            });
            facebookView.loadAd();
        }
        else {
            Logger.logInfo("BannerAds", context.getClass().getSimpleName()+": banned display banner facebook" + context.getClass().getSimpleName());
            tryNextNetwork();
        }
    }

    /**
     * Places the StartApp Banner in the container right away, before any ad arrives, and makes the
     * container visible only once onReceiveAd fires. It does nothing if a banner is already shown.
     * As the last attempt, its failure does not call tryNextNetwork(); instead it empties and
     * hides the container and reports false to the listener.
     */
    private void loadStartAppBanner() {

        if (!bannerShown) {
            // Sizes the container with the same breakpoints the other networks use, because no
            // size is passed to Banner.
            adjustContainerHeight();
            container.removeAllViews();
            Banner bannerView = new Banner(context);
            container.addView(bannerView, layoutParams);

            bannerView.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    if (!bannerShown) {
                        container.setVisibility(View.VISIBLE);
                        if (listener != null) listener.onVisibilityChanged(true);
                        MainApplication.sendAdsPositionEvent("banner startapp", context.getClass().getSimpleName());
                        Logger.logInfo("BannerAds", context.getClass().getSimpleName() + ": Display banner startapp");
                        bannerShown = true;
                    }
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    Logger.logInfo("BannerAds", context.getClass().getSimpleName() + ": Not Display banner startapp");
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                    if (listener != null) listener.onVisibilityChanged(false);
                }

                @Override
                public void onClick(View view) {
                    MainApplication.sendAdsClickEvent("banner startapp", context.getClass().getSimpleName());
                }
            });
        }
    }


    /**
     * Chooses an AdMob size from the screen's smallest width in dp and sets the container height
     * to match in pixels. For example, 1080 x 1920 px at density 3 gives 360 dp, so BANNER and a
     * height of 150 px. A screen of 1600 x 2560 px at density 2 gives 800 dp, so LEADERBOARD and
     * 180 px. The diagonal in inches is only logged.
     */
    public AdSize getAdSize() {
        WindowManager winMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = winMgr.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        AdSize adSize = null;
        float scaleFactor = dm.density;
        float adWidthPixels = dm.widthPixels;
        float adHeightPixels = dm.heightPixels;
        float widthDpi = dm.xdpi;
        float heightDpi = dm.ydpi;
        float widthInches = adWidthPixels / widthDpi;
        float heightInches = adHeightPixels / heightDpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        Logger.logInfo("com.jalrito.reverservideo", "diagonalInches: " + diagonalInches);
        // Dividing by density converts pixels to dp, and taking the smaller side makes the choice
        // the same in portrait and landscape.
        float smallestWidth = Math.min(adWidthPixels / scaleFactor, adHeightPixels / scaleFactor);
        // The comparisons are strict, so exactly 720 dp falls to the FULL_BANNER branch and
        // exactly 600 dp to BANNER.
        if (smallestWidth > 720) {
            //Device is a 10" tablet
            Logger.logInfo("com.jalrito.reverservideo", "//Device is a 10 tablet: " + smallestWidth);
            adSize = AdSize.LEADERBOARD;
            container.getLayoutParams().height = (int) (scaleFactor*90);
        } else if (smallestWidth > 600) {
            //Device is a 7" tablet
            Logger.logInfo("com.jalrito.reverservideo", "//Device is a 7 tablet: " + smallestWidth);
            adSize = AdSize.FULL_BANNER;
            container.getLayoutParams().height = (int) (scaleFactor*60);

        } else {
            //Device is a <7" tablet
            Logger.logInfo("com.jalrito.reverservideo", "//Device is a <7  tablet: " + smallestWidth);
            adSize = AdSize.BANNER;
            container.getLayoutParams().height = (int) (scaleFactor*50);
        }
        return adSize;
    }

    /**
     * Uses the same dp breakpoints as getAdSize(), but picks only between the 90 and 50 Facebook
     * heights. Above 720 dp the ad is 90 dp tall and otherwise 50 dp, while the container is still
     * set to 60 dp between 600 and 720 dp.
     */
    public com.facebook.ads.AdSize getFacebookAdSize() {
        WindowManager winMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = winMgr.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        com.facebook.ads.AdSize adSize = null;
        float scaleFactor = dm.density;
        float adWidthPixels = dm.widthPixels;
        float adHeightPixels = dm.heightPixels;
        float smallestWidth = Math.min(adWidthPixels / scaleFactor, adHeightPixels / scaleFactor);
        if (smallestWidth > 720) {
            //Device is a 10" tablet
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
            container.getLayoutParams().height = (int) (scaleFactor*90);


        } else if (smallestWidth > 600) {
            //Device is a 7" tablet
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
            container.getLayoutParams().height = (int) (scaleFactor*60);

        } else {
            //Device is a <7" tablet
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
            container.getLayoutParams().height = (int) (scaleFactor*50);

        }
        return adSize;
}

    /**
     * Applies only the container-height part of the breakpoints, for the StartApp banner, which is
     * given no size. The heights are 90, 60 or 50 dp, multiplied by density to get pixels.
     */
    public void adjustContainerHeight() {
        WindowManager winMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = winMgr.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float scaleFactor = dm.density;
        float adWidthPixels = dm.widthPixels;
        float adHeightPixels = dm.heightPixels;
        float smallestWidth = Math.min(adWidthPixels / scaleFactor, adHeightPixels / scaleFactor);
        if (smallestWidth > 720) {
            //Device is a 10" tablet
            container.getLayoutParams().height = (int) (scaleFactor*90);

        } else if (smallestWidth > 600) {
            //Device is a 7" tablet
            container.getLayoutParams().height = (int) (scaleFactor*60);

        } else {
            //Device is a <7" tablet
            container.getLayoutParams().height = (int) (scaleFactor*50);

        }
    }

    /**
     * Receives true when a banner is put on screen, and false only when the StartApp attempt
     * fails.
     */
    public interface BannerStateListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
