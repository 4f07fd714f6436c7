/*
 * Checks the export screen's ad pager and its progress arc under Robolectric, drawing with native
 * graphics at a fixed 360x640dp xhdpi screen. One recommended app is stored before ExportVideo is
 * built. The test then checks the pager's first page card, its Install click and the ad ids the
 * pages record and drop. Last, it draws the arc's parent with and without a bottom caption and
 * compares the pixels to find how far down the caption reaches.
 */
package com.jalrito.advertisement.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.ExportVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads pager of the export screen, when every ad network answers no ad, and the caption of
 * its progress arc.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsPagerAdapterTest {

    @Test
    public void pagesShowRecommendedAppCards() {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The stored list holds a single app, so every page the pager builds shows this same card.
        prefs.setRecommendApp("[{\"id\":\"com.other.app\",\"title\":\"Other App\"}]");
        ExportVideo export = Robolectric.buildActivity(ExportVideo.class).setup().get();
        // Runs the work posted while the activity was set up, so the pager has built its pages
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = export.findViewById(R.id.viewpagerForAds);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The adapter reports twelve pages even though the list holds one app.
        assertEquals(12, pager.getAdapter().getCount());
        // Child 0 is read as the first page.
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals("Other App", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // the whole card, down to its Install button, lies inside the pager
        View install = page.findViewById(R.id.install_layout);
        // Both locations are window coordinates, so the pager's and the button's positions can be
        // compared directly.
        int[] pagerAt = new int[2], installAt = new int[2];
        pager.getLocationInWindow(pagerAt);
        install.getLocationInWindow(installAt);
        // The button's bottom must not pass the pager's bottom; with the pager at y 100 and 400
        // high, the button must end at or above 500.
        assertTrue(install.getHeight() > 0 && installAt[1] + install.getHeight() <= pagerAt[1] + pager.getHeight());
        page.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=com.other.app",
                shadowOf(export).getNextStartedActivity().getData().toString());
        // recorded once per live page (0 to 2), dropped when the pager destroys the pages
        assertEquals(Arrays.asList("com.other.app", "com.other.app", "com.other.app"), prefs.getAdIds());
        // Removing the adapter makes the pager destroy its live pages, and each destroyed page
        // removes its id from the stored list.
        pager.setAdapter(null);
        assertEquals(Arrays.asList(), prefs.getAdIds());

        // the arc's caption is not cut off by the arc's edge
        ArcProgress arc = export.findViewById(R.id.arc_progress);
        // The empty caption gives a reference picture; any pixel that changes once the caption is
        // set belongs to the caption.
        arc.setBottomText("");
        int[] without = pixels(arc);
        arc.setBottomText("Completed");
        int[] with = pixels(arc);
        int lastRow = -1;
        // Pixels are stored row by row with the parent's width as the stride, so the index divided
        // by that width is the row; with a width of 720, index 1441 is row 2.
        for (int i = 0; i < with.length; i++) if (with[i] != without[i]) lastRow = i / ((View) arc.getParent()).getWidth();
        // At least one pixel must change, or the caption was not drawn at all.
        assertTrue(lastRow >= 0);
        // getBottom is measured in the parent's coordinates, as the rows are; a caption whose
        // lowest drawn row is the arc's last row would be cut by the arc's edge.
        assertNotEquals(arc.getBottom() - 1, lastRow);
    }

    /**
     * Draws the arc's parent, not the arc alone, into a new ARGB bitmap, and returns its pixels as
     * one row-major array of width times height.
     */
    private static int[] pixels(View arc) {
        View content = (View) arc.getParent();
        Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(picture));
        int[] pixels = new int[content.getWidth() * content.getHeight()];
        picture.getPixels(pixels, 0, content.getWidth(), 0, 0, content.getWidth(), content.getHeight());
        return pixels;
    }
}
