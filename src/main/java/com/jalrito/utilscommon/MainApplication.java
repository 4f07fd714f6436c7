package com.jalrito.utilscommon;

import android.app.Application;

import com.c.a.a.k;
import com.c.a.a.l;
import com.jalrito.advertisement.ads.AdSessionManager;

/**
 * Main Application
 */
public class MainApplication extends Application {
    /**
     * Created in onCreate and never read elsewhere in this class.
     */
    private AdSessionManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The ad session is cleared on every process start, before AppInitializer runs, so nothing
        // from a previous run carries over.
        adManager = new AdSessionManager(getApplicationContext());
        adManager.clearSession();

        a.a.a.a.c_2.a(this, new com.c.a.a_2());


        // The singleton is keyed on the application context, while initialize receives the base
        // context.
        AppInitializer.getInstance(getApplicationContext()).initialize(getBaseContext());
    }

    public static void sendScreenView(String screenName) {
        com.c.a.a.a_2.c().a(new k().b(screenName).c("Screenview").a("Screenview"));
    }

    public static void sendErrorEvent(String eventName){
        com.c.a.a.a_2.c().a(new l("Error").a("name", eventName));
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
     * Every ad helper above ends here. position is "clazz - eventName", or empty for sendAdsEvent.
     * Attribute keys must keep their exact spelling so new events group with earlier ones.
     */
    public static void sendEvent(String category,String eventName,String position){
        com.c.a.a.a_2.c().a(new l(category).a("name", eventName).a("posision", position));
    }

    public static void logException(Exception e){
        com.c.a.a_2.a(e);
    }

    /**
     * Title and message are set before the exception is passed, so they go along with it.
     */
    public static void logExceptionWithDetails(Exception e,String title,String details){
        com.c.a.a_2.a("title",title);
        com.c.a.a_2.a("message",details);
        com.c.a.a_2.a(e);
    }
}
