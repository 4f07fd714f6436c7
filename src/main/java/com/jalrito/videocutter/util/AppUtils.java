package com.jalrito.videocutter.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.kts.RecommendAppManager;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.settings.AppPreferences;

/**
 * Error text for logs, and the rules and store links behind the rating, premium and recommended-app
 * prompts.
 */
public class AppUtils {
    /**
     * Launches counted before the rating prompt may show on exit.
     */
    private static final int RATE_DIALOG_MIN_LAUNCHES = 5;
    /**
     * Launches counted before the premium dialog shows at start.
     */
    private static final int PREMIUM_DIALOG_MIN_LAUNCHES = 3;

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static boolean canShowRateDialog(AppPreferences preferences) {
        return preferences.getCountOpenApp() >= RATE_DIALOG_MIN_LAUNCHES;
    }

    public static boolean shouldShowPremiumDialog(AppPreferences preferences) {
        return !preferences.isPremium() && preferences.isShowDialogPremium()
                && preferences.getCountOpenApp() >= PREMIUM_DIALOG_MIN_LAUNCHES;
    }

    /**
     * The rate item stays until the store page has been opened once.
     */
    public static boolean shouldShowRateUs(AppPreferences preferences) {
        return preferences.isRateReview();
    }

    public static void rateApp(Activity activity) {
        openStorePage(activity, activity.getPackageName());
        new AppPreferences(activity).setRateReview(false);
    }

    public static void showRecommendedApps(Activity activity) {
        RecommendApp recommendApp = RecommendAppManager.getInstance().getRecommendApp(activity);
        if (recommendApp == null) {
            Toast.makeText(activity, R.string.no_recommend_app, Toast.LENGTH_LONG).show();
        } else {
            openStorePage(activity, recommendApp.getId());
        }
    }

    /**
     * The store app first; its web page when no activity handles market: links.
     */
    private static void openStorePage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
