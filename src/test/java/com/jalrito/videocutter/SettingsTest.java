/*
 * Tests the settings screen as reached from the main screen's settings menu item. Each test starts
 * SettingActivity from the intent that this menu item produces, then taps preference rows and
 * checks the dialogs shown and the values AppPreferences stores. Every click is followed by idling
 * the main looper, so the posted dialog and fragment work finishes before any assertion. The
 * tall-screen qualifier keeps every preference row laid out, which tap needs because it clicks
 * children by their adapter index. The tests cover the folder chooser, the encode preset as seen
 * in FfmpegApi's logged command, a language change with restart, and a theme colour with
 * recreation.
 */
package com.jalrito.videocutter;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.reversevideo.R;
import com.jalrito.reversevideo.TestServers;
import com.jalrito.utilscommon.ThemeSettings;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.backend.FfmpegApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SettingsTest {
    /**
     * Reads the same application's stored settings that the screen writes.
     */
    private AppPreferences preferences;

    @Before
    public void setUp() {
        TestServers.pointAtThisMachine(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/");
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Goes through the real menu item and checks that it targets SettingActivity.
     */
    private Intent settingsIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs every task now due on the main looper, and returns its argument so it can wrap a build.
     */
    private static SettingActivity idle(SettingActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds a preference by key in the PreferenceFragment placed in content_frame.
     */
    private static Preference preference(SettingActivity activity, String key) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame)).findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingActivity activity, String key) {
        // The preference fragment's own list.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Clicks the child at the adapter position, which works only while no row is
                // scrolled off; every row with the key is clicked.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle(activity);
    }

    /**
     * Joins the given text views of each row with spaces; for example, name "movies" and rights
     * "rwx" give "movies rwx".
     */
    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = "";
            for (int id : ids) row += ((TextView) list.getChildAt(i).findViewById(id)).getText() + " ";
            rows.add(row.trim());
        }
        return rows;
    }

    @Test
    public void folderChosenInTheDialogIsStoredAndShown() throws Exception {
        // a new install on a device with its storage mounted: the default folder is not made yet
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // StatFs for the storage path reports 1000 blocks, 500 of them free and 500 available.
        ShadowStatFs.registerStats(storage, 1000, 500, 500);
        File out = new File(storage, "out");
        File movies = new File(out, "movies");
        File gone = new File(out, "gone");
        // out holds three folders (movies, gone, .hidden) and one file; the && chain fails at the
        // first step that does not succeed.
        assertTrue(movies.mkdirs() && gone.mkdir() && new File(out, ".hidden").mkdir() && new File(out, "clip.mp4").createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingActivity activity = idle(Robolectric.buildActivity(SettingActivity.class, settingsIntent()).setup().get());
        String start = preferences.getFolderApp();
        // The default folder is shown as the summary even though it does not exist yet.
        assertFalse(new File(start).exists());
        assertEquals(start, preference(activity, "folder_app").getSummary());

        tap(activity, "folder_app");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        assertEquals("Choose a folder", dialog.getTitleView().getText().toString());
        // Choose stays disabled until a folder has been opened.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        List<String> volumes = rows(list, R.id.fileName);
        assertEquals("Internal storage", volumes.get(0));
        assertEquals("File system root", volumes.get(volumes.size() - 1));

        // Opens the first volume, the storage root, where the only entries are Up and out.
        list.getChildAt(0).performClick();
        idle(activity);
        assertEquals(storage.getAbsolutePath(), dialog.getTitleView().getText().toString());
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        assertEquals(Arrays.asList("Up", "out"), rows(list, R.id.fileName));
        list.getChildAt(1).performClick();
        idle(activity);
        assertEquals(out.getAbsolutePath(), dialog.getTitleView().getText().toString());
        // hidden folders too, as the settings ask for them; no files
        assertEquals(Arrays.asList("Up", ".hidden rwx", "gone rwx", "movies rwx"), rows(list, R.id.fileName, R.id.rw));

        // Up goes back to the storage root, and row 1 opens out again.
        list.getChildAt(0).performClick();
        idle(activity);
        assertEquals(storage.getAbsolutePath(), dialog.getTitleView().getText().toString());
        list.getChildAt(1).performClick();
        idle(activity);

        // a folder that can no longer be read is refused and the dialog stays where it was
        assertTrue(gone.delete());
        // Row 2 is gone, still listed because this list was built before the folder was deleted.
        list.getChildAt(2).performClick();
        idle(activity);
        assertEquals("Cannot read gone", ShadowToast.getTextOfLatestToast());
        assertEquals(out.getAbsolutePath(), dialog.getTitleView().getText().toString());

        // Row 3 is movies.
        list.getChildAt(3).performClick();
        idle(activity);
        assertEquals(movies.getAbsolutePath(), dialog.getTitleView().getText().toString());
        // Choosing stores the folder, closes the dialog and updates the summary.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(activity);
        assertFalse(dialog.isShowing());
        assertEquals(movies.getAbsolutePath(), preferences.getFolderApp());
        assertEquals(movies.getAbsolutePath(), preference(activity, "folder_app").getSummary());
    }

    @Test
    public void encodeModeChosenSetsTheFfmpegPreset() {
        SettingActivity activity = idle(Robolectric.buildActivity(SettingActivity.class, settingsIntent()).setup().get());
        // Fast is the summary before any choice has been made.
        assertEquals("Fast", preference(activity, "encode_mode").getSummary());
        tap(activity, "encode_mode");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the list is Balanced.
        dialog.getRecyclerView().getChildAt(1).performClick();
        idle(activity);
        assertEquals("Balanced", preference(activity, "encode_mode").getSummary());

        // Cleared so that only the command logged by the next call is searched.
        ShadowLog.clear();
        // Called directly with no callback; only the command it logs is checked, where Balanced
        // appears as preset medium.
        new FfmpegApi(activity).reverseVideo("in.mp4", "out.mp4", false, null);
        String commands = "";
        // Joins every message logged under the app's tag, one per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.jalrito.reverservideo")) commands += item.msg + "\n";
        assertTrue(commands, commands.contains("makeCommandReverse: -i in.mp4 -preset medium "));
    }

    @Test
    public void languageChosenRestartsSettingsInIt() {
        SettingActivity activity = idle(Robolectric.buildActivity(SettingActivity.class, settingsIntent()).setup().get());
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        // help translate opens the translation project's page
        tap(activity, "help_translate");
        // The help row opens a web page with ACTION_VIEW.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://translations.example/collaboration/project/PROJECT_ID", page.getDataString());

        tap(activity, "language_setting");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 is español.
        assertEquals("[English, español]", Arrays.toString(dialog.getItems()));
        dialog.clickOnItem(1);
        idle(activity);

        // The language choice restarts SettingActivity as a new task.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The restarted screen shows Spanish titles, so the choice has taken effect.
        SettingActivity spanish = idle(Robolectric.buildActivity(SettingActivity.class, restart).setup().get());
        assertEquals("Ajustes", spanish.getSupportActionBar().getTitle());
        assertEquals("Idioma", preference(spanish, "language_setting").getTitle());

        // Back leaves settings by starting MainActivity and finishing.
        spanish.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(spanish).getNextStartedActivity().getComponent().getClassName());
        assertTrue(spanish.isFinishing());
    }

    @Test
    public void colourChosenIsStoredAndTheScreenRecreatedInIt() {
        // The controller is kept because after recreation it holds the new instance.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, settingsIntent()).setup();
        SettingActivity activity = idle(controller.get());
        tap(activity, "theme");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.md_grid);
        // One grid cell per theme colour.
        assertEquals(ThemeSettings.getThemeColors().length, grid.getChildCount());
        // the current colour is preselected, and the buttons take the selected colour
        assertEquals(ThemeSettings.getThemeColors()[11], dialog.getActionButton(DialogAction.POSITIVE).getCurrentTextColor());

        // The positive button takes cell 3's colour as soon as the cell is clicked.
        grid.getChildAt(3).performClick();
        assertEquals(ThemeSettings.getThemeColors()[3], dialog.getActionButton(DialogAction.POSITIVE).getCurrentTextColor());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(activity);
        // The stored theme is the index of the chosen cell.
        assertEquals(3, preferences.getCurrentTheme());
        // controller.get() now returns a different instance, which shows the screen was recreated.
        SettingActivity recreated = idle(controller.get());
        assertTrue(recreated != activity);
        // The toolbar of the recreated screen is painted in colour 3.
        assertEquals(ThemeSettings.getThemeColors()[3], ((ColorDrawable) recreated.toolbar.getBackground()).getColor());
    }

}
