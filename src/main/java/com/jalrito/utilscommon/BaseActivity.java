package com.jalrito.utilscommon;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.settings.AppPreferences;

/**
 * Base of the app's screens: holds the preferences and the theme colours, shows the screen in the
 * chosen language, and colours every toolbar that becomes the support action bar with the chosen
 * theme.
 */
public class BaseActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public AppPreferences preferences;
    public ThemeSettings themeColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        themeColors = ThemeSettings.getInstance(this);
        AppInitializer.getInstance(this).initialize(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds R.id.toolbar in the content view and makes it the action bar with the given title.
     * Does nothing when the layout has no toolbar.
     */
    public void setupToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(themeColors.getThemeColor());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(themeColors.getSystemBarColor());
            }
        }
    }

    /**
     * The toolbar's up arrow goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
