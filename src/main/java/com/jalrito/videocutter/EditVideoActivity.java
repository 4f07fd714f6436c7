/*
 * Hosts the video editing screen. onCreate sets up the toolbar with an up arrow, starts a banner
 * ad in the ad container and preloads an interstitial, then on a fresh start places a new
 * EditVideoFragment into the content frame. Resume, pause and destroy callbacks are passed on to
 * the banner and interstitial helpers so they follow the activity's lifecycle. The home button is
 * routed to the normal back behaviour.
 */
package com.jalrito.videocutter;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.jalrito.advertisement.ads.AdSessionManager;
import com.jalrito.advertisement.ads.BannerAds;
import com.jalrito.advertisement.ads.InterstitialAds;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.settings.AppPreferences;

public class EditVideoActivity extends BaseActivity {
    private EditVideoFragment contentFragment;
    public CoordinatorLayout coordinatorLayout;
    private BannerAds bannerAd;
    private AppPreferences prefs;
    private RelativeLayout adViewLayout;
    AdSessionManager adHelper;
    private InterstitialAds adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(toString(), "EditVideoActivity");
        prefs = new AppPreferences(getApplicationContext());
        adHelper = new AdSessionManager(getApplicationContext());
        setContentView(R.layout.activity_edit_video);

        prefs = new AppPreferences(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        setupToolbar(getString(R.string.app_name));
        // Both the inherited toolbar and the action bar are checked, so a layout without a toolbar
        // skips the up arrow instead of failing.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(20.0f);
        }

        adViewLayout = (RelativeLayout) findViewById(R.id.mainAdViewLayout);

        // The banner is built around the mainAdViewLayout container and started before the
        // fragment is added, so ad loading runs in parallel with the editor setup.
        bannerAd = new BannerAds(this, adViewLayout);
        bannerAd.start();

        adManager = new InterstitialAds(getApplicationContext());
        adManager.loadAds();

        // After recreation the restored fragment keeps its place, with its editing state.
        if (savedInstanceState == null) {
            contentFragment = new EditVideoFragment();
            getFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow does exactly what the system back button does, including any back
                // handling in the base class.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helpers are only created in onCreate, so the null checks keep these callbacks from
        // failing if that never happened.
        if (bannerAd != null) {
            bannerAd.onResume();
        }
        if (adManager != null) {
            adManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.onPause();
        }
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
        if (adManager != null) {
            adManager.onDestroy();
        }
    }
}
