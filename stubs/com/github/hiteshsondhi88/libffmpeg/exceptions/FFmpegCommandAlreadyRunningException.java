// Stand-in for FFmpeg for Android (com.github.hiteshsondhi88.libffmpeg) that runs the machine's ffmpeg.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
