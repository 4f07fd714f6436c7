/*
 * Runs the start screen: it sets a background image, themes the system bars, starts a banner ad,
 * counts the app open, may offer premium and asks for storage permissions on Marshmallow and
 * newer. The gallery and camera buttons both launch another activity with request code 12003.
 * onActivityResult turns the returned content URI into a file path through the media DATA column
 * and opens EditVideoActivity with it, or shows a retry Snackbar. The options menu hides the
 * premium and recommend items for premium users. Back shows an exit dialog that clears the ad
 * session before closing.
 */
package com.jalrito.videocutter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.crashlytics.android.Crashlytics;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.advertisement.About;
import com.jalrito.advertisement.ads.AdSessionManager;
import com.jalrito.advertisement.ads.BannerAds;
import com.jalrito.reversevideo.R;
import com.jalrito.util.IabActivity;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.ExitDialogHelper;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.kts.RecommendAppManager;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.util.AppUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends IabActivity {
    public CoordinatorLayout coordinatorLayout;
    public AdSessionManager adHelper;
    private RelativeLayout adViewLayout;
    private BannerAds bannerAd;
    private Menu optionsMenu;
    private String selectedVideoPath;
    private RelativeLayout backgroundLayout;
    private String tag = "MainActivity";
    /**
     * Wraps the bitmap in a drawable tied to the app resources. Jelly Bean and newer use
     * setBackground; older releases use setBackgroundDrawable.
     */
    private void setBackgroundBitmap(Bitmap bitmap, RelativeLayout backgroundLayout) {
        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundLayout.setBackground(background);
        } else {
            backgroundLayout.setBackgroundDrawable(background);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is initialised before the layout is inflated, so it is already active
        // for the rest of onCreate.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        backgroundLayout = (RelativeLayout)findViewById(R.id.backgroundImage);
        // Catching Error rather than Exception lets a decoding failure such as OutOfMemoryError be
        // logged and reported instead of ending the activity.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image);
            setBackgroundBitmap(bitmap, backgroundLayout);
        } catch (Error error) {
            Logger.logInfo(tag, "Error " + AppUtils.getStackTraceString(error));
            MainApplication.sendErrorEvent("Error " + AppUtils.getStackTraceString(error));
            // Decoding failed on the UI thread, load the background asynchronously instead
            com.bumptech.glide.Glide.with(MainActivity.this).asBitmap().load(Integer.valueOf(R.drawable.image)).apply(new com.bumptech.glide.request.RequestOptions().centerCrop()).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    // This callback runs after onCreate has returned, once Glide has produced the
                    // center-cropped bitmap, so the screen first shows without the image.
                    setBackgroundBitmap(resource, backgroundLayout);
                }
            });
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(themeColors.getSystemBarColor());
            window.setNavigationBarColor(themeColors.getSystemBarColor());
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setElevation(20.0f);
            }
        }

        // The ad session is cleared each time this screen is created, and again when the user
        // exits through the dialog.
        adHelper = new AdSessionManager(this);
        adHelper.clearSession();

        // StartApp is set up with the account and id held in preferences, and its splash ad is
        // turned off.
        StartAppSDK.init(this, preferences.getStartappAccount(), preferences.getStartappId(), false);
        StartAppAd.disableSplash();

        adViewLayout = (RelativeLayout) findViewById(R.id.mainAdViewLayout);

        bannerAd = new BannerAds(this, adViewLayout);
        bannerAd.start();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        // preferences is rebuilt from the application context, then every creation of this screen
        // counts as one app open.
        preferences = new AppPreferences(getApplicationContext());
        preferences.incrementCountOpenApp();
        RecommendAppManager.getInstance().refreshRecommendApps(MainActivity.this);

        /**
         * Show go Premium Dialog when it is due
         */
        if (AppUtils.shouldShowPremiumDialog(preferences)) {
            showPremiumDialog();
        }

        // Set a click listener for the gallery button
         ImageView imageView = (ImageView) findViewById(R.id.gallery);
         imageView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 openGallery();
             }
         });

        // The camera result comes back with the same request code as the gallery pick, so both go
        // through the same path lookup in onActivityResult.
        ImageView camera = (ImageView) findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(takeVideoIntent, 12003);
            }
        });

        // On Marshmallow and newer, both storage permissions are requested together if either is
        // missing. The answer arrives in onRequestPermissionsResult under request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Only the first entry is checked, which is the write permission given the
                    // order it was requested in. A refusal shows a Snackbar that stays until acted
                    // on, and its OK action asks for both permissions again under code 1, so the
                    // prompt can repeat until granted.
                    Snackbar.make(coordinatorLayout, R.string.storage_permissions_need_access, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    }).show();
                }
                return;
            }
            default: {
                // Other request codes go to the parent, which may handle its own.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    /**
     * Asks for any video type with ACTION_PICK inside a chooser. If starting it throws, the user
     * is told to install a media player instead.
     */
    private void openGallery() {
        try {
            Intent i = new Intent();
            i.setType("video/*");
            i.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(i, getString(R.string.gallery)), 12003);
        } catch (Exception e) {
            Snackbar.make(coordinatorLayout, R.string.please_install_media_player, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Logger.logInfo(MainActivity.this.toString(), "onActivityResult in Fragment" + requestCode);
            // Only the shared 12003 request with an OK result and an intent reaches the path
            // lookup; a cancelled pick shows nothing.
            if (requestCode == 12003 && resultCode == RESULT_OK && null != data) {
                // Get the video from data
                Uri uri = data.getData();
                Logger.logInfo(this.toString(), "uri.getPath() : " + uri.toString());
                Cursor cursor = null;
                try {
                    // MediaStore.Images.Media.DATA is the shared media DATA column, so the same
                    // name gives the file path for a picked video.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Get the cursor
                    cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    // Move to first row
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        selectedVideoPath = cursor.getString(columnIndex);
                        // A row with a null path falls through to the failure Snackbar instead of
                        // opening the editor.
                        if (selectedVideoPath != null) {
                            Logger.logInfo("com.jalrito.reverservideo", "videoEdit" + selectedVideoPath);
                            Intent videoEdit = new Intent(MainActivity.this, EditVideoActivity.class);
                            videoEdit.putExtra("VIDEO_SRC", selectedVideoPath);
                            startActivity(videoEdit);
                            // Returning skips the failure Snackbar below, while the finally block
                            // still closes the cursor.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Query failures are logged, then get the same Snackbar.
                    MainApplication.logException(e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                // Reached for a null cursor, an empty result, a null path or a failed query. The
                // Snackbar stays until acted on, and its action reopens the gallery.
                Snackbar.make(coordinatorLayout, R.string.cannot_get_video, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_another, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGallery();
                    }
                }).show();
            }
    }

    @Override
    public void onPremiumStatusChanged() {
        // The go-premium item is shown or hidden to match the new status, but the banner container
        // is cleared and hidden on every status change, whatever the new status is.
        if (this.optionsMenu != null) {
            (this.optionsMenu.findItem(R.id.go_premium)).setVisible(!this.preferences.isPremium());
        }
        if (this.adViewLayout != null) {
            this.adViewLayout.removeAllViews();
            this.adViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving only happens through the dialog's exit listener, which clears the ad session
        // and, on Lollipop and newer, also removes the task from recents.
        new ExitDialogHelper(this).setOnExitListener(new ExitDialogHelper.OnExitListener() {
            @Override
            public void onExit() {
                adHelper.clearSession();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }
        }).showExitDialog();
    }

    private void openSettings() {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so onPremiumStatusChanged can change its items later.
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (optionsMenu != null) {
            final MenuItem recommendItem = menu.findItem(R.id.recommend);
            // The recommend item uses a custom action view, which does not deliver clicks to
            // onOptionsItemSelected on its own, so the click is forwarded with
            // performIdentifierAction.
            recommendItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsMenu.performIdentifierAction(recommendItem.getItemId(), 0);
                }
            });
            /**
             * Set animation for recommend Apps
             */
            startRefreshAnimation(recommendItem);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Spins the recommend item's action view with the rotate animation repeated forever. Items
     * without an action view are skipped.
     */
    private void startRefreshAnimation(final MenuItem recommendMenuItem) {
        if (recommendMenuItem == null || recommendMenuItem.getActionView() == null) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.refresh_icon_rotate);
        anim.setRepeatCount(Animation.INFINITE);
        recommendMenuItem.getActionView().startAnimation(anim);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Premium users see neither the go-premium item nor the recommend item. rate_us follows
        // AppUtils.shouldShowRateUs.
        if (menu != null) {
            MenuItem premiumItem = (menu.findItem(R.id.go_premium));
            if (premiumItem != null) {
                premiumItem.setVisible(!preferences.isPremium());
            }
            MenuItem recommendItem = (menu.findItem(R.id.recommend));
            if (recommendItem != null) {
                recommendItem.setVisible(!preferences.isPremium());
            }

            MenuItem rateAppItem = (menu.findItem(R.id.rate_us));
            if (rateAppItem != null) {
                if (AppUtils.shouldShowRateUs(preferences)) {
                    rateAppItem.setVisible(true);
                } else {
                    rateAppItem.setVisible(false);
                }
            }
        }

        // Returning true keeps the menu displayed after its items are adjusted.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click. Any other id goes to the parent,
        // which may handle items it adds itself.
        switch (item.getItemId()) {
            case R.id.action_settings:
                openSettings();
                return true;
            case R.id.go_premium:
                showPremiumDialog();
                return true;
            case R.id.rate_us:
                AppUtils.rateApp(MainActivity.this);
                return true;
            case R.id.recommend:
                AppUtils.showRecommendedApps(MainActivity.this);
                return true;
            case R.id.folder_video:
                startActivity(new Intent(getApplicationContext(), VideoActivity.class));
                return true;
            case R.id.action_about:
                startActivity(new Intent(getApplicationContext(), About.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Shows the go premium dialog and starts the purchase when confirmed.
     */
    private void showPremiumDialog() {
        // Only the OK button clears the show-dialog preference and starts the inherited purchase
        // flow; Later closes the dialog without changing that preference.
        new MaterialDialog.Builder(MainActivity.this).title(R.string.premium).customView(R.layout.go_premium_dialog, true).positiveText(android.R.string.ok).negativeText(R.string.later).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                preferences.setShowDialogPremium(false);
                startPremiumPurchase();
            }
        }).show();
    }


    @Override
    protected void onDestroy() {
        // The banner helper is destroyed together with the activity, matching the resume and pause
        // forwarding above.
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
    }

}
