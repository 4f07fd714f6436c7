/*
 * Drives the exported-video list end to end under Robolectric. setUp points the app's folder
 * preference at a temporary folder holding three small files with chosen sizes and modification
 * times. Each test opens the list through the main screen's menu and reads rows back from the
 * RecyclerView. Helpers flatten rows into strings, choose sort items from the toolbar menu, check
 * which sort items are ticked and drive the selection bar's menu. The main looper is idled after
 * actions so that posted work has run before anything is asserted.
 */
package com.jalrito.videocutter;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.reversevideo.R;
import com.jalrito.reversevideo.TestServers;
import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list of exported videos, opened from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = Media.Retriever.class)
public class VideoListTest {
    /**
     * Each test gets a fresh root that is removed afterwards, so files deleted in one test are
     * back for the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppPreferences preferences;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        TestServers.pointAtThisMachine(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/");
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // The list reads its folder from this preference when it opens, so a test can still
        // redirect it before openFromMainMenu.
        preferences.setFolderApp(tmp.getRoot().getAbsolutePath());
        // name order a B c, date order c a B, size order B c a
        a = video("a.mp4", 3, 2000);
        // Name order puts "B" between "a" and "c", so it ignores case; plain String order would
        // put "B" first.
        b = video("B.mp4", 1, 3000);
        c = video("c.mp4", 2, 1000);
    }

    /**
     * Writes size zero bytes, so the row's size cell reads, for example, "3 B"; the modification
     * time in milliseconds fixes the date order.
     */
    private File video(String name, int size, long modified) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Opens the list the way a user does: it taps the folder_video item, checks that the started
     * intent targets VideoActivity, and builds the activity from that same intent.
     */
    private VideoActivity openFromMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.folder_video);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView list(VideoActivity activity) {
        // Idling first lets adapter updates posted since the last action reach the laid-out
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    /** The video rows on screen, each as "name|size|duration|resolution". */
    private List<String> shown(VideoActivity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a name view, such as the ad row at child 0, are skipped.
            if (row.findViewById(R.id.text) != null) {
                rows.add(text(row, R.id.text) + "|" + text(row, R.id.text_size) + "|"
                        + text(row, R.id.duration) + "|" + text(row, R.id.text_resolution));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> names(VideoActivity activity) {
        List<String> names = new ArrayList<>();
        for (String row : shown(activity)) {
            // Keeps the text before the first '|', which is the file name.
            names.add(row.substring(0, row.indexOf('|')));
        }
        return names;
    }

    private void sort(VideoActivity activity, int id) {
        // Performs the item as if it were tapped, so the activity's own handler applies the sort
        // and moves the checks.
        activity.toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private void assertChecked(VideoActivity activity, int... ids) {
        Menu menu = activity.toolbar.getMenu();
        // Each of the five sort items must be checked exactly when its id was passed; for example,
        // (date, descending) requires name, size and ascending to be unchecked.
        for (int id : new int[]{R.id.name, R.id.date, R.id.size, R.id.ascending, R.id.descending}) {
            boolean expected = false;
            for (int checked : ids) expected |= checked == id;
            assertEquals(menu.findItem(id).getTitle().toString(), expected, menu.findItem(id).isChecked());
        }
    }

    @Test
    public void listsVideosSortsEachWayAndPlaysOne() throws Exception {
        // Only a.mp4 gets metadata, so the other rows have empty duration and resolution cells;
        // 65007 ms is shown as 01:05.007.
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65007");
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        VideoActivity activity = openFromMainMenu();
        // The portrait configuration's width gives two columns; the wide landscape test expects
        // three.
        assertEquals(2, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());

        // newest first until the user chooses
        assertEquals(Arrays.asList("B.mp4|1 B||", "a.mp4|3 B|01:05.007|480x480", "c.mp4|2 B||"), shown(activity));
        assertChecked(activity, R.id.date, R.id.descending);

        // Name keeps the default descending direction (c, B, a); each later choice changes only
        // one of field or direction, so ascending gives a, B, c, date gives c, a, B, size gives B,
        // c, a, and descending gives a, c, B.
        sort(activity, R.id.name);
        assertEquals(Arrays.asList("c.mp4", "B.mp4", "a.mp4"), names(activity));
        sort(activity, R.id.ascending);
        assertEquals(Arrays.asList("a.mp4", "B.mp4", "c.mp4"), names(activity));
        sort(activity, R.id.date);
        assertEquals(Arrays.asList("c.mp4", "a.mp4", "B.mp4"), names(activity));
        sort(activity, R.id.size);
        assertEquals(Arrays.asList("B.mp4", "c.mp4", "a.mp4"), names(activity));
        sort(activity, R.id.descending);
        assertEquals(Arrays.asList("a.mp4", "c.mp4", "B.mp4"), names(activity));
        assertChecked(activity, R.id.size, R.id.descending);

        // the choice is kept for the next visit
        VideoActivity again = openFromMainMenu();
        // No sort call here, so this order can only come from the saved choice.
        assertEquals(Arrays.asList("a.mp4", "c.mp4", "B.mp4"), names(again));
        assertChecked(again, R.id.size, R.id.descending);
        // each file read for its details on every listing is released
        Media.waitFor(Media.Retriever.open::isEmpty);

        // a tap asks the system to play the video
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Child 0 is the ad row and the order is a, c, B, so child 2 is c.mp4.
        list(again).getChildAt(2).performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(c), play.getData());
        assertEquals("video/mp4", play.getType());
    }

    /**
     * The bar must be visible, which shows that selection mode is active, before its "n/total
     * selected" title is read.
     */
    private String selectionTitle(VideoActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ActionBarContextView bar = (ActionBarContextView) activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        return bar.getTitle().toString();
    }

    private void selectionAction(VideoActivity activity, int id) {
        // The action mode's items live in an ActionMenuView child of this bar, so the item is
        // performed on that menu.
        ViewGroup bar = (ViewGroup) activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((MenuBuilder) ((ActionMenuView) bar.getChildAt(i)).getMenu()).performIdentifierAction(id, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectsAndDeletesExactlyTheChosenVideos() {
        VideoActivity activity = openFromMainMenu();
        // B.mp4, a.mp4, c.mp4 after the ad row
        assertTrue(list(activity).getChildAt(2).performLongClick());
        assertEquals("1/3 selected", selectionTitle(activity));
        selectionAction(activity, R.id.select_all);
        assertEquals("3/3 selected", selectionTitle(activity));
        selectionAction(activity, R.id.deselect_all);
        assertEquals("0/3 selected", selectionTitle(activity));
        selectionAction(activity, R.id.select_all);
        // In selection mode a tap toggles the row, so tapping B.mp4 at child 1 leaves a and c
        // selected.
        list(activity).getChildAt(1).performClick();
        assertEquals("2/3 selected", selectionTitle(activity));

        selectionAction(activity, R.id.delete);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The delete action only asks; no file is removed before the positive button is pressed.
        assertTrue(b.exists() && a.exists() && c.exists());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(b.exists());
        assertFalse(a.exists() || c.exists());
        // The list drops the deleted rows right after confirmation, leaving just B.mp4.
        assertEquals(Arrays.asList("B.mp4|1 B||"), shown(activity));
    }

    @Test
    @Config(qualifiers = "w1400dp-h400dp-land")
    public void missingFolderShowsNoVideosOnlyTheRecommendedApp() {
        // A folder that does not exist must give an empty list rather than an error.
        preferences.setFolderApp(new File(tmp.getRoot(), "none").getAbsolutePath());
        // The recommended-app row takes its title from this entry's "title" field.
        preferences.setRecommendApp("[{\"id\":\"com.example.other\",\"title\":\"Other App\"}]");
        VideoActivity activity = openFromMainMenu();
        RecyclerView list = list(activity);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(new ArrayList<String>(), shown(activity));
        // The only child is the ad row, since no videos were found.
        assertEquals(1, list.getChildCount());
        // every ad network answers "no ad", so the row offers the recommended app
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout adRow = (FrameLayout) list.getChildAt(0);
        assertEquals("Other App", text(adRow, R.id.title));
    }
}
