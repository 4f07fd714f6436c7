// Stand-in for FFmpeg for Android (com.github.hiteshsondhi88.libffmpeg) that runs the machine's ffmpeg.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
