/*
 * Checks BannerAds in a plain activity, with a RelativeLayout as the content view. Each reported
 * banner state is collected into a list. One case runs the whole network chain to its end with no
 * ad. The other marks the user premium first and checks that start asks no network and reports
 * nothing.
 */
package com.jalrito.advertisement.ads;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner's chain through AdMob, Facebook and StartApp, with the stand-ins answering no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RelativeLayout container = new RelativeLayout(activity);
    /**
     * Collects every boolean the banner reports through its state listener, in order.
     */
    private final List<Boolean> told = new ArrayList<>();

    /**
     * The container becomes the content view before the banner is built on it, and each call
     * replaces the activity's content with it.
     */
    private BannerAds banner() {
        activity.setContentView(container);
        BannerAds banner = new BannerAds(activity, container);
        banner.setBannerStateListener(told::add);
        return banner;
    }

    @Test
    public void noAdFromAnyNetworkHidesTheContainer() {
        BannerAds banner = banner();
        banner.start();
        // Idling lets each network's answer run on the main looper, so the chain can move on to
        // the next network.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        // The listener hears exactly once, and false, after the last network fails.
        assertEquals(Arrays.asList(false), told);
        assertFalse(banner.bannerShown);
    }

    @Test
    public void premiumAsksNoNetwork() {
        // Premium is stored before the banner is built.
        new AppPreferences(activity).setPremium(true);
        BannerAds banner = banner();
        // This idle drains work from setup, so the idle check after start sees only what start
        // itself posts.
        shadowOf(Looper.getMainLooper()).idle();
        banner.start();
        // An idle looper right after start shows that start posted no work.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Asking no network leaves the container visible and empty, and the listener is never
        // called.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertTrue(told.isEmpty());
    }
}
