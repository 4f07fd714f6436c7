/*
 * Lets the user pick a cut range, in milliseconds, over a video shown in the inflated layout.
 * setVideoURI reads the duration, makes it the maximum of both seek bars and then calls reset,
 * which puts the start bar at 0 and the end bar at the maximum. One listener serves both bars: it
 * refreshes the two time labels on every change and seeks the preview only when the user drags.
 * getVideoCutter hands out the range only when the end lies after the start.
 */
package com.jalrito.rangerseekbar;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalrito.reversevideo.R;
import com.jalrito.videocutter.util.TimeFormatter;

import java.io.IOException;

/**
 * Preview of the source video with a start and an end bar over its duration, the two times, and
 * the keep-sound choice.
 */
public class LayoutCutVideo extends LinearLayout {
    private final VideoView videoView;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView startText;
    private final TextView endText;
    private final CheckBox soundCheck;

    public LayoutCutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_cut_video, this, true);
        videoView = (VideoView) findViewById(R.id.cut_video);
        startBar = (SeekBar) findViewById(R.id.seek_start);
        endBar = (SeekBar) findViewById(R.id.seek_end);
        startText = (TextView) findViewById(R.id.text_start);
        endText = (TextView) findViewById(R.id.text_end);
        soundCheck = (CheckBox) findViewById(R.id.check_sound);
        // Bar progress is in milliseconds because each bar's maximum is the duration, so
        // seekTo(progress) shows the frame at the dragged time.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTimes();
                // Calls from reset's setProgress still update the labels but leave the preview
                // where it is.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Shows the video and sets both bars to its duration, read from the file's metadata.
     */
    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
        // A missing duration makes parseInt(null) throw NumberFormatException, which the
        // RuntimeException catch takes. The maximum then stays 0, and getVideoCutter returns null
        // because 0 <= 0.
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // an unreadable video leaves an empty range
        }
        // Release runs after the read whether or not the read succeeded.
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing is left to free
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        reset();
    }

    public void setVideoInformationVisibility(boolean visible) {
        startText.setVisibility(visible ? View.VISIBLE : View.GONE);
        endText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * {startMs, endMs} of the chosen range, or null when the end is not after the start.
     */
    public Integer[] getVideoCutter() {
        // The bars move independently, so the start can pass the end. For example, start 1000 and
        // end 1000 give null, while start 1000 and end 4500 give {1000, 4500}.
        if (endBar.getProgress() <= startBar.getProgress()) {
            return null;
        }
        return new Integer[]{startBar.getProgress(), endBar.getProgress()};
    }

    /**
     * Selects the whole video again.
     */
    public void reset() {
        // This must follow setMax in setVideoURI, or the end bar would take the old maximum.
        startBar.setProgress(0);
        endBar.setProgress(endBar.getMax());
        showTimes();
    }

    public boolean getSound() {
        return soundCheck.isChecked();
    }

    private void showTimes() {
        startText.setText(TimeFormatter.formatDuration(startBar.getProgress()));
        endText.setText(TimeFormatter.formatDuration(endBar.getProgress()));
    }
}
