// Stand-in for FFmpeg for Android (com.github.hiteshsondhi88.libffmpeg) that runs the machine's ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg found on PATH instead of a bundled device binary. One command at a time; all
 * callbacks are posted to the main looper, never called synchronously. As with the library, whose
 * kill cancels the command's task, a command ended by killRunningProcesses no longer counts as
 * running and delivers nothing after the kill: no onProgress, onSuccess, onFailure or onFinish.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private static Context instanceApp;

    private final Object lock = new Object();
    /** The running command's token, from execute until just before onFinish or until killed. */
    private Object running;
    private Process process;

    private FFmpeg() {
    }

    /** One instance per application (a fresh one when the application changes, as between tests). */
    public static synchronized FFmpeg getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null || app != instanceApp) {
            instance = new FFmpeg();
            instanceApp = app;
        }
        return instance;
    }

    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean found = findBinary() != null;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (found) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        final Object token = new Object();
        synchronized (lock) {
            if (running != null) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = token;
            process = null;
        }
        final List<String> args = buildCommand(cmd);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(token, args, handler);
            }
        }, "ffmpeg-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isFFmpegCommandRunning() {
        synchronized (lock) {
            return running != null;
        }
    }

    public boolean killRunningProcesses() {
        synchronized (lock) {
            if (running == null) {
                return false;
            }
            running = null;
            if (process != null) {
                process.destroy();
            }
            return true;
        }
    }

    private List<String> buildCommand(String[] cmd) {
        List<String> given = Arrays.asList(cmd);
        List<String> args = new ArrayList<>();
        String binary = findBinary();
        args.add(binary != null ? binary : "ffmpeg");
        if (!given.contains("-y") && !given.contains("-n")) {
            args.add("-y");
        }
        if (!given.contains("-nostdin")) {
            args.add("-nostdin");
        }
        args.addAll(given);
        return args;
    }

    private void runCommand(Object token, List<String> args, final ExecuteBinaryResponseHandler handler) {
        post(token, new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            ProcessBuilder builder = new ProcessBuilder(args);
            builder.redirectErrorStream(true);
            Process started;
            synchronized (lock) {
                started = builder.start();
                if (running == token) {
                    process = started;
                } else {
                    started.destroy();
                }
            }
            started.getOutputStream().close();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                post(token, new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
            }
            reader.close();
            exitCode = started.waitFor();
        } catch (IOException e) {
            output.append(e.toString()).append('\n');
            exitCode = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            output.append(e.toString()).append('\n');
            exitCode = -1;
        }
        final String result = output.toString();
        final boolean success = exitCode == 0;
        post(token, new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                synchronized (lock) {
                    running = null;
                    process = null;
                }
                handler.onFinish();
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts a callback of the command with this token, dropped if it was killed by then. */
    private void post(final Object token, final Runnable runnable) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (running != token) {
                        return;
                    }
                }
                runnable.run();
            }
        });
    }

    /**
     * Returns the absolute path of the first executable "ffmpeg" on PATH (or on the folders of the
     * system property ffmpeg.path, when set), or null.
     */
    private static String findBinary() {
        String path = System.getProperty("ffmpeg.path", System.getenv("PATH"));
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (dir.isEmpty()) {
                continue;
            }
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
