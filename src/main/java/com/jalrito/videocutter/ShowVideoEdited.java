/*
 * Plays the file named by the VIDEO_FINAL extra in a VideoView with playback controls, under a
 * toolbar that has an up arrow.
 */
package com.jalrito.videocutter;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseActivity;

/**
 * Plays the exported video named by VIDEO_FINAL.
 */
public class ShowVideoEdited extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that BaseActivity sets the locale and theme colours before
        // setupToolbar colours the toolbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        setupToolbar(getString(R.string.video_edited));
        // The action bar exists only when the layout contains R.id.toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("VIDEO_FINAL"));
        videoView.start();
    }
}
