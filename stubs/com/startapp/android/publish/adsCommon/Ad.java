// Stand-in for the StartApp SDK, not the real SDK.
package com.startapp.android.publish.adsCommon;

/**
 * Base of the ad objects passed back to listeners.
 */
public class Ad {
    protected String errorMessage;

    /** Why the last load failed, or null. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
