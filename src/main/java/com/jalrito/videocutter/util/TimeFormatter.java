/*
 * Formats a millisecond count as minutes, seconds and zero-padded milliseconds, adding an hours
 * field only when it is nonzero.
 */
package com.jalrito.videocutter.util;

import java.util.Locale;

public class TimeFormatter {
  public static String formatDuration(long time) {
    // 3,723,045 ms gives "1:02:03.045"; 65,007 ms gives "01:05.007".
    long totalSeconds = time / 1000;
    int hours = (int) Math.floor(totalSeconds / 3600);
    int minutes = (int) Math.floor((totalSeconds - (hours * 3600)) / 60);
    int seconds = (int) Math.floor(totalSeconds - (hours * 3600) - (minutes * 60));
    String hoursStr = String.valueOf(hours);
    String minutesStr = String.valueOf(minutes);
    String secondsStr = String.valueOf(seconds);
    if (minutes < 10) minutesStr = "0" + minutesStr;
    if (seconds < 10) secondsStr = "0" + secondsStr;

    // Hours are never padded, while minutes and seconds always get two digits.
    return (hours > 0 ? hoursStr + ":" : "") + minutesStr + ":" + secondsStr + "." + String.format(Locale.US, "%03d", time % 1000);
  }
}
