/*
 * Wraps the app's default SharedPreferences in typed getters and setters for user settings, the
 * cached promoted-app catalogue, ad settings and counters. Each getter supplies a built-in default
 * for a missing key. Each setter writes through apply, which updates the in-memory values at once
 * and saves to disk in the background. All instances read the same default preference file, so an
 * object created anywhere sees values written through any other. The ad-id list is kept as a JSON
 * array string and rewritten whole on each change.
 */
package com.jalrito.utilscommon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalrito.utilscommon.kts.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppPreferences  {

    /**
     * Several getters read these same keys through matching string literals, so renaming a
     * constant also means changing the literal in its getter.
     */
    public final static String ENCODE_MODE = "encode_mode";

    public final static String RATE_REVIEW = "rate_review";
    public final static String RECOMMEND_APP = "recommend_app";
    public final static String RELATE_APP = "relate_app";
    public final static String CHOOSE_AD = "choose_ad";
    public final static String RECOMMEND_SERVER = "recommend_server";
    public final static String RECOMMEND_FALLBACK_SERVER = "recommend_fallback_server";

    public final static String ADMOB_BANNER = "admob_banner";
    public final static String ADMOB_INTERSTITIAL = "admob_interstitial";
    public final static String ADMOB_NATIVE = "admob_native";
    public final static String FACEBOOK_BANNER = "facebook_banner";
    public final static String FACEBOOK_INTERSTITIAL = "facebook_interstitial";
    public final static String FACEBOOK_NATIVE = "facebook_native";
    public final static String STARTAPP_ACCOUNT = "startapp_account";
    public final static String STARTAPP_ID = "startapp_id";

    public final static String AD_IDS = "ad_ids";
    public final static String COUNT_OPEN_APP = "count_open_app";
    public final static String FORCE_REMOVE_OPEN_APP = "force_remove_open_app";
    public final static String SHOW_DIALOG_PREMIUM = "show_dialog_premium";

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // Uses the application context, so holding this object does not keep an activity alive.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public int getCurrentTheme() {
        return prefs.getInt("CURRENT_THEME", 11);
    }

    public void setCurrentTheme(int theme) {
        prefs.edit().putInt("CURRENT_THEME", theme).apply();
    }

    public String getLanguage() {
        return prefs.getString("language", "en");
    }

    public void setLanguage(String language) {
        prefs.edit().putString("language", language).apply();
    }

    public String getSortBy() {
        return prefs.getString("sort_by", "SORT_DATE");
    }

    public void setSortBy(String sortBy) {
        prefs.edit().putString("sort_by", sortBy).apply();
    }

    public String getOrderBy() {
        return prefs.getString("order_by", "DES");
    }

    public void setOrderBy(String orderBy) {
        prefs.edit().putString("order_by", orderBy).apply();
    }

    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean("premium", premium).apply();
    }

    public String getFolderApp() {
        // The default, a ReverseVideo folder inside the public DCIM directory, is computed on each
        // call while no folder has been chosen.
        return prefs.getString("folder_app", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +"/ReverseVideo");
    }

    public void setFolderApp(String folderApp) {
        prefs.edit().putString("folder_app", folderApp).apply();
    }

    /**
     * FfmpegApi keeps its .tempdata folder in the app folder.
     */
    public String getTempDir() {
        // Returns the same path as getFolderApp, so setFolderApp changes both locations.
        return getFolderApp();
    }

    public String getRecommendServer() {
        // The default applies until a value is stored under this key. syncFallbackRecommendApps
        // compares its base URL against this getter to tell the primary server from the fallback.
        return prefs.getString(RECOMMEND_SERVER, "https://api.example/api/");
    }

    public String getRecommendFallbackServer() {
        return prefs.getString(RECOMMEND_FALLBACK_SERVER, "https://dl.dropboxusercontent.com/u/10000000/");
    }

    public boolean isRateReview() {
        // Defaults to true, so the rate prompt stays eligible until setRateReview(false) is stored
        // after the user opens the store.
        return prefs.getBoolean("rate_review", true);
    }

    public void setRateReview(boolean rateReview) {
        prefs.edit().putBoolean(RATE_REVIEW, rateReview).apply();
    }

    public void setRecommendApp(String recommendApps) {
        prefs.edit().putString(RECOMMEND_APP, recommendApps).apply();
    }

    public String getRecommendApp() {
        // The empty default marks a catalogue that was never synced, which makes
        // refreshRecommendApps sync unconditionally.
        return prefs.getString("recommend_app", "");
    }

    public void setRelateApp(String relateApps) {
        prefs.edit().putString(RELATE_APP, relateApps).apply();
    }

    public String getRelateApp() {
        return prefs.getString("relate_app", "");
    }

    public void setChooseAd(int chooseAd) {
        prefs.edit().putInt(CHOOSE_AD, chooseAd).apply();
    }

    public int getChooseAd() {
        // Returns the default until a sync stores a chooseAd value for this app.
        return  prefs.getInt(CHOOSE_AD, 100);
    }

    public void setAdmobBanner(String admobBanner) {
        prefs.edit().putString(ADMOB_BANNER, admobBanner).apply();
    }

    public String getAdmobBanner() {
        // This and the other ad getters return their built-in default until a sync stores a
        // non-empty value for this app.
        return prefs.getString("admob_banner", "ADMOB_BANNER_UNIT_ID");
    }

    public void setAdmobInterstitial(String admobInterstitial) {
        prefs.edit().putString(ADMOB_INTERSTITIAL, admobInterstitial).apply();
    }

    public String getAdmobInterstitial() {
        return prefs.getString("admob_interstitial", "ADMOB_INTERSTITIAL_UNIT_ID");
    }

    public String getAdmobNative() {
        return prefs.getString("admob_native", "ADMOB_NATIVE_UNIT_ID");
    }

    public void setAdmobNative(String admobNative) {
        prefs.edit().putString(ADMOB_NATIVE, admobNative).apply();
    }

    public void setFacebookBanner(String facebookBanner) {
        prefs.edit().putString(FACEBOOK_BANNER, facebookBanner).apply();
    }

    public String getFacebookBanner() {
        return prefs.getString("facebook_banner", "FACEBOOK_BANNER_PLACEMENT_ID");
    }

    public void setFacebookInterstitial(String facebookInterstitial) {
        prefs.edit().putString(FACEBOOK_INTERSTITIAL, facebookInterstitial).apply();
    }

    public String getFacebookInterstitial() {
        return prefs.getString("facebook_interstitial", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
    }

    public String getFacebookNative() {
        return prefs.getString("facebook_native", "FACEBOOK_NATIVE_PLACEMENT_ID");
    }

    public void setFacebookNative(String facebookNative) {
        prefs.edit().putString(FACEBOOK_NATIVE, facebookNative).apply();
    }

    public String getStartappAccount() {
        return prefs.getString("startapp_account", "STARTAPP_ACCOUNT_ID");
    }

    public void setStartappAccount(String startappAccount) {
        prefs.edit().putString(STARTAPP_ACCOUNT, startappAccount).apply();
    }

    public String getStartappId() {
        return prefs.getString("startapp_id", "STARTAPP_APP_ID");
    }

    public void setStartappId(String startappId) {
        prefs.edit().putString(STARTAPP_ID, startappId).apply();
    }

    /**
     * Appends without checking for duplicates, so the same id can be stored more than once. The
     * null check covers a stored value that parses to null.
     */
    public void addAdId(String adId) {
        List<String> adIds = getAdIds();
        if (adIds == null) adIds = new ArrayList<>();
        adIds.add(adId);
        Gson gson = new Gson();
        String adIdsJson = gson.toJson(adIds);
        prefs.edit().putString(AD_IDS, adIdsJson).apply();
    }

    public List<String> getAdIds() {
        Gson gson = new Gson();
        // A missing key parses to an empty list; pickRecommendApp reads this list to skip closed
        // ads.
        List<String> adIds = gson.fromJson(prefs.getString(AD_IDS, "[]"), new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
        }.getType());
        return adIds;
    }

    public void removeAdId(String adId) {
        List<String> adIds = getAdIds();
        if (adIds == null) adIds = new ArrayList<>();
        if (adIds.contains(adId)) {
            // List.remove(Object) drops only the first match, so after two adds of one id, a
            // single removal leaves one copy. The list is rewritten even when nothing changed.
            adIds.remove(adId);
        }
        Gson gson = new Gson();
        String adIdsJson = gson.toJson(adIds);
        prefs.edit().putString(AD_IDS, adIdsJson).apply();
    }

    public void clearAdIds() {
        // Writes an empty JSON array rather than removing the key, which matches the default that
        // getAdIds parses.
        prefs.edit().putString(AD_IDS, "[]").apply();
    }

    public int getCountOpenApp() {
        return prefs.getInt(COUNT_OPEN_APP, 0);
    }

    public void incrementCountOpenApp() {
        Logger.logInfo("SharedPreferencesApplication","count_open_app :"+getCountOpenApp()+"1");
        // Reads the current count and stores it plus one; a missing key starts from 0, so the
        // first call stores 1.
        prefs.edit().putInt(COUNT_OPEN_APP,getCountOpenApp()+1).apply();
    }

    public boolean isForceRemoveOpenApp() {
        return prefs.getBoolean("force_remove_open_app", true);
    }

    public void setForceRemoveOpenApp(boolean forceRemoveOpenApp) {
        prefs.edit().putBoolean(FORCE_REMOVE_OPEN_APP, forceRemoveOpenApp).apply();
    }

    public boolean isShowDialogPremium() {
        return prefs.getBoolean("show_dialog_premium", true);
    }

    public void setShowDialogPremium(boolean showDialogPremium) {
        prefs.edit().putBoolean(SHOW_DIALOG_PREMIUM, showDialogPremium).apply();
    }

    public int getEncodeMode() {
        // The mode is stored as a string, and an empty value is treated as "0".
        String encodeMode = prefs.getString("encode_mode", "0");
        if(encodeMode.equals("")){
            encodeMode ="0";
        }
        try {
            return Integer.valueOf(encodeMode);
        }catch (Exception e){
            // an unparsable stored value is reset to the default
            prefs.edit().putString(ENCODE_MODE, "0").apply();
        }
        // Reached only after the reset above. apply updates the in-memory values immediately, so
        // this read sees "0" and returns 0; for example, a stored "abc" yields 0 and is replaced
        // by "0".
        return Integer.valueOf(prefs.getString("encode_mode", "0"));
    }


}
