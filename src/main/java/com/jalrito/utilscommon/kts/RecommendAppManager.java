/*
 * Keeps a cached catalogue of promoted apps and related-app groups in AppPreferences, refreshes it
 * from a remote JSON endpoint, and picks one app to promote from it. refreshRecommendApps fetches
 * when nothing is cached and otherwise on about one call in three. syncRecommendApps runs the
 * request asynchronously, stores both lists as JSON, copies this app's own ad settings, and on
 * failure retries against the fallback server. pickRecommendApp later reads the cached JSON back
 * and filters it. The class holds no fields, so all shared state lives in preferences.
 */
package com.jalrito.utilscommon.kts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.kts.model.RecommendAppWordpress;
import com.jalrito.utilscommon.kts.model.RelateApp;
import com.jalrito.utilscommon.settings.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecommendAppManager {


    public void refreshRecommendApps(Context context) {
        try {
            AppPreferences prefs = new AppPreferences(context);
            // An empty string means no list has been stored yet, so the first call always syncs.
            String recommendApps = prefs.getRecommendApp();

            if (recommendApps.equals("")) {
                syncRecommendApps(context, prefs.getRecommendServer());
            } else {
                Random r = new Random();
                // nextInt(3) yields 0, 1 or 2, so a cached list is refreshed on about one call in
                // three.
                int i = r.nextInt(3);
                Logger.logInfo("Api", "i" + i);
                if (i == 1) {
                    syncRecommendApps(context, prefs.getRecommendServer());
                }

            }

        } catch (Exception ex) {
            // A failure while starting the sync is only logged, and the previous cache stays in
            // place.
            Logger.logError("Api", "Error" + ex.getMessage());
        }
    }

    private void syncRecommendApps(final Context context, final String baseUrl) {
        // A client is built on each call from baseUrl, which is either the primary or the fallback
        // server. Retrofit requires that base URL to end in '/'.
        RecommendAppApi api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RecommendAppApi.class);
        Logger.logInfo("Api", "syncRecommendApp-" + baseUrl);
        Call<RecommendAppWordpress> call = api.getPortfolio();
        // enqueue runs the request in the background and delivers the callback later, so this
        // method returns before any preference is written.
        call.enqueue(new Callback<RecommendAppWordpress>() {
            @Override
            public void onResponse(Call<RecommendAppWordpress> call, Response<RecommendAppWordpress> response) {
                try {
                    // A null body, as Retrofit gives for an error status, makes the next line
                    // throw inside the try, which sends control to the fallback retry below.
                    RecommendAppWordpress recommendAppWordpress = response.body();
                    AppPreferences prefs = new AppPreferences(context);
                    List<RecommendApp> recommendApps = recommendAppWordpress.getRecommendApp();
                    List<RelateApp> relateApps = recommendAppWordpress.getRelateApp();

                    // Each list is written only when present, so a response that lacks one list
                    // leaves that cached list unchanged.
                    if (relateApps != null) {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String jsonRelateApps = gson.toJson(relateApps);
                        Logger.logInfo("Api", "jsonRelateApps " +jsonRelateApps);
                        prefs.setRelateApp(jsonRelateApps);
                    }

                    if (recommendApps != null) {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String jsonRecommendApps = gson.toJson(recommendApps);
                        Logger.logInfo("Api", "jsonRecommendApps " +jsonRecommendApps);
                        prefs.setRecommendApp(jsonRecommendApps);

                        // Only the entry whose id equals this app's package name carries settings
                        // for this app. Each ad field overwrites the stored one only when it is
                        // non-null and non-empty, so blank fields keep the previous value or the
                        // built-in default.
                        for (RecommendApp recommendApp : recommendApps) {
                            if (recommendApp.getId().equals(context.getPackageName())) {

                                String admobBanner = recommendApp.getAdmobBanner();
                                if (admobBanner!=null&&!admobBanner.equals("")){

                                    prefs.setAdmobBanner(admobBanner);
                                    Logger.logInfo("Api", "admobBanner"+ admobBanner);
                                }

                                String admobInterstitial = recommendApp.getAdmobInterstitial();
                                if (admobInterstitial!=null&&!admobInterstitial.equals("")){

                                    prefs.setAdmobInterstitial(admobInterstitial);
                                    Logger.logInfo("Api", "admobInterstitial"+ admobInterstitial);

                                }

                                String admobNative = recommendApp.getAdmobNative();
                                if (admobNative!=null&&!admobNative.equals("")){

                                    prefs.setAdmobNative(admobNative);
                                    Logger.logInfo("Api", "admobNative"+ admobNative);

                                }

                                String facebookBanner = recommendApp.getFacebookBanner();
                                if (facebookBanner!=null&&!facebookBanner.equals("")){

                                    prefs.setFacebookBanner(facebookBanner);
                                    Logger.logInfo("Api", "facebookBanner"+ facebookBanner);

                                }

                                String facebookInterstitial = recommendApp.getFacebookInterstitial();
                                if (facebookInterstitial!=null&&!facebookInterstitial.equals("")){

                                    prefs.setFacebookInterstitial(facebookInterstitial);
                                    Logger.logInfo("Api", "facebookInterstitial"+ facebookInterstitial);

                                }

                                String facebookNative = recommendApp.getFacebookNative();
                                if (facebookNative!=null&&!facebookNative.equals("")){

                                    prefs.setFacebookNative(facebookNative);
                                    Logger.logInfo("Api", "facebookNative"+ facebookNative);

                                }

                                String startappAccount = recommendApp.getStartappAccount();
                                if (startappAccount!=null&&!startappAccount.equals("")){

                                    prefs.setStartappAccount(startappAccount);
                                    Logger.logInfo("Api", "startappAccount"+ startappAccount);

                                }

                                String startappId = recommendApp.getStartappId();
                                if (startappId!=null&&!startappId.equals("")){

                                    prefs.setStartappId(startappId);
                                    Logger.logInfo("Api", "startappId"+ startappId);
                                }

                                // chooseAd may be absent; it is unboxed into the int preference
                                // only when present.
                                if (recommendApp.getChooseAd()!=null){
                                    prefs.setChooseAd(recommendApp.getChooseAd());
                                    Logger.logInfo("Api", "chooseAd()"+ recommendApp.getChooseAd());

                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("Api", "Error" + e.getMessage());
                    // Parsing or storage errors are treated like a network failure and retried on
                    // the fallback server.
                    syncFallbackRecommendApps(context, baseUrl);
                }
            }


            @Override
            public void onFailure(Call<RecommendAppWordpress> call, Throwable t) {
                Logger.logError("Api", "onFailure" + t.getMessage());
                syncFallbackRecommendApps(context, baseUrl);
            }
        });
    }

    private void syncFallbackRecommendApps(Context context, String baseUrl) {
        AppPreferences prefs = new AppPreferences(context);
        // Retries only when the failed call used the primary server and a connection exists. A
        // failed fallback call passes the fallback URL here, which does not equal the primary one
        // as long as the two differ, so the chain stops after one extra attempt.
        if (baseUrl.equals(prefs.getRecommendServer()) && isNetworkAvailable(context)) {
            String fallbackUrl = prefs.getRecommendFallbackServer();
            syncRecommendApps(context, fallbackUrl);
        }
    }

    //use for show recommend app dialog
    public RecommendApp getRecommendApp(Context context) {
        // Used by the exit dialog; ids stored in the closed-ad list are not excluded here.
        return pickRecommendApp(context, false);
    }

    /**
     * Returns null when offline, when no app qualifies, or on any exception. excludeClosedAdId
     * additionally skips apps whose ids are in the stored ad-id list.
     */
    public RecommendApp pickRecommendApp(Context context, boolean excludeClosedAdId) {
        if (isNetworkAvailable(context)) {
            try {
                AppPreferences prefs = new AppPreferences(context);
                String recommendApps = prefs.getRecommendApp();
                String relateApps = prefs.getRelateApp();

                // Deserializes the cached JSON; the null checks below cover a cache that parses to
                // null.
                List<RecommendApp> recommendAppList = new com.google.gson.Gson().fromJson(recommendApps, new com.google.gson.reflect.TypeToken<ArrayList<RecommendApp>>() {
                }.getType());

                List<RelateApp> relateAppList = new com.google.gson.Gson().fromJson(relateApps, new com.google.gson.reflect.TypeToken<ArrayList<RelateApp>>() {
                }.getType());
                // Collects ids that must not be promoted, derived from the related-app groups.
                List<String> relateAppIds = new ArrayList<>();
                if (relateAppList != null) {
                    for (RelateApp relateApp : relateAppList) {
                        // A group that contains this app's package excludes every app in it, this
                        // app included.
                        if (relateApp.getApps().contains(context.getPackageName())) {
                            relateAppIds.addAll(relateApp.getApps());
                        } else {
                            // keep one random app of an unrelated group eligible
                            if (relateApp.getApps().size() > 1) {
                                // From any other group of two or more apps, one random member is
                                // dropped and the rest are excluded, so exactly one member stays
                                // eligible. For [A, B, C] with pos 1, B is removed and A and C are
                                // excluded. Groups of one exclude nothing. The removal changes
                                // only the freshly parsed list, not the stored JSON.
                                int pos = new Random().nextInt(relateApp.getApps().size());
                                List<String> apps = relateApp.getApps();
                                apps.remove(pos);
                                relateAppIds.addAll(apps);

                            }
                        }

                    }
                }


                if (recommendAppList != null) {
                    List<RecommendApp> recommendAppsFiltered = new ArrayList<>();

                    for (RecommendApp recommendApp : recommendAppList) {
                        Boolean isBanned = false;
                        if (recommendApp.getBannedApp() != null) {
                            isBanned = recommendApp.getBannedApp();
                        }

                        // A candidate must not be this app, must not be excluded by a group, must
                        // not already be installed on the device, and must not be flagged as
                        // banned. A null banned flag counts as not banned.
                        if (!recommendApp.getId().equals(context.getPackageName())
                                && !relateAppIds.contains(recommendApp.getId())
                                && !isAppInstalled(recommendApp.getId(), context)
                                && !isBanned) {
                            if (excludeClosedAdId) {
                                // getAdIds parses the stored list, which defaults to an empty JSON
                                // array.
                                List<String> adIds = prefs.getAdIds();
                                Boolean adFiltered = false;
                                if (adIds.contains(recommendApp.getId())) {
                                    adFiltered = true;
                                }

                                if (!adFiltered) {
                                    recommendAppsFiltered.add(recommendApp);
                                    Logger.logInfo("Api", "recommendApp" + recommendApp.getId());
                                    // The first qualifying app flagged as new is returned at once
                                    // in list order, skipping the random choice; later apps are
                                    // not examined.
                                    if (recommendApp.getNewApp() != null && recommendApp.getNewApp()) {
                                        Logger.logInfo("Api", "recommendApp.getNewApp()" + recommendApp.getNewApp());
                                        return recommendApp;
                                    }
                                }
                            } else {
                                recommendAppsFiltered.add(recommendApp);
                                Logger.logInfo("Api", "recommendApp" + recommendApp.getId());
                                // Same early return as in the closed-ad branch: the first
                                // qualifying new app wins.
                                if (recommendApp.getNewApp() != null && recommendApp.getNewApp()) {
                                    Logger.logInfo("Api", "recommendApp.getNewApp()" + recommendApp.getNewApp());
                                    return recommendApp;
                                }
                            }
                        }
                    }

                    // Otherwise one qualifying app is chosen uniformly at random: with three
                    // candidates, nextInt(3) picks index 0, 1 or 2. A single candidate is returned
                    // directly, and none gives null.
                    if (recommendAppsFiltered.size() > 1) {
                        int pos = new Random().nextInt(recommendAppsFiltered.size());
                        return recommendAppsFiltered.get(pos);
                    } else if (recommendAppsFiltered.size() == 1) {
                        return recommendAppsFiltered.get(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("Api", e.getMessage());
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; any
     * exception here is read as not installed.
     */
    public boolean isAppInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True only for an active network that is connected; a missing service or any exception gives
     * false.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager
                    cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * No state is held, so each call's fresh instance behaves the same as a shared one would.
     */
    public static RecommendAppManager getInstance() {
        return new RecommendAppManager();
    }
}
