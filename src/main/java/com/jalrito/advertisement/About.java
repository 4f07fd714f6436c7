/*
 * A screen that shows the app name and installed version, a company line with the current year,
 * and three tappable social links. Each link is styled by ViewUtils and, on tap, starts an
 * ACTION_VIEW intent. The Facebook link goes through createFacebookIntent, which picks the app or
 * a web page. The options menu adds a privacy policy item that opens a web page. Every other menu
 * item, including the up button enabled here, is left to the base activity.
 */
package com.jalrito.advertisement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.view.ViewUtils;

import java.util.Calendar;

public class About extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
    setupToolbar(getResources().getString(R.string.about));
    // getSupportActionBar() is used only when both the toolbar and the action bar are non-null.
    if (toolbar != null) {
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(20.0F);
      }
    }
    TextView version = (TextView) findViewById(R.id.version);
    // pInfo stays null if looking up this app's own package fails, and the version view then keeps
    // its layout text.
    PackageInfo pInfo = null;
    try {
      pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (pInfo != null) {
      version.setText(getResources().getString(R.string.app_name) + " " + pInfo.versionName);
    }
    // The year comes from the device clock and fills the placeholder in the company string, so the
    // line follows the device date.
    int year = Calendar.getInstance().get(Calendar.YEAR);
    ((TextView) findViewById(R.id.company)).setText(
        String.format(getResources().getString(R.string.company), String.valueOf(year)));

    TextView facebook = (TextView) findViewById(R.id.facebook);
    ViewUtils.styleLink(About.this, facebook);
    facebook.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The intent is built on each tap, so the installed-app check reflects the state at that
        // moment.
        Intent browser = createFacebookIntent(getApplicationContext());
        About.this.startActivity(browser);
      }
    });
    TextView twitter = (TextView) findViewById(R.id.twitter);
    ViewUtils.styleLink(About.this, twitter);

    twitter.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleapps"));
        About.this.startActivity(browser);
      }
    });
    TextView google = (TextView) findViewById(R.id.google_plus);
    ViewUtils.styleLink(About.this, google);
    google.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent browser =
            new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000"));
        About.this.startActivity(browser);
      }
    });
  }

  // Opens the page in the Facebook app when it is installed, otherwise in the browser.
  public static Intent createFacebookIntent(Context context) {
    Intent intent;
    try {
      // getPackageInfo throws when the package is not installed. Catching Exception sends that
      // case, and any other failure here, to the web address.
      context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
    } catch (Exception e) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapps"));
    }
    return intent;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.privacy_police, menu);
    // Whether the menu is shown depends on the superclass result.
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Only the privacy item is handled here; the home/up item and all others go to the superclass.
    boolean consumed = false;
    switch (item.getItemId()) {
      case R.id.privacy_policy:
        Intent policy =
            new Intent(Intent.ACTION_VIEW, Uri.parse("http://sampleapps.example/privacy-policy/"));
        startActivity(policy);
        consumed = true;
        break;
      default:
        consumed = super.onOptionsItemSelected(item);
        break;
    }
    return consumed;
  }
}
