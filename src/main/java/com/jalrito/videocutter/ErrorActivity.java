/*
 * Shows a non-cancelable error dialog built from the launching intent's title, message and warning
 * flag, then closes itself. Confirming reports the message, as a plain error event when the
 * warning flag is set and otherwise as a logged exception carrying the title and message.
 * Cancelling finishes without reporting anything.
 */
package com.jalrito.videocutter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.ServiceConstants;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.settings.AppPreferences;

public class ErrorActivity extends AppCompatActivity {
    private AppPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(this);
        final String message = getIntent().getStringExtra(ServiceConstants.MESSAGE_KEY);
        final String title = getIntent().getStringExtra("TITLE");
        // A missing warning extra defaults to false, so the OK button then takes the
        // exception-logging path.
        final boolean isWarning = getIntent().getBooleanExtra(ServiceConstants.WARNING_VALUE, false);
        Logger.logError("ErrorActivity", "Title" + title);
        Logger.logError("ErrorActivity", "message" + message);
        // The force-remove-open-app preference is cleared every time this screen opens, before the
        // dialog is shown.
        prefs.setForceRemoveOpenApp(false);
        new MaterialDialog.Builder(ErrorActivity.this).iconRes(R.mipmap.ic_launcher).title(title).content(message).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (isWarning) {
                    MainApplication.sendErrorEvent("ErrorActivity : " + message);
                } else {
                    // A RuntimeException created here gives the report a stack trace starting at
                    // this callback, with the title and message attached as details.
                    MainApplication.logExceptionWithDetails(new RuntimeException(), title, message);
                }
                finish();
            }
        }).positiveText(R.string.ok).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        }).cancelable(false).show();
    }
}
