// Stand-in for FFmpeg for Android (com.github.hiteshsondhi88.libffmpeg) that runs the machine's ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

/** Callbacks for FFmpeg.loadBinary, delivered on the main thread: onStart, onSuccess or onFailure, onFinish. */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
