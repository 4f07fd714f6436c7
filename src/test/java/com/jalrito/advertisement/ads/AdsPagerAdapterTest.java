package com.jalrito.advertisement.ads;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.ExportVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads pager of the export screen, when every ad network answers no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsPagerAdapterTest {

    @Test
    public void pagesShowRecommendedAppCards() {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setRecommendApp("[{\"id\":\"com.other.app\",\"title\":\"Other App\"}]");
        ExportVideo export = Robolectric.buildActivity(ExportVideo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = export.findViewById(R.id.viewpagerForAds);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(12, pager.getAdapter().getCount());
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals("Other App", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=com.other.app",
                shadowOf(export).getNextStartedActivity().getData().toString());
        // recorded once per live page (0 to 2), dropped when the pager destroys the pages
        assertEquals(Arrays.asList("com.other.app", "com.other.app", "com.other.app"), prefs.getAdIds());
        pager.setAdapter(null);
        assertEquals(Arrays.asList(), prefs.getAdIds());
    }
}
