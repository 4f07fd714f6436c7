/*
 * Keeps an ad-session flag in the "user_session_manager" preferences. startAdSession sets it to
 * true and posts a task that resets it to false 45 seconds later. isAdSessionActive reads the
 * flag, and reads false when it is absent. clearSession removes every key in that preferences
 * file.
 */
package com.jalrito.advertisement.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.jalrito.utilscommon.kts.Logger;

public class AdSessionManager {
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    public AdSessionManager(Context context) {
        this.context = context;
        this.pref = this.context.getSharedPreferences("user_session_manager", 0);
        this.editor = this.pref.edit();
    }

    public void startAdSession() {
        this.editor.putBoolean("AdSession", true);
        this.editor.apply();
        // new Handler() binds to the calling thread's Looper, so startAdSession must run on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Logger.logInfo(toString(), "reset ads session");
                AdSessionManager.this.editor.putBoolean("AdSession", false);
                AdSessionManager.this.editor.apply();
            }
        }, 45000);
    }

    public boolean isAdSessionActive() {
        return this.pref.getBoolean("AdSession", false);
    }

    public void clearSession() {
        this.editor.clear();
        this.editor.apply();
    }
}
