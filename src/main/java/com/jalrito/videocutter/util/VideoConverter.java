package com.jalrito.videocutter.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Checks that the export folder can be written before a conversion starts, and asks for access
 * through the system folder picker (request code 3) when it can't.
 */
public class VideoConverter {
    private final Activity activity;
    private ConvertErrorListener errorListener;

    public VideoConverter(Activity activity) {
        this.activity = activity;
    }

    public void setErrorListener(ConvertErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Returns 1 when the folder can be written. Otherwise opens the folder picker, or tells the
     * error listener when there is none, and returns 0.
     */
    public int checkWriteAccess(File folder, Context context) {
        if (FileOps.canWrite(folder, context)) {
            return 1;
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
        } catch (ActivityNotFoundException e) {
            if (errorListener != null) {
                errorListener.onError(folder.getAbsolutePath());
            }
        }
        return 0;
    }

    /**
     * Keeps the access granted in the folder picker.
     */
    public void handleResult(Intent data) {
        if (data != null && data.getData() != null) {
            activity.getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public interface ConvertErrorListener {
        void onError(String errorMessage);
    }
}
