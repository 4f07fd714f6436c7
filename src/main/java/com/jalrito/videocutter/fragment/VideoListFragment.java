/*
 * Shows the mp4 files in the app folder taken from settings as a grid, and lets the options menu
 * pick the sort key and the sort direction. onCreateView builds the adapter and the grid. Each
 * onResume and each sort or order choice calls refresh, which rescans the folder through
 * loadVideos and hands the new list to the adapter. loadVideos reads each file's size and date
 * from disk, and reads its duration and pixel size from MediaStore, falling back to the file
 * itself. The chosen sort lives in AppPreferences, which loadVideos, updateMenuChecks and the menu
 * handler all read or write.
 */
package com.jalrito.videocutter.fragment;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseFragment;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.backend.ClipInfo;
import com.jalrito.videocutter.view.VideoListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * settings and adapter are created in onCreateView, so refresh, and onResume through it, depend on
 * that having run first; menu stays null until onCreateOptionsMenu.
 */
public class VideoListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private List<ClipInfo> videos;
    /**
     * Number of grid columns, set from the orientation in onCreateView; it starts at 2.
     */
    private int spanCount = 2;
    private VideoListAdapter adapter;
    private AppPreferences settings;
    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, so the sort menu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_video, container, false);
        // Landscape gives 3 columns and portrait gives 2; any other orientation value keeps the
        // current field, which starts at 2.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            spanCount = 3;
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            spanCount = 2;

        settings = new AppPreferences(getActivity());


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        // Starts empty; the adapter gets its first real list from refresh in onResume.
        videos = new ArrayList<>();
        adapter = new VideoListAdapter(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        // The lookup asks the adapter during layout, so it follows whatever view types the adapter
        // reports at that moment; in landscape a wide item fills 2 of the 3 columns and leaves one
        // column for the next item.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 100 spans two columns, everything else one
                switch (adapter.getItemViewType(position)) {
                    case 100:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Fills in duration, width and height from the MediaStore row whose DATA matches the clip's
     * absolute path. When the query yields no cursor or no row, it falls back to reading the file
     * itself.
     */
    private void loadFromMediaStore(ClipInfo clipInfo) {
        // Needs the fragment attached to an activity, since getActivity supplies the resolver.
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Video.Media.getContentUri("external");

        String[] projection = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        };

        // Matches rows whose DATA column is LIKE the clip's absolute path; no sort order is given,
        // and only the first row returned is read.
        Cursor cursor = cr.query(
                uri,
                projection,
                MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{ clipInfo.getFilePath() },
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()){
                // projection[1], [2] and [3] are DURATION, WIDTH and HEIGHT, so these lookups
                // depend on the array order above staying the same.
                clipInfo.setDurationMs(cursor.getLong(cursor.getColumnIndexOrThrow(projection[1])));
                clipInfo.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(projection[2])));
                clipInfo.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(projection[3])));
                cursor.close();
            }
            else {
                // The cursor is closed on both branches, and here before the fallback reads the
                // file.
                cursor.close();
                loadMetadata(clipInfo);
            }
        } else
            loadMetadata(clipInfo);

    }

    /**
     * Reads duration, width and height straight from the file. A null path leaves the clip
     * unchanged. Any failure to open or parse is logged and keeps values already set. Empty
     * metadata strings are skipped, so each field is set independently.
     */
    public void loadMetadata(ClipInfo clipInfo) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration, width, height = null;

        if (clipInfo.getFilePath() != null) {
            try {
                retriever.setDataSource(clipInfo.getFilePath());

                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                // Each string is parsed only when it is non-empty, and a non-numeric value throws
                // into the catch below after any earlier fields are set; a good duration with a
                // bad width sets the duration and leaves width and height as they were.
                if (!TextUtils.isEmpty(duration))
                    clipInfo.setDurationMs(Long.valueOf(duration));
                if (!TextUtils.isEmpty(width))
                    clipInfo.setWidth(Integer.valueOf(width));
                if (!TextUtils.isEmpty(height))
                    clipInfo.setHeight(Integer.valueOf(height));
            } catch (Exception e) {
                Log.e("com.jalrito.reverservideo", "ERROR: setInfo - " + e.getMessage());
            }
        }
        // Release sits outside the first try, so the retriever is freed even when the path is null
        // or the read failed.
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e("com.jalrito.reverservideo", "ERROR: release - " + e.getMessage());
        }
    }

    /**
     * Builds a new list on each call without touching the videos field, which the caller assigns.
     * It runs on the calling thread and makes one MediaStore query per matching file.
     */
    public List<ClipInfo> loadVideos(AppPreferences settings) {
        List<ClipInfo> videos = new ArrayList<>();
        File file;
        File[] files;

        // Accepted suffixes, checked with a case-sensitive endsWith on the full path, so "a.mp4"
        // matches and "a.MP4" does not.
        String format[] = {
                "mp4"
        };
        file = new File(settings.getFolderApp());
        // A missing folder, a plain file or a listing that returns null all yield an empty list.
        if (file.isDirectory()) {
            files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    if (!file1.isDirectory()) {
                        // With one suffix, each file is added at most once; a file ending in
                        // several listed suffixes would be added once per match.
                        for (int i = 0; i < format.length; i++) {
                            if (file1.getAbsolutePath().endsWith(format[i])) {
                                // The date and size sorts below compare the last-modified time
                                // and the size in bytes.
                                ClipInfo item = new ClipInfo();
                                item.setFilePath(file1.getAbsolutePath());
                                item.setFileName(file1.getName());

                                item.setLastModified(file1.lastModified());
                                item.setSize(file1.length());

                                loadFromMediaStore(item);
                                videos.add(item);
                            }
                        }
                    }
                }
            }
        }

        // The name comparators ignore case, so "b.mp4" sorts between "A.mp4" and "C.mp4". The Z
        // variants swap the arguments to reverse each of the three orders.
        Comparator<ClipInfo> comparatorClip = new Comparator<ClipInfo>() {
            public int compare(ClipInfo item1, ClipInfo item2) {
                return String.CASE_INSENSITIVE_ORDER.compare(item1.getFileName(), item2.getFileName());
            }
        };
        Comparator<ClipInfo> comparatorV = new Comparator<ClipInfo>() {
            public int compare(ClipInfo item1, ClipInfo item2) {
                return item1.getLastModified().compareTo(item2.getLastModified());
            }
        };
        Comparator<ClipInfo> comparatorSize = new Comparator<ClipInfo>() {
            public int compare(ClipInfo item1, ClipInfo item2) {
                return item1.getSize().compareTo(item2.getSize());
            }
        };

        Comparator<ClipInfo> comparatorZ = new Comparator<ClipInfo>() {
            public int compare(ClipInfo item1, ClipInfo item2) {
                return String.CASE_INSENSITIVE_ORDER.compare(item2.getFileName(), item1.getFileName());
            }
        };
        Comparator<ClipInfo> comparatorVZ = new Comparator<ClipInfo>() {
            public int compare(ClipInfo item1, ClipInfo item2) {
                return item2.getLastModified().compareTo(item1.getLastModified());
            }
        };
        Comparator<ClipInfo> comparatorSizeZ = new Comparator<ClipInfo>() {
            public int compare(ClipInfo item1, ClipInfo item2) {
                return item2.getSize().compareTo(item1.getSize());
            }
        };

        // Keys are compared with equals, so only the exact strings "asc" or "DES" together with
        // "sort_name", "SORT_DATE" or "SORT_SIZE" pick a sort. These are the same strings
        // onOptionsItemSelected stores. Any other pair returns the files in listing order.
        if (settings.getOrderBy().equals("asc")) {
            if (settings.getSortBy().equals("sort_name")) {
                //sort a - z
                Collections.sort(videos, comparatorClip);
            } else if (settings.getSortBy().equals("SORT_DATE")) {
                //sort date
                Collections.sort(videos, comparatorV);
            } else if (settings.getSortBy().equals("SORT_SIZE")) {
                //sort size
                Collections.sort(videos, comparatorSize);
            }
        } else if (settings.getOrderBy().equals("DES")) {
            if (settings.getSortBy().equals("sort_name")) {
                //sort z - a
                Collections.sort(videos, comparatorZ);
            } else if (settings.getSortBy().equals("SORT_DATE")) {
                //sort date
                Collections.sort(videos, comparatorVZ);
            } else if (settings.getSortBy().equals("SORT_SIZE")) {
                //sort size
                Collections.sort(videos, comparatorSizeZ);
            }
        }
        return videos;
    }

    /**
     * Replaces the videos field with a fresh scan; it is called from onResume and after each menu
     * change.
     */
    public void refresh() {
        videos = loadVideos(settings);
        adapter.setVideos(videos);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logInfo("VideoFragment", "onCreateOptionsMenu");
        inflater.inflate(R.menu.hide_file_menu, menu);
        // Kept so that updateMenuChecks can reach the items later; until this runs, menu is null
        // and that method does nothing.
        this.menu = menu;
        updateMenuChecks();
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Copies the stored order and sort into the checked state of the menu items. Each switch acts
     * only on a known value and only sets the matching item; an unknown value leaves the checks as
     * they were.
     */
    private void updateMenuChecks() {
        if (menu != null) {
            MenuItem ascending = menu.findItem(R.id.ascending);
            MenuItem descending = menu.findItem(R.id.descending);
            MenuItem name = menu.findItem(R.id.name);
            MenuItem date = menu.findItem(R.id.date);
            MenuItem size = menu.findItem(R.id.size);

            //set checked order by
            switch (settings.getOrderBy()) {
                case "asc":
                    ascending.setChecked(true);
                    descending.setChecked(false);
                    break;
                case "DES":
                    descending.setChecked(true);
                    ascending.setChecked(false);
                    break;
            }

            //set checked sort by
            switch (settings.getSortBy()) {
                case "sort_name":
                    name.setChecked(true);
                    break;
                case "SORT_DATE":
                    date.setChecked(true);
                    break;
                case "SORT_SIZE":
                    size.setChecked(true);
                    break;
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns early without a reload. The sort and order items save their key and break
        // to the shared update-and-reload below; other ids go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeSelected();
                return true;
            case R.id.name:
                settings.setSortBy("sort_name");
                break;
            case R.id.date:
                settings.setSortBy("SORT_DATE");
                break;
            case R.id.size:
                settings.setSortBy("SORT_SIZE");
                break;
            case R.id.ascending:
                settings.setOrderBy("asc");
                break;
            case R.id.descending:
                settings.setOrderBy("DES");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Runs after the setting is saved, so both the checks and the reload see the new choice.
        updateMenuChecks();
        refresh();
        return true;
    }

    private void onHomeSelected() {

    }
}
