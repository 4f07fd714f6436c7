/*
 * Loads one native ad by trying Admob, Facebook and StartApp in an order picked for each load,
 * then inflates a view for whichever one succeeded. Callers set the layout style, media and
 * listener, call loadAds(), and call show() for the view once AdLoadListener.onResult reports
 * success. Each failure callback calls tryNextSource(), which advances step through the chosen
 * order. The StartApp stage falls back to a recommended app when it has nothing new. The load
 * callbacks fill currentSource, facebookAd, startAppAd, admobView or recommendedApp, and show()
 * reads them to pick and build the view.
 */
package com.jalrito.advertisement.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.kts.RecommendAppManager;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.utilscommon.view.ViewUtils;
import com.jalrito.videocutter.util.AppUtils;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NativeAdLoader {

    /**
     * Source codes stored in currentSource; show() switches on them.
     */
    private final int admobSource = 101;
    private final int startAppSource = 102;
    private final int facebookSource = 103;
    /**
     * Also the getChooseAd() value that makes loadAds() pick the order at random, and the starting
     * currentSource, which sends show() straight to the recommended-app case.
     */
    public final int randomSource = 100;

    private NativeAd facebookAd;
    private NativeAdDetails startAppAd;

    /**
     * Inflated Admob container from the latest loadAdmob(); show() returns it as is without
     * building anything.
     */
    private FrameLayout admobView;
    private RecommendApp recommendedApp;
    private AdLoadListener listener;
    /**
     * Set only when a network reports success while a listener is attached; the recommended-app
     * fallback leaves it unchanged.
     */
    private int currentSource = randomSource;

    /**
     * Set by the first Admob or Facebook success and never reset here, so later Admob and Facebook
     * load callbacks report nothing; the StartApp callback does not check it.
     */
    public boolean adLoaded = false;
    private boolean mediaEnabled = true;
    private AppPreferences adConfig;
    private Context context;

    private LayoutStyle layoutStyle = LayoutStyle.FULL;
    /**
     * Once reloadAds() sets it, every later loadAdmob() on this instance skips straight to the
     * next source.
     */
    private boolean forceFallback = false;
    /**
     * step counts attempts within one loadAds() pass and starts at 0; sourceOrder 1 means Admob
     * first and 0 means Facebook first.
     */
    private int step, sourceOrder = 1;

    /**
     * Preferences are read through the application context, while inflation, Glide and activity
     * launches use the context passed here.
     */
    public NativeAdLoader(Context context) {
        adConfig = new AppPreferences(context.getApplicationContext());
        this.context = context;
    }

    /**
     * Call before loadAds(): loadAdmob() reads the style at load time and the view builders read
     * it again in show().
     */
    public NativeAdLoader setLayoutStyle(LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
        return this;
    }

    /**
     * Only Facebook views use this: true plays the ad in its MediaView, false shows the cover
     * image in the banner slot instead.
     */
    public NativeAdLoader setMediaEnabled(boolean mediaEnabled) {
        this.mediaEnabled = mediaEnabled;
        return this;
    }

    /**
     * Returns null when no source has content, for example when nothing has loaded and no
     * recommended app was picked.
     */
    public View show() {
        Logger.logInfo("NativeAds", "showAdApi" + currentSource);
        View view = null;
        // A missing ad falls through to the next source, ending with the recommended app
        switch (this.currentSource) {
            // This case breaks unconditionally, so an Admob result never falls back to other
            // sources.
            case admobSource:
                MainApplication.sendAdsPositionEvent("NATIVE_ADMOB", context.getClass().getSimpleName());
                view = admobView;
                break;
            // A position event fires for each case passed through: currentSource 103 with no
            // facebookAd sends NATIVE_FACEBOOK, then NATIVE_STARTAPP, then tries the recommended
            // app.
            case facebookSource:
                MainApplication.sendAdsPositionEvent("NATIVE_FACEBOOK", context.getClass().getSimpleName());
                if (facebookAd != null) {
                    view = buildFacebookView(facebookAd);
                    break;
                }
            case startAppSource:
                MainApplication.sendAdsPositionEvent("NATIVE_STARTAPP", context.getClass().getSimpleName());
                if (startAppAd != null) {
                    view = buildStartAppView(startAppAd);
                    break;
                }
            default:
                if (recommendedApp != null) {
                    MainApplication.sendHomeAdsEvent("NATIVE" + recommendedApp.getId(), context.getClass().getSimpleName());
                    view = buildRecommendView(recommendedApp);
                }
        }
        return view;
    }

    /**
     * Binds the Facebook ad's assets into the layout for layoutStyle; titleView, subtitleView,
     * iconView and adChoicesLayout are used without null checks, so every layout used here must
     * contain them.
     */
    public View buildFacebookView(NativeAd nativeAd) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout adView = (FrameLayout) inflater.inflate(layoutResId(), null, false);

        String adTitle = nativeAd.getAdTitle();
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        String adSocialContext = nativeAd.getAdSocialContext();
        String adCtaText = nativeAd.getAdCallToAction();
        String adDescription = nativeAd.getAdBody();

        NativeAdViews viewHolder = new NativeAdViews(adView);
        viewHolder.titleView.setText(adTitle);
        if (viewHolder.descriptionView != null) {
            viewHolder.descriptionView.setText(adDescription);
        }
        viewHolder.subtitleView.setText(adSocialContext);
        NativeAd.downloadAndDisplayImage(adIcon, viewHolder.iconView);

        // With a banner slot, exactly one of MediaView and banner image stays visible; a layout
        // with R.id.banner therefore also needs R.id.native_ad_media.
        if (viewHolder.bannerView != null) {
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            if (!mediaEnabled) {
                NativeAd.downloadAndDisplayImage(adCoverImage, viewHolder.bannerView);
                nativeAdMedia.setVisibility(View.GONE);
            } else {
                nativeAdMedia.setNativeAd(nativeAd);
                nativeAdMedia.setVisibility(View.VISIBLE);
                viewHolder.bannerView.setVisibility(View.GONE);
            }
        }

        if (viewHolder.installButton != null) {
            viewHolder.installButton.setText(adCtaText);
        }

        Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": nativeAd.getAdTitle()" + nativeAd.getAdTitle());

        AdChoicesView adChoicesView = new AdChoicesView(context.getApplicationContext(), nativeAd, true);
        final LinearLayout adChoicesLayout = adView.findViewById(R.id.adChoicesLayout);
        // Index 0 places the AdChoices view before any children the layout already holds.
        adChoicesLayout.addView(adChoicesView, 0);

        // Only the title and install button are registered as clickable for the ad.
        List<View> clickableViews = new ArrayList<>();
        if (viewHolder.titleView != null)
            clickableViews.add(viewHolder.titleView);
        if (viewHolder.installButton != null)
            clickableViews.add(viewHolder.installButton);

        nativeAd.registerViewForInteraction(adView, clickableViews);
        // The tag is the title, the same value loadFacebook() recorded with addAdId().
        adView.setTag(nativeAd.getAdTitle());
        return adView;
    }

    public View buildStartAppView(final NativeAdDetails nativeAd) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout adView = (FrameLayout) inflater.inflate(layoutResId(), null, false);
        // An impression is sent every time a view is built, so two show() calls report two
        // impressions.
        nativeAd.sendImpression(context);
        // The whole card and the install button each send the click event and the StartApp click.
        adView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainApplication.sendAdsClickEvent("NATIVE_STARTAPP", context.getClass().getSimpleName());
                nativeAd.sendClick(context);
            }
        });

        NativeAdViews viewHolder = new NativeAdViews(adView);
        viewHolder.titleView.setText(nativeAd.getTitle());
        if (viewHolder.descriptionView != null) {
            viewHolder.descriptionView.setText(nativeAd.getDescription());
        }

        // Image load failures are ignored, so the text still shows.
        try {
            if (viewHolder.bannerView != null) {
                com.bumptech.glide.Glide.with(context).load(nativeAd.getImageUrl()).into(viewHolder.bannerView);
            }
            com.bumptech.glide.Glide.with(context).load(nativeAd.getSecondaryImageUrl()).into(viewHolder.iconView);
        } catch (Exception e) {
        }

        if (viewHolder.installButton != null) {
            viewHolder.installButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainApplication.sendAdsClickEvent("NATIVE_STARTAPP", context.getClass().getSimpleName());
                    nativeAd.sendClick(context);
                }
            });
        }

        final LinearLayout adChoicesLayout = adView.findViewById(R.id.adChoicesLayout);
        // StartApp supplies no AdChoices view, so a local ad badge fills that slot.
        ImageView imgView = new ImageView(context);
        imgView.setImageResource(R.drawable.ic_ad);

        adChoicesLayout.addView(imgView, 0);

        Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": Display Native startapp");
        // The package name matches the id loadStartApp() recorded with addAdId().
        adView.setTag(nativeAd.getPackacgeName());
        return adView;
    }

    /**
     * MINI, BANNER, BANNER2 and NOBANNER each map to their own layout; FULL falls to the final
     * branch, the recommended-app item layout.
     */
    private int layoutResId() {
        return layoutStyle.equals(LayoutStyle.MINI) ? R.layout.ad_native_mini :
                layoutStyle.equals(LayoutStyle.BANNER) ? R.layout.ad_native_banner :
                        layoutStyle.equals(LayoutStyle.BANNER2) ? R.layout.ad_native_banner2 :
                                layoutStyle.equals(LayoutStyle.NOBANNER) ? R.layout.ad_native_nobanner : R.layout.recommend_app_item_recycler;
    }

    /**
     * Builds a card for a recommended app and records its id, the same id used in the store URLs,
     * with addAdId().
     */
    public View buildRecommendView(final RecommendApp recommendApp) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout recommendView = (FrameLayout) inflater.inflate(layoutResId(), null, false);
        recommendView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a click on the card body sends the click event; the install button opens
                // the store without sending it.
                MainApplication.sendHomeAdsClickEvent(recommendApp.getId(), context.getClass().getSimpleName());
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + recommendApp.getId())));
                } catch (Exception e) {
                    try {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId())));
                    } catch (Exception ex) {
                    }
                }
            }
        });

        NativeAdViews viewHolder = new NativeAdViews(recommendView);

        Logger.logInfo("NativeAds", "recommendApp.getTitle()" + recommendApp.getTitle());
        viewHolder.titleView.setText(recommendApp.getTitle());

        if (viewHolder.descriptionView != null) {
            viewHolder.descriptionView.setText(recommendApp.getDescription());
        }
        try {
            com.bumptech.glide.Glide.with(context).load(recommendApp.getUrlIcon()).into(viewHolder.iconView);
            // bannerView is not null-checked here; a failure in either image load is caught and
            // logged.
            com.bumptech.glide.Glide.with(context).load(recommendApp.getUrlBanner()).into(viewHolder.bannerView);
        } catch (Exception e) {
            Logger.logInfo("NativeAds", AppUtils.getStackTraceString(e));
        }

        if (viewHolder.installButton != null) {
            viewHolder.installButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + recommendApp.getId())));
                    } catch (Exception e) {
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId())));
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
        // A null id is not recorded, but it is still set as the tag.
        if (recommendApp.getId() != null)
            adConfig.addAdId(recommendApp.getId());
        // The tag carries the same value that was recorded with addAdId() above.
        recommendView.setTag(recommendApp.getId());
        return recommendView;
    }

    // Loads the next ad network in the chosen order; StartApp is always the last one
    private void tryNextSource() {
        // step runs from 1 to 3; any other step, or a sourceOrder other than 0 or 1, matches no
        // case and nothing loads.
        step++;
        switch (sourceOrder) {
            case 0:
                switch (step) {
                    case 1:
                        loadFacebook();
                        break;
                    case 2:
                        loadAdmob();
                        break;
                    case 3:
                        loadStartApp();
                        break;
                }
                break;
            case 1:
                switch (step) {
                    case 1:
                        loadAdmob();
                        break;
                    case 2:
                        loadFacebook();
                        break;
                    case 3:
                        loadStartApp();
                        break;
                }
                break;
        }
    }

    public void loadAds() {
        // Premium users get no load and no listener callback; otherwise step is reset so the pass
        // starts at the first network of the order.
        if (!adConfig.isPremium()) {
            step = 0;
            int chooseAd = adConfig.getChooseAd();
            if (chooseAd == randomSource) {
                // nextInt(3) yields 0, 1 or 2, and both 1 and 2 pick order 1, so Admob leads about
                // two loads in three and Facebook one in three.
                sourceOrder = new Random().nextInt(3) > 0 ? 1 : 0;
            } else sourceOrder = chooseAd;
            tryNextSource();
        }
    }

    /**
     * Starts a new pass with Admob excluded for the rest of this loader's life; adLoaded keeps its
     * value.
     */
    public void reloadAds() {
        forceFallback = true;
        loadAds();
    }

    private void loadAdmob() {
        // A "banned" config or a forced fallback skips Admob without making a request.
        if (adConfig.getAdmobNative().equals("banned") || forceFallback) {
            Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": banned display Native admobAdExpress");
            tryNextSource();
        } else {
            Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": load admobAdExpress");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // FULL, BANNER and BANNER2 share one Admob layout; every LayoutStyle value has a
            // branch, so admobView is set before the lookup below.
            if (layoutStyle.equals(LayoutStyle.FULL) || layoutStyle.equals(LayoutStyle.BANNER2) || layoutStyle.equals(LayoutStyle.BANNER)) {
                admobView = (FrameLayout) inflater.inflate(R.layout.ad_native_view_admob, null, false);
            } else if (layoutStyle.equals(LayoutStyle.NOBANNER)) {
                admobView = (FrameLayout) inflater.inflate(R.layout.ad_native_view_admob_nobanner, null, false);
            } else if (layoutStyle.equals(LayoutStyle.MINI)) {
                admobView = (FrameLayout) inflater.inflate(R.layout.ad_native_view_admob_mini, null, false);
            }

            final NativeExpressAdView expressView = (NativeExpressAdView) admobView.findViewById(R.id.nativeExpressAdView);

            // Video creatives start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            expressView.setVideoOptions(videoOptions);
            expressView.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            expressView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    // admobView is already in place, so show() can return it once currentSource is
                    // set; without a listener adLoaded still becomes true, but currentSource stays
                    // unchanged.
                    if (!adLoaded) {
                        adLoaded = true;
                        if (listener != null) {
                            currentSource = admobSource;
                            listener.onResult(NativeAdLoader.this, true);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": Not display Native admobAdExpress " + errorCode);
                    tryNextSource();
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            expressView.loadAd(adRequest);
        }
    }

    private void loadFacebook() {
        // The configured Facebook native value is also the placement id passed to NativeAd, unless
        // it is "banned".
        if (adConfig.getFacebookNative().equals("banned")) {
            Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": banned display Native facebookAd");
            tryNextSource();
        } else {
            Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": load facebookAd");
            try {
                final NativeAd nativeAd = new NativeAd(context, adConfig.getFacebookNative());
                nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": Not display Native facebookAd" + adError.getErrorMessage());
                        tryNextSource();
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": onAdLoaded facebookAd");

                        if (!adLoaded) {
                            // Ignores callbacks for any ad other than the one created in this
                            // call.
                            if (ad != nativeAd) {
                                return;
                            }
                            if (listener != null) {
                                currentSource = facebookSource;
                                facebookAd = nativeAd;
                                // Records the title, which buildFacebookView also uses as the view
                                // tag.
                                adConfig.addAdId(facebookAd.getAdTitle());
                                listener.onResult(NativeAdLoader.this, true);
                            }
                            adLoaded = true;
                        }
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        MainApplication.sendAdsClickEvent("NATIVE_FACEBOOK", context.getClass().getSimpleName());
                    }
                });
                nativeAd.loadAd();
            } catch (Exception e) {
                Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": Exception display Native facebookAd");
                // A failure while constructing or starting the load moves to the next network,
                // just as onError does.
                tryNextSource();
            }
        }
    }

    /**
     * The final stage: it never calls tryNextSource() and ends with a StartApp ad, a recommended
     * app, or onResult(null, false).
     */
    private void loadStartApp() {
        Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": load startAppAd");
        final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);
        // Asks for 3 ads, so there are alternatives when some were already recorded.
        startAppNativeAd.loadAd((new NativeAdPreferences()).setAdsNumber(3).setPrimaryImageSize(4), new AdEventListener() {
            public void onReceiveAd(Ad ad) {
                Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": onReceiveAd startAppAd");

                boolean chose = false;
                // Takes the first ad whose package name is not yet in getAdIds(): if the ads are
                // A, B and C and A was recorded before, B is chosen and recorded; chose becomes
                // true even without a listener.
                for (NativeAdDetails naAd : startAppNativeAd.getNativeAds()) {
                    if (adConfig.getAdIds().contains(naAd.getPackacgeName())) {
                        continue;
                    }
                    if (listener != null) {
                        currentSource = startAppSource;
                        startAppAd = naAd;
                        adConfig.addAdId(startAppAd.getPackacgeName());
                        listener.onResult(NativeAdLoader.this, true);
                    }
                    chose = true;
                    break;
                }
                // When every returned ad was already recorded, or none came back, this falls back
                // to a recommended app; currentSource is untouched, so show() reaches that app
                // only through its default case or by falling through.
                if (!chose) {
                    Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": Not Display Native startapp");
                    recommendedApp = RecommendAppManager.getInstance().pickRecommendApp(context, false);
                    if (recommendedApp != null && listener != null) {
                        listener.onResult(NativeAdLoader.this, true);
                    } else if (listener != null) {
                        listener.onResult(null, false);
                    }
                }
            }

            public void onFailedToReceiveAd(Ad ad) {
                Logger.logInfo("NativeAds", context.getClass().getSimpleName() + ": Not Display Native startapp" + startAppNativeAd.getErrorMessage());
                // Same fallback as when every received ad was already recorded.
                recommendedApp = RecommendAppManager.getInstance().pickRecommendApp(context, false);
                if (recommendedApp != null && listener != null) {
                    listener.onResult(NativeAdLoader.this, true);
                } else if (listener != null) {
                    listener.onResult(null, false);
                }
            }
        });
    }

    /**
     * Must be set before loadAds(): without it no result is reported, and the network paths leave
     * currentSource unchanged.
     */
    public NativeAdLoader setListener(AdLoadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Success comes with this loader; failure comes with a null loader.
     */
    public interface AdLoadListener {
        void onResult(NativeAdLoader loader, boolean success);
    }

    /**
     * Selects the inflated layout in layoutResId() and the Admob container in loadAdmob().
     */
    public enum LayoutStyle {
        FULL,
        NOBANNER,
        MINI,
        BANNER,
        BANNER2
    }

    /**
     * Holds the parts of a native layout; any field is null when the layout lacks that id.
     */
    public class NativeAdViews {
        public final CardView installLayout;
        public final TextView descriptionView;
        public final TextView installButton;
        public final ImageView iconView;
        public final ImageView bannerView;
        public final TextView titleView;
        public final TextView subtitleView;

        public NativeAdViews(View view) {
            iconView = view.findViewById(R.id.icon);
            bannerView = view.findViewById(R.id.banner);
            descriptionView = view.findViewById(R.id.description);
            installLayout = view.findViewById(R.id.install_layout);
            installButton = view.findViewById(R.id.install);
            // This is an inner class, so it styles the button with the outer loader's context.
            if (installButton != null) {
                ViewUtils.styleButton(context, installButton);
            }
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subTitle);
        }
    }
}
