/*
 * Shows export progress for work done by ExecuteService, which reports through broadcasts with the
 * ACTION_RESULT_KEY action. The receiver is registered in onCreate and unregistered in onDestroy,
 * both guarded by receiverRegistered. Each broadcast either replaces a status line or updates the
 * arc percentage and caption, and can finish the screen. Back and the up arrow ask for
 * confirmation while the service is running. Non-premium users with a network connection get a
 * pager of ads; otherwise the pager is hidden and the app bar's bottom margin is removed.
 */
package com.jalrito.videocutter;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.jalrito.advertisement.ads.AdSessionManager;
import com.jalrito.advertisement.ads.AdsPagerAdapter;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.ServiceConstants;
import com.jalrito.utilscommon.kts.RecommendAppManager;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.backend.service.ExecuteService;

public class ExportVideo extends BaseActivity {
    private ArcProgress progressView;
    private boolean receiverRegistered;
    private TextView progressText;
    private AdsPagerAdapter adapter;
    private AdSessionManager adHelper;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Two kinds of update arrive on one action. An intent with INTENT_PROGRESS true only carries
     * text for the status line. Any other carries an integer progress value, a caption for under
     * the arc and an optional INTENT_FINISH flag; for example, a value of 40 sets the arc to 40
     * and replaces its bottom text with the caption.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ServiceConstants.ACTION_RESULT_KEY)) {
                boolean progress = intent.getBooleanExtra("INTENT_PROGRESS", false);
                if (progress) {
                    String progressString = intent.getStringExtra("INTENT_PROGRESS_TITLE");
                    if (progressText != null) {
                        progressText.setText(progressString);
                    }
                } else {
                    // A missing progress value reads as 0, which resets the arc rather than
                    // leaving the previous value.
                    int progressValue = intent.getIntExtra("INTENT_RESULT_PROGRESS", 0);
                    String progressMessage = intent.getStringExtra("INTENT_RESULT_TITLE");
                    if (progressView != null) {
                        progressView.setProgress(progressValue);
                        progressView.setBottomText(progressMessage);
                    }
                    // Only a numeric update can close the screen. On Lollipop and newer the task
                    // is also removed from the recents list.
                    if (intent.getBooleanExtra("INTENT_FINISH", false)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Confirmation is asked only while the service is still running; otherwise back behaves
        // normally. Choosing Cancel in the dialog leaves both the export and this screen running.
        if (isExecuteServiceRunning()) {
            new MaterialDialog.Builder(ExportVideo.this).title(R.string.warning).content(R.string.warning_cancel_video)
                    .positiveText(R.string.ok).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The service is stopped first and the screen closed right away, without
                    // waiting for a finish broadcast from the export.
                    stopService(new Intent(ExportVideo.this, ExecuteService.class));
                    finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Walks the running-services list, asking for as many entries as the system will give, and
     * stops at the first whose class name equals ExecuteService's. Returns false when no entry
     * matches.
     */
    public boolean isExecuteServiceRunning() {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(ExecuteService.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // receiverRegistered starts false for each new instance, so this registers once per
        // activity. onDestroy reads the same flag so it unregisters exactly once.
        if (!receiverRegistered) {
            registerReceiver(progressReceiver, new IntentFilter(ServiceConstants.ACTION_RESULT_KEY));
            receiverRegistered = true;
        }

        setContentView(R.layout.export_video);

        // On Lollipop and newer the window draws its own system bar backgrounds, tinted with the
        // theme's system bar colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(themeColors.getSystemBarColor());
            window.setNavigationBarColor(themeColors.getSystemBarColor());
        }


        // The title is blanked so only the up arrow and any layout content show in the toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setElevation(20.0f);
            }
        }
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(20.0f);
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        adHelper = new AdSessionManager(this);
        // preferences is assigned here, before isPremium is read below to decide on ads.
        preferences = new AppPreferences(this);
        progressView = (ArcProgress) findViewById(R.id.arc_progress);
        progressText = (TextView) findViewById(R.id.progress);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpagerForAds);
        // Ads appear only when the user is not premium and a network connection is reported.
        if (!preferences.isPremium() && RecommendAppManager.getInstance().isNetworkAvailable(ExportVideo.this)) {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setClipToPadding(false);
            adapter = new AdsPagerAdapter(ExportVideo.this,
                    12);
            viewPager.setAdapter(adapter);
            // Two pages on each side of the current one are kept alive, so neighbouring ad pages
            // stay loaded while swiping.
            viewPager.setOffscreenPageLimit(2);
        } else {
            AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar_layout);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();

            // Without the ad pager the app bar loses its layout bottom margin, and the pager is
            // removed from layout with GONE.
            params.bottomMargin = 0;

            appbar.setLayoutParams(params);
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();  // Implemented by activity
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards the call and is reset afterwards.
        if (receiverRegistered) {
            unregisterReceiver(progressReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
        // The adapter is only created on the ad path, so the ad map is cleared only when ads were
        // shown.
        if (adapter != null) {
            adapter.clearAdMap();
        }
    }


}
