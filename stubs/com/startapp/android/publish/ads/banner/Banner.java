// Stand-in for the StartApp SDK, not the real SDK.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner that starts loading when created and never gets an ad: it reports onFailedToReceiveAd
 * later on the main thread, to whichever listener is set by then.
 */
public class Banner extends FrameLayout {
    private BannerListener bannerListener;

    public Banner(Context context) {
        super(context);
        load();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        load();
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        load();
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerListener != null) {
                bannerListener.onFailedToReceiveAd(this);
            }
        });
    }
}
