/*
 * Screen where the user marks ranges on a video timeline, collects them as clips in a draggable
 * grid inside a sliding panel, and exports the sequence. The add button reads the current range
 * from the LayoutCutVideo and appends it through ClipAdapter, whose change callback refreshes the
 * title count and the empty view. The menu action turns the clips, in grid order, into start and
 * end pairs and picks a timestamped output file in the configured folder. If that folder is
 * writable, it starts ExecuteService with the source, output, sound flag and JSON ranges, then
 * opens ExportVideo. The drag manager wraps the adapter and locks panel touches during a drag;
 * onDestroyView releases it before the wrapper and the adapter.
 */
package com.jalrito.videocutter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.github.clans.fab.FloatingActionButton;
import com.jalrito.rangerseekbar.LayoutCutVideo;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseFragment;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.ThemeSettings;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.utilscommon.view.ViewUtils;
import com.jalrito.videocutter.backend.service.ExecuteService;
import com.jalrito.videocutter.util.FileOps;
import com.jalrito.videocutter.util.TextHighlighter;
import com.jalrito.videocutter.util.VideoConverter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditVideoFragment extends BaseFragment{

    private final String TAG = "EditVideoFragment";
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ClipAdapter clipAdapter;
    private ClipList clipList;
    /**
     * The drag manager's wrapper around clipAdapter. It is what the RecyclerView holds, and it is
     * released with WrapperAdapterUtils.releaseAll.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragManager;
    private SlidingUpPanelLayout slidingPanel;
    private LayoutCutVideo cutVideoView;
    private TextView titleView;
    private String videoSource;
    private ImageView dragButton;
    private FloatingActionButton addClipButton;
    /**
     * Created in prepareOutputFile only after the output folder passes FileOps.canWrite;
     * startConvert and onActivityResult use it.
     */
    private VideoConverter converter;
    /**
     * Full path of the next export: the folder plus a name stamped to the second, so two exports
     * in the same second get the same name.
     */
    private String outputPath;
    /**
     * One {startMs, endMs} pair per clip in grid order. Gson turns two clips into JSON such as
     * [[0,2500],[4000,6000]].
     */
    private List<Integer[]> clipRanges;
    private LinearLayout emptyLayout;
    public EditVideoFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the edit_video_menu items are not
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_video_menu, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only R.id.reverse is handled here, by starting the export through saveEdits; other items
        // fall through to the superclass.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.reverse:
                saveEdits();
                result = true;
                break;

        }
        if (!result)
            result = super.onOptionsItemSelected(item);
        return result;
    }


    /**
     * Runs only when no file exists yet at outputPath and checkWriteAccess on its parent folder
     * returns 1. With a fresh path and any other return value, nothing is started.
     */
    private void startConvert(){
            File fileDest=new File(outputPath);
            if(!fileDest.exists()) {
                File folder = new File(outputPath).getParentFile();
                if (converter.checkWriteAccess(folder, getActivity().getApplicationContext()) == 1) {
                        Logger.logInfo(TAG,"startConvert");
                        // The service receives the source, destination, sound flag and JSON
                        // ranges; ExportVideo gets only the two paths.
                        Intent intent = new Intent(getActivity(), ExecuteService.class);
                        intent.putExtra("VIDEO_SRC", videoSource);
                        intent.putExtra("VIDEO_FINAL", outputPath);
                        intent.putExtra("CHECK_SOUND", cutVideoView.getSound());
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        intent.putExtra("VIDEO_LIST_TRIM", gson.toJson(clipRanges));
                        getActivity().startService(intent);
                    Intent intentExport=new Intent(getActivity(), ExportVideo.class);
                    intentExport.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentExport.putExtra("VIDEO_SRC",videoSource);
                    intentExport.putExtra("VIDEO_FINAL",outputPath);
                    startActivity(intentExport);
                }
            }
            else{
                // A path that already exists is not overwritten; an error event is sent and
                // nothing starts.
                MainApplication.sendErrorEvent("Error startConvertauto reset");
            }


    }
    private void prepareOutputFile(){
        // Locale.US keeps the timestamp digits in ASCII whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
        String date = dateFormat.format(new Date());
        AppPreferences appPreferences=new AppPreferences(getActivity());
        String folderSetting=appPreferences.getFolderApp();
        File folderVideo=new File(folderSetting);
        // An unwritable folder shows a message naming the folder and stops there; outputPath and
        // converter keep their earlier values.
        if(!FileOps.canWrite(folderVideo, getActivity().getApplicationContext())){
            Snackbar.make(getView(), getString(R.string.messager_cancel_write,folderSetting), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
        else {
            outputPath = folderSetting + File.separator + "video" + date + ".mp4";
            converter = new VideoConverter(getActivity());
            // Set before startConvert runs, so any error the converter reports from then on
            // appears in a Snackbar with its message.
            converter.setErrorListener(new VideoConverter.ConvertErrorListener() {
                @Override
                public void onError(final String errorMessage) {
                    Snackbar.make(getView(), getString(R.string.messager_cancel_write,errorMessage), Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
            });
            startConvert();
        }

    }
    private void saveEdits() {
        // Without a source video nothing is exported; only an error event is sent.
        if (videoSource!= null) {
            // Ranges are rebuilt on every export from the current grid order, so drag reordering
            // changes the order sent to ExecuteService. getClipSource is non-null here because the
            // adapter is built on a ClipList.
            clipRanges = new ArrayList<>();

            // save sequence of clips for FFmpeg
            for (ClipList.Clip clip : clipAdapter.getClipSource().getClips()) {
                clipRanges.add(new Integer[]{clip.getStartMs(), clip.getEndMs()});
            }
            // An empty grid only shows a prompt to add clips.
            if(clipRanges.size() == 0){
                Snackbar.make(getView(), R.string.please_add_trimmed_clips, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
            else {
                prepareOutputFile();
            }
        } else {
            MainApplication.sendErrorEvent("EditVideoFragmentvideoEdit : "+videoSource);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cutter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cutVideoView = (LayoutCutVideo) getView().findViewById(R.id.timeLine);
        // The source video comes from the hosting activity's VIDEO_SRC extra. When that extra is
        // absent, the timeline gets no video.
        videoSource = getActivity().getIntent().getStringExtra("VIDEO_SRC");
        if(videoSource != null) {
            Logger.logInfo(TAG, "videoEdit" + videoSource);
            if (cutVideoView != null) {
                cutVideoView.setVideoURI(Uri.parse(videoSource));
                cutVideoView.setVideoInformationVisibility(true);
            }
        }
        dragButton = (ImageView) getView().findViewById(R.id.buttonDragView);
        ViewUtils.styleButton(getActivity().getApplicationContext(), dragButton);
        titleView = (TextView) getView().findViewById(R.id.titleDragView);
        addClipButton = (FloatingActionButton) getView().findViewById(R.id.add_clip);
        addClipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cutVideoView != null) {
                    // The range is read before reset(), and a null range adds no clip. range[0]
                    // and range[1] become the clip's start and end.
                    Integer[] range = cutVideoView.getVideoCutter();
                    cutVideoView.reset();

                    if (range != null) {
                        clipAdapter.addClip(videoSource, range[0], range[1]);
                    }
                }
            }
        });
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerDragView);
        emptyLayout=(LinearLayout) getView().findViewById(R.id.empty_layout);
        // Four columns, scrolling vertically.
        layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);

        // drag & drop manager
        dragManager = new RecyclerViewDragDropManager();
        dragManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity().getApplicationContext(),
                R.drawable.material_shadow_z3));
        // A drag starts only after a 750 ms long press, not on a plain move, and the lift
        // animation lasts 250 ms.
        dragManager.setInitiateOnLongPress(true);
        dragManager.setInitiateOnMove(false);

        dragManager.setLongPressTimeout(750);
        dragManager.setDragStartItemAnimationDuration(250);

        // The lifted row is drawn at 80% opacity, 1.2 times its size and turned by 1 degree.
        dragManager.setDraggingItemAlpha(0.8f);
        dragManager.setDraggingItemScale(1.2f);
        dragManager.setDraggingItemRotation(1f);
        // Event listener.
        dragManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                // Disable panel touch while an item is being dragged.
                if (slidingPanel != null) {
                    slidingPanel.setTouchEnabled(false);
                }
            }

            @Override
            public void onItemDragPositionChanged(int from, int to) {
            }

            @Override
            public void onItemDragFinished(int from, int to, boolean result) {
                // Touch is restored however the drag ends, since this runs whether or not the drop
                // was accepted.
                if (slidingPanel != null) {
                    slidingPanel.setTouchEnabled(true);
                }
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int from, int to) {
            }
        });

        // drag-sortable clip list
        clipList = new ClipList();
        // The list and the adapter start empty each time the view is created, so clips do not
        // survive view recreation.
        clipAdapter = new ClipAdapter(getActivity(), clipList);
        clipAdapter.setOnClipsChangedListener(new ClipAdapter.OnClipsChangedListener() {
            @Override
            public void onChanged() {
                // Keeps the title count and the empty view in step with adds and removals.
                updateClipCount();
            }
        });

        // The RecyclerView gets the wrapper returned by createWrappedAdapter. Data changes still go
        // through clipAdapter.
        wrappedAdapter = dragManager.createWrappedAdapter(clipAdapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator itemAnimator = new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(itemAnimator);

        // Runs once with the new empty list, so the title shows 0 with the plural clips string and
        // the empty layout is visible.
        updateClipCount();
        if (!isLollipopOrLater()) {
            // Item shadows are drawn by a decoration only below API 21.
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(getActivity().getApplicationContext(),
                    R.drawable.material_shadow_z1)));
        }
        // Attached after the wrapped adapter and the animator are set on the view.
        dragManager.attachRecyclerView(recyclerView);

        slidingPanel = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
        slidingPanel.setTouchEnabled(true);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Expanded and collapsed swap the arrow icon and hide or show addClipButton. Other
                // panel states leave both unchanged.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    addClipButton.hide(true);
                    dragButton.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    addClipButton.show(true);
                    dragButton.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);
                }
            }
        });

        // collapse the panel when the faded background is clicked
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area collapses the panel, which brings addClipButton back
                // through the state listener above.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * Does nothing until onViewCreated has set clipAdapter and recyclerView, or after
     * onDestroyView clears them.
     */
    private void updateClipCount() {
        if (clipAdapter == null || recyclerView == null) return;

        // The count picks the word: 1 uses the clip string, while 0 or 3 use the clips string. The
        // number itself is then colored with the theme highlight color.
        TextHighlighter highlighter = new TextHighlighter(getActivity().getApplicationContext(), clipAdapter.getItemCount()
                + " " + (clipAdapter.getItemCount() != 1 ? getString(R.string.clips) : getString(R.string.clip)));
        highlighter.highlight(String.valueOf(clipAdapter.getItemCount()), ThemeSettings.getHighlightColor(getActivity().getApplicationContext()));
        highlighter.applyTo(titleView);

        // The grid and the empty placeholder are never visible together.
        if(clipAdapter.getItemCount()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else{
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResume() {
        // layoutManager is non-null only between onViewCreated and onDestroyView, so the timeline
        // is reset only while the view exists.
        if (layoutManager != null) {
            cutVideoView.reset();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // A drag in progress is cancelled so it does not carry past the pause.
        dragManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Teardown order: the drag manager is released first, then the RecyclerView drops its
        // animator and adapter, then the wrapper chain is released, and finally the adapter and
        // layout manager references are cleared.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        clipAdapter = null;
        layoutManager = null;

        super.onDestroyView();
    }
    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 3 with RESULT_OK, the converter takes the returned data and the export
        // is tried again with the same outputPath.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                converter.handleResult(data);
                startConvert();
            }
        }
    }
}
