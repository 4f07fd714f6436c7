// Stand-in for FFmpeg for Android (com.github.hiteshsondhi88.libffmpeg) that runs the machine's ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Callbacks for FFmpeg.execute, delivered on the main thread: onStart, onProgress per output line,
 * onSuccess or onFailure with the whole output, then onFinish.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
