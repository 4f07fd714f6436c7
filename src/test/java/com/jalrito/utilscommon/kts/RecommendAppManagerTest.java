/*
 * Tests how RecommendAppManager syncs the recommended-app list from a MockWebServer and how it
 * picks an app. The sync tests set the server and fallback addresses through TestServers. They
 * queue answers on the server and read back the requested paths. They then wait on the main looper
 * until the stored preferences change. The pick tests write the app list, the related-app groups
 * and the recorded ad ids straight into AppPreferences. They call pickRecommendApp many times and
 * collect the set of ids it can return.
 */
package com.jalrito.utilscommon.kts;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalrito.reversevideo.TestServers;
import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recommended apps: the sync from studio/portfolio, with its fallback, and the pick.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppManagerTest {
    /**
     * The first entry carries this app's id along with ad unit fields. Its interstitial field is
     * empty and its chooseAd is 0. The second entry is another app, and the single related group
     * links this app with a sibling.
     */
    private static final String PORTFOLIO = "{\"recommendApp\":["
            + "{\"id\":\"com.jalrito.reversevideo\",\"admobBanner\":\"ca-banner\",\"admobInterstitial\":\"\","
            + "\"facebookNative\":\"fb-native\",\"startappId\":\"sa-id\",\"chooseAd\":0},"
            + "{\"id\":\"com.other.app\",\"title\":\"Other\"}],"
            + "\"relateApp\":[{\"apps\":[\"com.jalrito.reversevideo\",\"com.sibling\"]}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private final RecommendAppManager manager = RecommendAppManager.getInstance();
    /**
     * One server per test instance; the After method shuts it down so queued answers do not leak
     * into the next test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs main-looper work until done or about 5 s have passed (Retrofit calls back on its own thread here). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about 5 s, and simply returns on timeout so
        // the next assertion reports what went wrong.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String request() throws InterruptedException {
        // takeRequest gives null after 5 s without a request, so a missing request fails here with
        // a NullPointerException.
        return server.takeRequest(5, TimeUnit.SECONDS).getPath();
    }

    @Test
    public void syncStoresListsAndThisAppsAdIds() throws Exception {
        server.enqueue(new MockResponse().setBody(PORTFOLIO));
        // With the base at the server root, the main request path is /studio/portfolio.
        TestServers.pointAtThisMachine(app, server.url("/").toString());
        prefs.setAdmobInterstitial("old-interstitial");

        manager.refreshRecommendApps(app);
        assertEquals("/studio/portfolio", request());
        // Waits for the stored ad choice to match the chooseAd of 0 in the answer.
        idleUntil(() -> prefs.getChooseAd() == 0);

        assertTrue(prefs.getRecommendApp().contains("\"id\":\"com.other.app\""));
        assertEquals("[{\"apps\":[\"com.jalrito.reversevideo\",\"com.sibling\"]}]", prefs.getRelateApp());
        assertEquals("ca-banner", prefs.getAdmobBanner());
        // The answer's empty interstitial field left the earlier value in place, while the banner,
        // native Facebook and StartApp ids were overwritten.
        assertEquals("old-interstitial", prefs.getAdmobInterstitial());
        assertEquals("fb-native", prefs.getFacebookNative());
        assertEquals("sa-id", prefs.getStartappId());
        // The answer has no AdMob native field, yet the stored native id reads
        // ADMOB_NATIVE_UNIT_ID.
        assertEquals("ADMOB_NATIVE_UNIT_ID", prefs.getAdmobNative());
        assertEquals(0, prefs.getChooseAd());
    }

    @Test
    public void failedSyncTriesFallbackOnceAndKeepsCache() throws Exception {
        // Under a /main/ base the fallback becomes /main/fallback/, so the two paths differ and
        // the manager can stop after the fallback.
        TestServers.pointAtThisMachine(app, server.url("/main/").toString());
        String cached = "[{\"apps\":[\"a.b\",\"c.d\"]}]";
        prefs.setRelateApp(cached);

        // a bad answer, then a failing fallback: nothing more, the cache stays
        server.enqueue(new MockResponse().setBody("not json"));
        // The first answer is not JSON and the fallback answers 500, so both sources fail.
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.refreshRecommendApps(app);
        assertEquals("/main/studio/portfolio", request());
        // A second request means the manager moved on to the fallback.
        idleUntil(() -> server.getRequestCount() > 1);
        assertEquals("/main/fallback/studio/portfolio", request());
        // No third request within a second: the fallback is tried only once.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(cached, prefs.getRelateApp());
        // The failed sync leaves the cached related groups as they were and the app list empty.
        assertEquals("", prefs.getRecommendApp());

        // offline: no fallback
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The current network is kept so the online state can be restored later.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.refreshRecommendApps(app);
        assertEquals("/main/studio/portfolio", request());
        // With no active network the manager does not try the fallback after the main failure.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(cached, prefs.getRelateApp());

        // online again: the fallback's answer is stored
        connectivity.setActiveNetworkInfo(online);
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(PORTFOLIO));
        manager.refreshRecommendApps(app);
        assertEquals("/main/studio/portfolio", request());
        // Requests so far are two from the first round, one offline and now the main one, so a
        // count above 4 means the fallback has been asked.
        idleUntil(() -> server.getRequestCount() > 4);
        assertEquals("/main/fallback/studio/portfolio", request());
        idleUntil(() -> !prefs.getRecommendApp().isEmpty());
        assertTrue(prefs.getRecommendApp().contains("com.other.app"));
        assertTrue(prefs.getRelateApp().contains("com.sibling"));
    }

    /**
     * The pick is random, so 300 calls are made and their ids are gathered to approximate every id
     * that can come back.
     */
    private Set<String> picks(boolean excludeClosedAdId) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            ids.add(manager.pickRecommendApp(app, excludeClosedAdId).getId());
        }
        return ids;
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Each entry is placed raw after "id":", so the caller writes the closing quote and any extra
     * fields; apps("a\"", "b\",\"newApp\":true") gives [{"id":"a"},{"id":"b","newApp":true}].
     */
    private static String apps(String... entries) {
        StringBuilder json = new StringBuilder();
        for (String entry : entries) {
            json.append(json.length() == 0 ? "[" : ",").append("{\"id\":\"").append(entry).append('}');
        }
        return json.append(']').toString();
    }

    @Test
    public void pickSkipsExcludedAppsAndPrefersNewApp() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "installed.app";
        // An installed package is never offered.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The first group holds this app and sibling.app; the second groups g1, g2 and g3.
        prefs.setRelateApp("[{\"apps\":[\"com.jalrito.reversevideo\",\"sibling.app\"]},{\"apps\":[\"g1\",\"g2\",\"g3\"]}]");
        prefs.setRecommendApp(apps("com.jalrito.reversevideo\"", "installed.app\"", "banned.app\",\"bannedApp\":true",
                "sibling.app\"", "g1\"", "g2\"", "g3\"", "free.app\"", "closed.app\""));
        prefs.addAdId("closed.app");
        // This app, the installed app, the banned app and sibling.app, which shares a group with
        // this app, never come back; closed.app comes back only when recorded ids are not
        // excluded.
        assertEquals(set("g1", "g2", "g3", "free.app", "closed.app"), picks(false));
        assertEquals(set("g1", "g2", "g3", "free.app"), picks(true));

        prefs.setRecommendApp(apps("free.app\"", "new.app\",\"newApp\":true"));
        // An app flagged newApp is the only pick while it is allowed.
        assertEquals(set("new.app"), picks(false));
        prefs.addAdId("new.app");
        // Once new.app's id is recorded and recorded ids are excluded, the unflagged free.app is
        // the only pick.
        assertEquals(set("free.app"), picks(true));

        // one member of another group is kept at random: the flagged one wins only when kept
        prefs.setRecommendApp(apps("g1\",\"newApp\":true", "g2\"", "g3\""));
        // g1's flag does not make it the only pick: all three group members come back.
        assertEquals(set("g1", "g2", "g3"), picks(false));

        prefs.setRecommendApp(apps("com.jalrito.reversevideo\"", "installed.app\"", "sibling.app\"",
                "banned.app\",\"bannedApp\":true"));
        // Null when every listed app is excluded.
        assertNull(manager.pickRecommendApp(app, false));
        prefs.setRecommendApp(apps("free.app\""));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, the pick is null even though free.app could be chosen.
        assertNull(manager.pickRecommendApp(app, false));
    }
}
