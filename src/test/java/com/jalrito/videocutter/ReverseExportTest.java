/*
 * Drives the reverse-video flow under Robolectric, with the Media.Retriever shadow in place of
 * MediaMetadataRetriever. A source video made by ffmpeg is picked from the gallery or passed
 * straight to the editor. Clips are set with the two seek bars, reordered by a simulated drag or
 * cleared, and then the reverse menu item starts ExecuteService and ExportVideo. Media helpers run
 * the service on its worker thread while idling the main looper, and the tests then check the
 * progress broadcasts, the screens that follow, and the output's frames, length and audio through
 * ffmpeg and ffprobe. The receiver registered in setUp fills the progress list that the tests
 * assert on.
 */
package com.jalrito.videocutter;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.jalrito.reversevideo.R;
import com.jalrito.reversevideo.TestServers;
import com.jalrito.utilscommon.ServiceConstants;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.backend.service.ExecuteService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pick a video, cut clips, order them and export them joined and reversed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Media.Retriever.class)
public class ReverseExportTest {
    /**
     * Each test gets a fresh root holding both the source video and the export folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File src, folder;
    /**
     * Every progress value broadcast during one test, in arrival order; JUnit builds a new
     * instance, and so a new list, per test.
     */
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServers.pointAtThisMachine(app, "http://127.0.0.1:9/");
        folder = tmp.newFolder("export");
        // Stored as the app folder, so the editor writes its output here, as the first test
        // checks.
        new AppPreferences(app).setFolderApp(folder.getPath());
        // Frame n of this 5 s, 25 fps source has brightness 2n, which is how Media.frames maps
        // output frames back to source frame numbers.
        src = Media.makeVideo(tmp.getRoot());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Result broadcasts without a progress extra are ignored, so the list holds only
                // progress steps.
                if (intent.hasExtra("INTENT_RESULT_PROGRESS")) progress.add(intent.getIntExtra("INTENT_RESULT_PROGRESS", -1));
            }
        }, new IntentFilter(ServiceConstants.ACTION_RESULT_KEY));
    }

    /** Two clips, the second dragged first, no sound: a 2.8 s result, reversed in 2 s segments. */
    @Test
    public void pickCutReorderAndExportReversed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gallery).performClick();
        // Peeked rather than taken, only to get the pick intent that receiveResult needs in order
        // to route the fake result back.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/video%3A7");
        // A query on the picked Uri answers with the source path in its DATA column; the editor
        // intent checked below must carry that same path.
        shadowOf(main.getContentResolver()).setCursor(picked, Media.row(src.getPath()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(src.getPath(), edit.getStringExtra("VIDEO_SRC"));

        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        assertEquals(src.getPath(), shadowOf((VideoView) editor.findViewById(R.id.cut_video)).getVideoURIString());
        // The end bar's maximum is the 5000 ms length that the shadow reads from the file through
        // ffprobe.
        assertEquals(5000, ((SeekBar) editor.findViewById(R.id.seek_end)).getMax());
        // Added out of playing order: 3.0 to 4.6 s (1.6 s) first, then 0.4 to 1.6 s (1.2 s).
        addClip(editor, 3000, 4600);
        addClip(editor, 400, 1600);
        assertEquals("2 clips", ((TextView) editor.findViewById(R.id.titleDragView)).getText().toString());
        RecyclerView list = editor.findViewById(R.id.recyclerDragView);
        // Dragging row 1 over row 0 moves the 1.2 s clip to the front, as the two row texts then
        // show.
        drag(list, 1, 0);
        assertEquals(Arrays.asList("00:01.200", "00:01.600"), Arrays.asList(clipText(list, 0), clipText(list, 1)));
        final ImageView thumbnail = list.getChildAt(0).findViewById(R.id.imageView);
        // waitFor idles the main looper until the first row's thumbnail is set from the shadow's
        // blank bitmap.
        Media.waitFor(() -> thumbnail.getDrawable() != null);
        // One click turns the sound box off, which the job's CHECK_SOUND false confirms.
        editor.findViewById(R.id.check_sound).performClick();
        shadowOf(editor).clickMenuItem(R.id.reverse);

        Intent job = Media.lastStartedService(app);
        assertFalse(job.getBooleanExtra("CHECK_SOUND", true));
        File out = new File(job.getStringExtra("VIDEO_FINAL"));
        assertEquals(folder, out.getParentFile());
        // The name is video, six digits, an underscore, six more digits and .mp4.
        assertTrue(out.getName(), out.getName().matches("video\\d{6}_\\d{6}\\.mp4"));
        Intent exportIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ExportVideo.class.getName(), exportIntent.getComponent().getClassName());
        ExportVideo export = Robolectric.buildActivity(ExportVideo.class, exportIntent).setup().get();
        // Blocks until the service stops itself, while idling the main looper so its results reach
        // the ExportVideo built above.
        Media.runService(job);

        ArcProgress arc = export.findViewById(R.id.arc_progress);
        assertEquals(100, arc.getProgress());
        assertEquals("Completed", arc.getBottomText());
        assertTrue(export.isFinishing());
        // This two-clip export reports three zeros and then 33, 66 and 100.
        assertEquals(Arrays.asList(0, 0, 0, 33, 66, 100), progress);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowVideoEdited.class.getName(), shown.getComponent().getClassName());
        assertEquals(out.getPath(), shown.getStringExtra("VIDEO_FINAL"));
        ShowVideoEdited player = Robolectric.buildActivity(ShowVideoEdited.class, shown).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(out.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // 400..1600 ms gives source frames 10..39, and 3000..4600 ms gives 75..114; joined and
        // reversed, the output runs from 114 down to 10, which is 70 frames or 2.8 s at 25 fps.
        List<Integer> expected = Media.range(400, 1600);
        expected.addAll(Media.range(3000, 4600));
        Collections.reverse(expected);
        assertEquals(expected, Media.frames(out));
        // 80 ms of slack is two frames at 40 ms each.
        assertEquals(2800, Media.durationMs(out), 80);
        assertFalse(Media.hasAudio(out));
        // every file read for its length or a frame is released
        Media.waitFor(Media.Retriever.open::isEmpty);
    }

    /**
     * One clip kept of two (the other moved by dragging the second first, then cleared), with
     * sound: a 1.6 s result reversed in one pass.
     */
    @Test
    public void clearedClipIsLeftOutAndShortResultKeepsSound() throws Exception {
        // Opens the editor directly with the source path and skips the picker.
        Intent edit = new Intent(app, EditVideoActivity.class).putExtra("VIDEO_SRC", src.getPath());
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        // After the drag this 4 s clip sits second, and that row is cleared.
        addClip(editor, 0, 4000);
        addClip(editor, 1000, 2600);
        RecyclerView list = editor.findViewById(R.id.recyclerDragView);
        drag(list, 1, 0);
        assertEquals("00:04.000", clipText(list, 1));
        list.getChildAt(1).findViewById(R.id.clear).performClick();
        // Gives the row removal time to run before the title and rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1 clip", ((TextView) editor.findViewById(R.id.titleDragView)).getText().toString());
        assertEquals("00:01.600", clipText(list, 0));
        shadowOf(editor).clickMenuItem(R.id.reverse);

        Intent job = Media.lastStartedService(app);
        assertTrue(job.getBooleanExtra("CHECK_SOUND", false));
        ExportVideo export = Robolectric.buildActivity(ExportVideo.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        Media.runService(job);
        // A single short pass reports only the start and the end.
        assertEquals(Arrays.asList(0, 100), progress);
        assertEquals(100, ((ArcProgress) export.findViewById(R.id.arc_progress)).getProgress());
        assertTrue(export.isFinishing());
        File out = new File(job.getStringExtra("VIDEO_FINAL"));
        assertEquals(out.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("VIDEO_FINAL"));

        // 1000..2600 ms gives source frames 25..64, so the output runs from 64 down to 25: 40
        // frames, or 1.6 s.
        List<Integer> expected = Media.range(1000, 2600);
        Collections.reverse(expected);
        assertEquals(expected, Media.frames(out));
        assertEquals(1600, Media.durationMs(out), 80);
        assertTrue(Media.hasAudio(out));
    }

    /** A second export, sent to the service before it stops, is carried out to its end too. */
    @Test
    public void secondExportToTheSameServiceRunsToTheEnd() throws Exception {
        File first = new File(folder, "first.mp4"), second = new File(folder, "second.mp4");
        // Returns once the worker waits on its latch for the first job, the 0 to 1000 ms range.
        final ServiceController<ExecuteService> service = Media.startService(Media.job(app, src, first, "[[0,1000]]"));
        // Stop id 1 means the first job has ended, but the service is not destroyed, so it can
        // take a second start.
        Media.waitFor(() -> shadowOf(service.get()).getStopSelfId() == 1);
        // Called directly with start id 2, as Media.startService does, so the main looper is not
        // idled before the worker takes up the job.
        service.get().onStartCommand(Media.job(app, src, second, "[[2000,3000]]"), 0, 2);
        Media.awaitWorkerLatch();
        // the system destroys the service once its last intent is handled
        Media.waitFor(() -> shadowOf(service.get()).getStopSelfId() == 2);
        // Runs the main-looper callbacks still due before the service is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.destroy();
        // 2000..3000 ms gives frames 50..74, so the second output runs from 74 down to 50.
        List<Integer> expected = Media.range(2000, 3000);
        Collections.reverse(expected);
        assertEquals(expected, Media.frames(second));
        // The first output is only checked to exist.
        assertTrue(first.isFile());
    }

    /** The sound choice outlives the editor's recreation, as on rotation. */
    @Test
    public void recreatedEditorKeepsTheSoundChoice() {
        Intent edit = new Intent(app, EditVideoActivity.class).putExtra("VIDEO_SRC", src.getPath());
        // The controller is kept because recreate() needs it.
        ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class, edit).setup();
        controller.get().findViewById(R.id.check_sound).performClick();
        // recreate() destroys the activity and rebuilds it from saved state, as a rotation does.
        EditVideoActivity again = controller.recreate().get();
        // The box that was clicked off must still be off after the rebuild.
        assertFalse(((CheckBox) again.findViewById(R.id.check_sound)).isChecked());
    }

    /**
     * Indexes children, so the position matches the adapter position only while every row is laid
     * out.
     */
    private static String clipText(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.textTime)).getText().toString();
    }

    /**
     * Long-presses the clip at from, moves it over the clip at to and lets go. Frames are made
     * looper tasks (paused Choreographer) so the drag's per-frame callbacks wait for idleFor.
     */
    private static void drag(RecyclerView list, int from, int to) {
        ShadowChoreographer.setPaused(true);
        View a = list.getChildAt(from), b = list.getChildAt(to);
        // Every event uses this y and points 5 px inside a row, so the gesture moves only along x,
        // from row to row.
        float y = a.getY() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getX() + 5, y, 0));
        // 800 ms of looper time is longer than the platform's long-press timeout, so the item drag
        // starts before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps toward the target; for example, with a at x 0 and b at x 200, the
            // moves go to 25, 45 and so on up to 205.
            float x = a.getX() + 5 + (b.getX() - a.getX()) * i / 10;
            // Each move keeps t as its down time, so all the events form one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, b.getX() + 5, y, 0));
        // Gives the drop animation and the reorder time to finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Progress is in milliseconds, because the bars' maximum is the 5000 ms length; the 100 ms
     * idle lets the list and title update.
     */
    static void addClip(Activity editor, int startMs, int endMs) {
        ((SeekBar) editor.findViewById(R.id.seek_start)).setProgress(startMs);
        ((SeekBar) editor.findViewById(R.id.seek_end)).setProgress(endMs);
        editor.findViewById(R.id.add_clip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
