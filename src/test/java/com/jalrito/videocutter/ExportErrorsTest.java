/*
 * Checks what the user sees when an export step cannot go on. The cases are an unreadable picked
 * video, a missing clip, a folder that cannot be written, an ffmpeg that fails to load or fails
 * partway, and a back press while exporting. Before each case the servers point at this machine,
 * the export folder is set to a temporary folder and a source video is made. Export runs go
 * through ExecuteService, built from the intent Media.job returns. The ffmpeg used is chosen by
 * the ffmpeg.path system property, which is cleared after each run.
 */
package com.jalrito.videocutter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the user sees when a step of the export can't go on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Media.Retriever.class)
public class ExportErrorsTest {
    /**
     * The rule makes a new folder for each test and deletes it afterwards, so outputs and scripts
     * from one test never reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File src;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServers.pointAtThisMachine(app, "http://127.0.0.1:9/");
        new AppPreferences(app).setFolderApp(tmp.newFolder("export").getPath());
        // Every test that starts an editor or an export uses this generated source video.
        src = Media.makeVideo(tmp.getRoot());
    }

    @Test
    public void unreadablePickOffersAnotherTry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gallery).performClick();
        // peek leaves the chooser on the queue, so the getNextStartedActivity below takes this
        // same chooser first.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/video%3A8");
        // The content resolver now answers the picked address with the row Media.row(null) builds,
        // which the app cannot open as a video.
        shadowOf(main.getContentResolver()).setCursor(picked, Media.row(null));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Cannot open this video / Try another", Media.snackbar(main));
        main.findViewById(R.id.snackbar_action).performClick();
        // This chooser comes from the Snackbar's Try another action, a new pick after the first
        // one was taken from the queue.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void reverseNeedsClipsAndAWritableFolder() throws Exception {
        Intent edit = new Intent(app, EditVideoActivity.class).putExtra("VIDEO_SRC", src.getPath());
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
        // The editor opens with no clips.
        assertEquals("0 clips", ((TextView) editor.findViewById(R.id.titleDragView)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.reverse);
        assertEquals("Please add at least one clip first / OK", Media.snackbar(editor));
        // Clicking the action dismisses the first Snackbar before the next check reads one.
        editor.findViewById(R.id.snackbar_action).performClick();

        // The path lies under a regular file, so the folder can neither exist nor be created.
        File unwritable = new File(tmp.newFile("not-a-folder"), "videos");
        new AppPreferences(app).setFolderApp(unwritable.getPath());
        // A clip is added first so that the folder check, not the clip check, is what stops the
        // export.
        ReverseExportTest.addClip(editor, 1000, 2000);
        shadowOf(editor).clickMenuItem(R.id.reverse);
        assertEquals("Cannot write to " + unwritable + " / OK", Media.snackbar(editor));
        // The export is refused before any service starts.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void ffmpegThatCannotLoadShowsErrorActivity() throws Exception {
        File out = new File(tmp.getRoot(), "out.mp4");
        // The folder is empty, so no ffmpeg can be loaded from it.
        Intent error = runWithFfmpegIn(tmp.newFolder("no-ffmpeg"), out, "[[0,1000]]");
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("This device is not supported", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        // The failed run leaves no output file.
        assertFalse(out.exists());
    }

    @Test
    public void segmentListThatCannotBeWrittenShowsErrorActivity() throws Exception {
        // an ffmpeg that, while cutting the 3 s result into segments, puts a folder where their list goes
        File bin = tmp.newFolder("bin"), ffmpeg = new File(bin, "ffmpeg");
        Files.write(ffmpeg.toPath(), ("#!/bin/sh\nfor a; do case \"$a\" in */SPLIT_SEGMENT/*) mkdir \"${a%/SPLIT_SEGMENT/*}/file.txt\";; esac; done\n"
                + "exec ffmpeg \"$@\"\n").getBytes());
        assertTrue(ffmpeg.setExecutable(true));
        File out = new File(tmp.getRoot(), "out.mp4");
        Intent error = runWithFfmpegIn(bin, out, "[[0,3000]]");
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        // The error activity is started with a Warning title.
        assertEquals("Warning", error.getStringExtra("TITLE"));
        assertFalse(out.exists());
    }

    /** Runs an export of the ranges into out with the ffmpeg of the folder bin; the next activity started. */
    private Intent runWithFfmpegIn(File bin, File out, String ranges) throws Exception {
        // The job is built before the property is set, so only the service run sees the chosen
        // folder.
        Intent job = Media.job(app, src, out, ranges);
        System.setProperty("ffmpeg.path", bin.getPath());
        try {
            Media.runService(job);
        } finally {
            // Cleared in finally so that a failed run does not leave the folder in force for later
            // tests.
            System.clearProperty("ffmpeg.path");
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void backWhileExportingAsksThenStopsIt() throws Exception {
        final List<Intent> sent = new ArrayList<>();
        // Records every broadcast sent with the result action, so the test can count progress
        // messages and later check that none arrive.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(ServiceConstants.ACTION_RESULT_KEY));
        File out = new File(tmp.getRoot(), "out.mp4");
        // Three ranges give three cuts, so the chain is still running when back is pressed.
        Intent job = Media.job(app, src, out, "[[0,1000],[1500,2500],[3000,4000]]").putExtra("CHECK_SOUND", true);
        ExportVideo export = Robolectric.buildActivity(ExportVideo.class).setup().get();
        ServiceController<ExecuteService> service = Media.startService(job);
        // "Initiating", then the first cut done: the second cut runs, the rest of the chain waits
        Media.waitFor(() -> sent.stream().filter(i -> i.hasExtra("INTENT_RESULT_PROGRESS")).count() >= 2);

        // ActivityManager now lists ExecuteService as running; with it listed, back asks before
        // leaving.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ExecuteService.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));
        export.onBackPressed();
        assertFalse(export.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stop and cancel this video?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming sends a stop for ExecuteService and finishes the screen.
        assertEquals(ExecuteService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(export.isFinishing());
        service.destroy();
        sent.clear();
        // For about 3 s of real time the main looper is run in 10 ms steps, so any work the chain
        // had queued would get its chance to run.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // After the service is destroyed there are no broadcasts, no new activity and no output:
        // the waiting cuts never resume.
        assertEquals(0, sent.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(out.exists());

        // With no running service listed, back finishes at once and stops nothing.
        shadowOf(manager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        ExportVideo done = Robolectric.buildActivity(ExportVideo.class).setup().get();
        done.onBackPressed();
        assertTrue(done.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
