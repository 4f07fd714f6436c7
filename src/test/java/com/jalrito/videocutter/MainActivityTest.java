/*
 * Checks MainActivity under Robolectric: start-up, menu, premium dialog, rating, the recommend
 * action, the exit dialog and About. Every case first points the recommended-app servers at this
 * machine. Launch counts and the recommended list are written into the preferences before start,
 * and they decide which dialog appears. Dialogs are read through the latest MaterialDialog. Store
 * and web pages are checked from the data address of the next started activity.
 */
package com.jalrito.videocutter;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.advertisement.About;
import com.jalrito.reversevideo.R;
import com.jalrito.reversevideo.TestServers;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: start, menu, premium, rating, exit dialog and About.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A list with one app, used wherever a recommendation must exist.
     */
    private static final String OTHER_APP = "[{\"id\":\"com.other.app\",\"title\":\"Other App\"}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    @Before
    public void pointServers() {
        TestServers.pointAtThisMachine(app, "http://127.0.0.1:9/");
    }

    private MainActivity start() {
        // Idling after setup runs the work posted at launch, such as dialogs and ad callbacks,
        // before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(MaterialDialog dialog) {
        return dialog.getTitleView().getText().toString();
    }

    /**
     * getNextStartedActivity gives null when nothing was started, so a missing start fails here
     * with a NullPointerException.
     */
    private static String nextUri(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    private void setCount(int count) {
        // Writes the launch count straight into the default shared preferences, under the key
        // AppPreferences reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(AppPreferences.COUNT_OPEN_APP, count).commit();
    }

    @Test
    public void startShowsMainViewsAndCountsLaunch() {
        // The flag is set before launch so that the check below shows start removed it.
        app.getSharedPreferences("user_session_manager", 0).edit().putBoolean("AdSession", true).commit();
        MainActivity activity = start();

        assertTrue(app instanceof MainApplication);
        for (int id : new int[]{R.id.recommend, R.id.folder_video, R.id.go_premium, R.id.rate_us,
                R.id.action_settings, R.id.action_about}) {
            assertTrue(menu(activity).findItem(id).isVisible());
        }
        assertTrue(activity.findViewById(R.id.gallery).isShown());
        assertTrue(activity.findViewById(R.id.camera).isShown());
        assertTrue(activity.findViewById(R.id.backgroundImage).getBackground() instanceof BitmapDrawable);
        // The first launch raises the stored count from nothing to 1.
        assertEquals(1, prefs.getCountOpenApp());
        assertFalse(app.getSharedPreferences("user_session_manager", 0).contains("AdSession"));
        // every ad network answered no ad: the banner chain ends hidden
        assertEquals(View.GONE, activity.findViewById(R.id.mainAdViewLayout).getVisibility());

        // storage permission asked; denied -> the Snackbar's action asks again
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Code 1 is the request the app makes for its two permissions.
        assertEquals(1, asked.requestCode);
        activity.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // A new request object shows the Snackbar action asked again.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void premiumDialogAndPurchaseStaysUnpaid() {
        // With the count at 2, the premium dialog opens at launch.
        setCount(2);
        MainActivity activity = start();
        MaterialDialog dialog = dialog();
        assertEquals(app.getString(R.string.premium), title(dialog));

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming clears the dialog flag but leaves the user unpaid, since billing reports
        // itself unavailable.
        assertFalse(prefs.isShowDialogPremium());
        assertFalse(prefs.isPremium());
        assertEquals(app.getString(R.string.billing_not_available), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.go_premium);
        // The menu item opens a new premium dialog rather than reusing the first one.
        assertNotSame(dialog, dialog());
        assertEquals(app.getString(R.string.premium), title(dialog()));
    }

    @Test
    public void premiumHidesMenuItemsAndBanner() {
        prefs.setPremium(true);
        MainActivity activity = start();
        assertFalse(menu(activity).findItem(R.id.go_premium).isVisible());
        assertFalse(menu(activity).findItem(R.id.recommend).isVisible());
        View banner = activity.findViewById(R.id.mainAdViewLayout);
        // For a premium user the banner layout is left empty.
        assertEquals(0, ((android.view.ViewGroup) banner).getChildCount());

        activity.onPremiumStatusChanged();
        // A premium change hides the banner layout.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rateUsAndRecommendOpenTheStore() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.rate_us);
        assertEquals("market://details?id=com.jalrito.reversevideo", nextUri(activity));
        // Opening the store marks the review as done, so the item is hidden once the menu is
        // rebuilt.
        assertFalse(prefs.isRateReview());
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu(activity).findItem(R.id.rate_us).isVisible());

        shadowOf(activity).clickMenuItem(R.id.recommend);
        // With no stored app the recommend item only shows a toast.
        assertEquals(app.getString(R.string.no_recommend_app), ShadowToast.getTextOfLatestToast());
        prefs.setRecommendApp(OTHER_APP);
        shadowOf(activity).clickMenuItem(R.id.recommend);
        assertEquals("market://details?id=com.other.app", nextUri(activity));

        // no store app: the web page instead
        String web = "https://play.google.com/store/apps/details?id=com.other.app";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, a start succeeds only for an intent that resolves; only the
        // browser resolves the web address, so the store link fails and the app opens the web
        // page.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.recommend);
        assertEquals(web, nextUri(activity));
    }

    @Test
    public void exitDialogOffersRatingThenRecommendedApp() {
        // A count of 4 with the premium dialog turned off lets the exit dialog offer rating or the
        // recommended app.
        setCount(4);
        prefs.setShowDialogPremium(false);
        prefs.setRecommendApp(OTHER_APP);
        MainActivity activity = start();
        String rateTitle = app.getString(R.string.app_name);
        String recommendTitle = app.getString(R.string.try_our_new_app);
        // the rating prompt passes a 1-in-5 gate; until then the recommended app shows
        for (int i = 0; i < 200; i++) {
            activity.onBackPressed();
            if (rateTitle.equals(title(dialog()))) break;
            assertEquals(recommendTitle, title(dialog()));
            dialog().dismiss();
        }
        assertEquals(app.getString(R.string.rate_and_review_helper), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.jalrito.reversevideo", nextUri(activity));
        assertFalse(prefs.isRateReview());

        // Once rated, back shows only the recommended-app dialog.
        activity.onBackPressed();
        MaterialDialog dialog = dialog();
        assertEquals(recommendTitle, title(dialog));
        assertEquals("Other App", ((TextView) dialog.getCustomView().findViewById(R.id.title)).getText().toString());
        dialog.getCustomView().findViewById(R.id.install).performClick();
        assertEquals("market://details?id=com.other.app", nextUri(activity));
        // Confirming the recommended-app dialog finishes the activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogConfirmsWhenOfflineOrNothingToRecommend() {
        // With no stored app the exit dialog is a plain confirmation.
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.are_you_sure), dialog().getContentView().getText().toString());
        dialog().dismiss();

        setCount(10);
        prefs.setRecommendApp(OTHER_APP);
        // With no network the app is not offered, even with a list and a high count; twenty
        // presses never show it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int i = 0; i < 20; i++) {
            activity.onBackPressed();
            assertEquals(app.getString(R.string.are_you_sure), dialog().getContentView().getText().toString());
            dialog().dismiss();
        }
        app.getSharedPreferences("user_session_manager", 0).edit().putBoolean("AdSession", true).commit();
        activity.onBackPressed();
        // Confirming the exit also removes the AdSession flag set just above.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(app.getSharedPreferences("user_session_manager", 0).contains("AdSession"));
    }

    @Test
    public void aboutShowsVersionCompanyAndLinks() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        About about = Robolectric.buildActivity(About.class, intent).setup().get();

        assertEquals("Reverse Video 1.0", text(about, R.id.version));
        // The year comes from Calendar, so the expected text follows the current date.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " All rights reserved", text(about, R.id.company));
        about.findViewById(R.id.facebook).performClick();
        // Each social button and the privacy-policy item opens its own page address.
        assertEquals("https://www.facebook.com/sampleapps", nextUri(about));
        about.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/sampleapps", nextUri(about));
        about.findViewById(R.id.google_plus).performClick();
        assertEquals("https://plus.google.com/100000000000000000000", nextUri(about));
        shadowOf(about).clickMenuItem(R.id.privacy_policy);
        assertEquals("http://sampleapps.example/privacy-policy/", nextUri(about));
    }

    /**
     * Reads the text of a TextView by id from any activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
