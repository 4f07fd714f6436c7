package com.jalrito.videocutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrito.reversevideo.R;
import com.jalrito.videocutter.backend.service.ExecuteService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test videos made and read with ffmpeg; frame n of the source has the brightness 2n. */
public class Media {
    static final int W = 64, H = 48;

    /** 5 s at 25 fps (125 frames, all key frames) with a 440 Hz tone. */
    static File makeVideo(File dir) throws Exception {
        File file = new File(dir, "in.mp4");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=black:s=" + W + "x" + H
                + ":r=25:d=5,format=yuv420p,geq=lum='2*N':cb=128:cr=128", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=5", "-g", "1", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd));
        return out.toByteArray();
    }

    static long durationMs(File file) throws Exception {
        return Math.round(1000 * Double.parseDouble(new String(run("ffprobe", "-v", "error",
                "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath())).trim()));
    }

    static boolean hasAudio(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=index", "-of", "csv=p=0", file.getPath()).length > 0;
    }

    /** The source frame number of each frame of the file, in playing order. */
    static List<Integer> frames(File file) throws Exception {
        byte[] raw = run("ffmpeg", "-v", "error", "-i", file.getPath(), "-f", "rawvideo",
                "-pix_fmt", "yuv420p", "-");
        List<Integer> frames = new ArrayList<>();
        for (int at = 0; at < raw.length; at += W * H * 3 / 2) {
            long sum = 0;
            for (int i = at; i < at + W * H; i++) sum += raw[i] & 0xff;
            frames.add(Math.round(sum / (W * H * 2f)));
        }
        return frames;
    }

    /** Source frame numbers from..to-1 (at 25 fps, from ms/40). */
    static List<Integer> range(int fromMs, int toMs) {
        List<Integer> list = new ArrayList<>();
        for (int n = fromMs / 40; n < toMs / 40; n++) list.add(n);
        return list;
    }

    /** Answers the MediaStore query for the picked video with its DATA column. */
    static BaseCursor row(final String path) {
        return new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return path; }
            @Override public void close() { }
        };
    }

    /** The intent that exports the ranges (a JSON array of [start, end] pairs) of src into out. */
    static Intent job(Context context, File src, File out, String ranges) {
        return new Intent(context, ExecuteService.class).putExtra("VIDEO_SRC", src.getPath())
                .putExtra("VIDEO_FINAL", out.getPath()).putExtra("VIDEO_LIST_TRIM", ranges);
    }

    /** Runs ExecuteService on its own worker thread, idling the main looper until it stops. */
    static void runService(Intent intent) throws Exception {
        final ServiceController<ExecuteService> service = startService(intent);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.destroy();
    }

    /** Starts ExecuteService and returns once its worker waits on its latch, with the main looper not yet idled. */
    static ServiceController<ExecuteService> startService(Intent intent) throws InterruptedException {
        ServiceController<ExecuteService> service = Robolectric.buildService(ExecuteService.class, intent).create();
        // not startCommand: it idles the main looper before the worker has assigned the editor
        service.get().onStartCommand(intent, 0, 1);
        awaitWorkerLatch();
        return service;
    }

    /**
     * Waits until the service's worker blocks on its latch: only then has it assigned the editor
     * that the ffmpeg callbacks on the main looper use.
     */
    static void awaitWorkerLatch() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                String frames = Arrays.toString(stack);
                if (frames.contains("CountDownLatch.await") && frames.contains("ExecuteService.onHandleIntent")) return;
            }
            assertTrue("service never waited", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** The last service started, checked to be ExecuteService. */
    static Intent lastStartedService(Context context) {
        List<Intent> started = shadowOf((Application) context.getApplicationContext()).getAllStartedServices();
        Intent intent = started.get(started.size() - 1);
        assertEquals(ExecuteService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Idles the main looper until the condition holds (at most 60 s), while other threads work. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The shown Snackbar's message and action, or null. */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        TextView text = root.findViewById(R.id.snackbar_text);
        TextView action = root.findViewById(R.id.snackbar_action);
        return text == null ? null : text.getText() + " / " + action.getText();
    }

    /**
     * MediaMetadataRetriever on the real file: its duration through ffprobe, a blank frame. A path
     * source keeps the metadata added for it. Retrievers given a source stay in open until released.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        static final Set<Retriever> open = ConcurrentHashMap.newKeySet();
        private File file;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            open.add(this);
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            open.add(this);
            file = new File(uri.getPath());
        }

        @Implementation
        protected void release() {
            open.remove(this);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            if (file == null) return super.extractMetadata(key);
            try {
                return key == MediaMetadataRetriever.METADATA_KEY_DURATION && file.isFile()
                        ? String.valueOf(durationMs(file)) : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return file.isFile() ? Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888) : null;
        }
    }
}
