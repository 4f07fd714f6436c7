/*
 * Shows the app-folder video list inside the shared frame layout, under a titled toolbar with an
 * up arrow.
 */
package com.jalrito.videocutter;

import android.os.Bundle;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.videocutter.fragment.VideoListFragment;

/**
 * Hosts VideoListFragment, the videos of the app folder.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // This comes after setContentView because setupToolbar looks up the toolbar in the content
        // view.
        setupToolbar(getString(R.string.my_videos));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the FragmentManager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new VideoListFragment()).commit();
        }
    }
}
