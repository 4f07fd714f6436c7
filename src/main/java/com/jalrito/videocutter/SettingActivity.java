package com.jalrito.videocutter;

import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.ThemeSettings;
import com.jalrito.videocutter.view.FolderChooserDialog;

import java.io.File;

/**
 * Hosts SettingsFragment, and takes the folder and colour chosen in its dialogs.
 */
public class SettingActivity extends BaseActivity implements FolderChooserDialog.FolderSelectedCallback,
        ColorChooserDialog.ColorCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        setupToolbar(getString(R.string.settings));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
        }
    }

    @Override
    public void onFolderSelected(File folder) {
        preferences.setFolderApp(folder.getAbsolutePath());
    }

    /**
     * Stores the colour's place in the palette and rebuilds the screen in it.
     */
    @Override
    public void onColorSelection(ColorChooserDialog dialog, int color) {
        int[] colors = ThemeSettings.getThemeColors();
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                preferences.setCurrentTheme(i);
                recreate();
                return;
            }
        }
    }

    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {
    }

    /**
     * After a language change the task holds only this screen, so back opens the main screen.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("INTENT_CLEAR_ACTIVITY", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
