// Stand-in for the StartApp SDK, not the real SDK.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

/**
 * One loaded native ad. The misspelled getPackacgeName() is the SDK's own name.
 */
public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    String getImageUrl();

    String getSecondaryImageUrl();

    String getPackacgeName();

    void sendImpression(Context context);

    void sendClick(Context context);
}
