package com.jalrito.reversevideo;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalrito.utilscommon.settings.AppPreferences;

/**
 * Points the recommended-app servers at this machine, so no run calls the hosts the code names.
 * The fallback gets a path of its own: the app stops after the fallback only when the two differ.
 */
public class TestServers {

    public static void pointAtThisMachine(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AppPreferences.RECOMMEND_SERVER, url)
                .putString(AppPreferences.RECOMMEND_FALLBACK_SERVER, url + "fallback/")
                .commit();
    }
}
