/*
 * Starts process-wide services when the application is created and offers static helpers that
 * report analytics events and handled exceptions. onCreate calls clearSession on a new
 * AdSessionManager, starts Fabric with Crashlytics, then runs AppInitializer. The static helpers
 * can be called from any component, and each sends an Answers custom or content-view event or a
 * Crashlytics report.
 */
package com.jalrito.utilscommon;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.jalrito.advertisement.ads.AdSessionManager;

import io.fabric.sdk.android.Fabric;

/**
 * Main Application
 */
public class MainApplication extends Application {
    private AdSessionManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        adManager = new AdSessionManager(getApplicationContext());
        adManager.clearSession();

        Fabric.with(this, new Crashlytics());


        // Comes after Fabric.with, so Crashlytics calls made during this initialization find the
        // kit already started.
        AppInitializer.getInstance(getApplicationContext()).initialize(getBaseContext());
    }

    public static void sendScreenView(String screenName) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(screenName).putContentType("Screenview").putContentId("Screenview"));
    }

    public static void sendErrorEvent(String eventName){
        Answers.getInstance().logCustom(new CustomEvent("Error").putCustomAttribute("name", eventName));
    }

    public static void sendAdsEvent(String eventName){
        sendEvent("Ads",eventName,"");
    }

    public static void sendHomeAdsEvent(String eventName,String clazz){
        sendEvent("HomeAds",eventName,clazz +" - "+eventName);
    }

    public static void sendHomeAdsClickEvent(String eventName,String clazz){
        sendEvent("HomeAdsClick",eventName,clazz +" - "+eventName);
    }

    public static void sendAdsPositionEvent(String eventName,String clazz){
        sendEvent("Ads",eventName,clazz +" - "+eventName);
    }

    public static void sendAdsClickEvent(String eventName,String clazz){
        sendEvent("AdsClick",eventName,clazz +" - "+eventName);
    }


    /**
     * The category becomes the Answers event name, and position is attached under the attribute
     * key "posision" as spelled. For example, sendAdsClickEvent("banner", "MainActivity") logs
     * event AdsClick with name banner and posision "MainActivity - banner". sendAdsEvent sends an
     * empty position.
     */
    public static void sendEvent(String category,String eventName,String position){
        Answers.getInstance().logCustom(new CustomEvent(category).putCustomAttribute("name", eventName).putCustomAttribute("posision", position));
    }

    public static void logException(Exception e){
        Crashlytics.logException(e);
    }

    public static void logExceptionWithDetails(Exception e,String title,String details){
        // The keys are set before logException so that this report carries them; they stay set for
        // later reports until overwritten.
        Crashlytics.setString("title",title);
        Crashlytics.setString("message",details);
        Crashlytics.logException(e);
    }
}
