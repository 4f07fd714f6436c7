/*
 * Holds private fields with getters only; no constructor or setter assigns them, so any field
 * absent from the parsed answer stays null.
 */
package com.jalrito.utilscommon.kts.model;

/**
 * One promoted app from studio/portfolio. id is its package name; the ad ids and chooseAd are read
 * only from the entry of this app's own package.
 */
public class RecommendApp {
    private String id;
    private String title;
    private String description;
    private String urlIcon;
    private String urlBanner;
    private String admobBanner;
    private String admobInterstitial;
    private String admobNative;
    private String facebookBanner;
    private String facebookInterstitial;
    private String facebookNative;
    private String startappAccount;
    private String startappId;
    /**
     * Boxed types can be null. Code such as if (getBannedApp()) or int x = getChooseAd() throws
     * NullPointerException when the answer left the field out, while
     * Boolean.TRUE.equals(getBannedApp()) does not.
     */
    private Integer chooseAd;
    private Boolean bannedApp;
    private Boolean newApp;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrlBanner() {
        return urlBanner;
    }

    public String getAdmobBanner() {
        return admobBanner;
    }

    public String getAdmobInterstitial() {
        return admobInterstitial;
    }

    public String getAdmobNative() {
        return admobNative;
    }

    public String getFacebookBanner() {
        return facebookBanner;
    }

    public String getFacebookInterstitial() {
        return facebookInterstitial;
    }

    public String getFacebookNative() {
        return facebookNative;
    }

    public String getStartappAccount() {
        return startappAccount;
    }

    public String getStartappId() {
        return startappId;
    }

    public Integer getChooseAd() {
        return chooseAd;
    }

    public Boolean getBannedApp() {
        return bannedApp;
    }

    public Boolean getNewApp() {
        return newApp;
    }
}
