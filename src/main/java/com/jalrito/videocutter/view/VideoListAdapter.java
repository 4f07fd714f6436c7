/*
 * Feeds a RecyclerView with video clips behind a single native-ad row and drives multi-select
 * deletion. setVideos puts an empty ClipInfo at position 0, which getItemViewType marks as the ad
 * row, so real clips start at position 1. Clip rows are tagged with their position for
 * SelectionHelper, whose listener opens a clip in an external player outside selection mode or
 * updates the count title inside it. The action-mode callback handles select all, deselect all and
 * confirmed deletion, after which the fragment is asked to reload.
 */
package com.jalrito.videocutter.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.advertisement.ads.NativeAdLoader;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.videocutter.fragment.VideoListFragment;
import com.jalrito.videocutter.selection.SelectionHelper;
import com.jalrito.videocutter.backend.ClipInfo;
import com.jalrito.videocutter.backend.FileDeleter;
import com.jalrito.videocutter.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Once setVideos has run, position 0 holds the ad placeholder, so the clip count is size minus
     * one.
     */
    private List<ClipInfo> videos;
    private Context context;
    private VideoAdapterListener listener;
    private VideoListFragment fragment;
    /**
     * Shared by all clip rows: it holds the selected positions and hands out the action mode whose
     * title and menu this adapter updates.
     */
    private SelectionHelper selection;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public interface VideoAdapterListener {
    }

    /**
     * Clicks arrive through SelectionHelper, which is built with the same R.id.tag_position key
     * that bindItem sets on each clip row.
     */
    private SelectionHelper.SelectionListener itemListener = new SelectionHelper.SelectionListener() {
        @Override
        public void onItemClicked(View view, boolean inCAB) {
            if (inCAB) {
                updateSelectionTitle();
            } else if (selection.getActionMode() == null) {
                int position = (Integer) view.getTag(R.id.tag_position);
                // Clicks on files that no longer exist are ignored without a message.
                if (!new File(videos.get(position).getFilePath()).exists()) {
                    return;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    File file = new File(
                            (videos.get(position)).getFilePath());
                    String newMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(
                                    (videos.get(position)).getFilePath()));

                    if (newMimeType == null) {
                        newMimeType = "video/*";
                    }

                    intent.setDataAndType(Uri.fromFile(file), newMimeType);

                    // Launched from the fragment's activity with request code 125; any failure,
                    // such as no app handling the intent, is reported and shown as a toast.
                    fragment.getActivity().startActivityForResult(intent, 125);
                } catch (Exception e) {
                    MainApplication.sendErrorEvent("RecyclerViewVideoAdapter" + "startActivityForResult" + e.getMessage());
                    Toast.makeText(context,
                            R.string.please_install_media_player,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Refreshes the count title after the long press; this needs the action mode to exist,
            // since updateSelectionTitle uses it without a null check.
            updateSelectionTitle();
            return true;
        }

        @Override
        public void onSelectionChanged(int position) {
            // Rebinding the row lets bindItem show or hide its check mark.
            notifyItemChanged(position);
        }
    };

    private android.support.v7.view.ActionMode.Callback actionModeCallback =
            new android.support.v7.view.ActionMode.Callback() {
                public MenuItem selectAllItem;
                public MenuItem deselectAllItem;

                @Override
                public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.list_select_hide_file_menu, menu);
                    selectAllItem = menu.findItem(R.id.select_all);
                    selectAllItem.setVisible(true);
                    deselectAllItem = menu.findItem(R.id.deselect_all);
                    deselectAllItem.setVisible(false);

                    menu.findItem(R.id.delete)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    selectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    deselectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed here.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(final android.support.v7.view.ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.select_all:
                            // Clears first so toggling cannot turn off rows already chosen, then
                            // starts at 1 to skip the ad row; with 6 entries, positions 1 to 5 end
                            // up selected.
                            selection.clearSelection();
                            for (int i = 1; i < videos.size(); i++) {
                                selection.toggleSelection(i);
                            }
                            updateSelectionTitle();
                            selectAllItem.setVisible(false);
                            deselectAllItem.setVisible(true);
                            return true;
                        case R.id.deselect_all:
                            for (Integer integer : selection.getSelectedItems()) {
                                selection.toggleSelection(integer);
                            }
                            updateSelectionTitle();
                            selectAllItem.setVisible(true);
                            deselectAllItem.setVisible(false);
                            return true;
                        case R.id.delete:
                            // Deletion waits for confirmation; this case returns true right after
                            // showing the dialog, and files are removed only when OK is pressed.
                            new MaterialDialog.Builder(context)
                                    .title(R.string.delete).content(R.string.message_question_sure)
                                    .positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                                    .onPositive(
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override public void onClick(MaterialDialog dialog,
                                                        com.afollestad.materialdialogs.DialogAction which) {
                                                    // Positions index the current videos list; each file
                                                    // goes through FileDeleter, and a failed delete is
                                                    // passed over without a message. Ending the action
                                                    // mode and asking the fragment to refresh then
                                                    // reloads the list.
                                                    for (Integer position : selection.getSelectedItems()) {
                                                        if (FileDeleter.deleteFile(videos.get(position).getFilePath(), context)) {
                                                            Log.v(toString(), "delete photo: " + videos.get(position).getFilePath());
                                                        }
                                                    }
                                                    mode.finish();
                                                    fragment.refresh();
                                                }
                                            })
                                    .show();
                            return true;

                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
                    // Hands the end of every action mode, including the one finished after
                    // deletion, back to SelectionHelper.
                    selection.finishSelection();
                }
            };


    /**
     * The context comes from the fragment's activity, so the adapter must be made once the
     * fragment is attached. It starts empty, so no rows, not even the ad row, show until
     * setVideos.
     */
    public VideoListAdapter(VideoListFragment fragment) {
        this.fragment = fragment;
        context = fragment.getActivity();
        selection = new SelectionHelper(context, R.id.tag_position);
        selection.setCallback(actionModeCallback);
        this.videos = new ArrayList<>();
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder holder;

        // Type 100 is the ad row: a bare full-width FrameLayout whose holder leaves every view
        // field null, since bindItem only adds an ad view to it. Clip rows get the inflated layout
        // and are registered with SelectionHelper.
        if (viewType == 100) {
            FrameLayout v = new FrameLayout(context);
            v.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new VideoViewHolder(v, 0);
        } else {

            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_item_recycler, parent, false);
            selection.attachTo(view);
            selection.setListener(itemListener);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

    public void bindItem(VideoViewHolder holder, int position) {

        if (holder.getItemViewType() == 100) {
            try {
                if (holder.itemView != null) {
                    final FrameLayout adLayout = (FrameLayout) holder.itemView;
                    // A new ad is requested on every bind of row 0; only a successful load
                    // replaces the container's children and copies the ad view's tag onto it, so a
                    // failed load leaves whatever was shown before.
                    new NativeAdLoader(context)
                            .setLayoutStyle(NativeAdLoader.LayoutStyle.BANNER)
                            .setListener(new NativeAdLoader.AdLoadListener() {
                                @Override public void onResult(NativeAdLoader loader, boolean success) {
                                    if (success) {
                                        adLayout.removeAllViews();
                                        View adView = loader.show();
                                        adLayout.addView(adView);
                                        adLayout.setTag(adView.getTag());
                                    }
                                }
                            })
                            .loadAds();
                }
            } catch (Exception e) {
                // Ad errors are logged and swallowed so they cannot break the list.
                e.printStackTrace();
                Logger.logError("RecyclerViewVideoAdapter", "ERROR");
            }
        } else {
            // show the check mark on selected rows
            if (selection.isSelected(position)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            ClipInfo video = videos.get(position);
            holder.title.setText(video.getFileName());
            // Formatter turns the byte count into a short localized size string.
            holder.size.setText(Formatter.formatFileSize(context, video.getSize()));

            // Duration and resolution are optional on ClipInfo; missing values clear the text so a
            // recycled row does not keep the previous clip's values.
            if (video.getDurationMs() != null) {
                holder.duration.setText(TimeFormatter.formatDuration(video.getDurationMs()));
            } else {
                holder.duration.setText("");
            }
            if (video.getHeight() != null && video.getWidth() != null) {
                holder.resolution.setText((video.getHeight()) + "x" + (video.getWidth()));
            } else {
                holder.resolution.setText("");
            }

            // Glide loads the thumbnail from the file path, cropped to fill the view, with black
            // shown while loading and on error.
            com.bumptech.glide.Glide.with(context)
                    .load(video.getFilePath())
                    .apply(
                            new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.color.black).error(R.color.black))
                    .into(holder.image);
            // SelectionHelper and itemListener read the row's position back from this tag.
            holder.itemView.setTag(R.id.tag_position, position);
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the ad row; every other position is a clip.
        return position == 0 ? 100 : 101;
    }


    /**
     * Changes the caller's list in place: reversing, appending an empty ClipInfo and reversing
     * again puts it first, so [a, b] becomes [b, a], then [b, a, empty], then [empty, a, b]. The
     * list must therefore be mutable.
     */
    public void setVideos(List<ClipInfo> videos) {
        Collections.reverse(videos);
        videos.add(new ClipInfo());
        Collections.reverse(videos);
        this.videos = videos;
        notifyDataSetChanged();
    }

    protected class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public ImageView sdCardIcon;
        public TextView sdCardNumber;
        public TextView duration;
        public TextView size;
        public TextView resolution;
        public ImageView checkIcon;


        /**
         * Holder for the ad row; the int only selects this constructor, and no child views are
         * looked up.
         */
        public VideoViewHolder(View view, int i) {
            super(view);
        }

        /**
         * Looks up every clip-row view once so bindItem can fill them without searching again.
         */
        public VideoViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.text);
            sdCardIcon = (ImageView) view.findViewById(R.id.sd_card);
            sdCardNumber = (TextView) view.findViewById(R.id.number_sdcard);
            duration = (TextView) view.findViewById(R.id.duration);
            size = (TextView) view.findViewById(R.id.text_size);
            resolution = (TextView) view.findViewById(R.id.text_resolution);
            checkIcon = (ImageView) view.findViewById(R.id.image_check);
        }
    }

    /**
     * Shows the selected count over the clip count, leaving out the ad row: 3 selected out of 6
     * entries reads "3/5 " followed by the selected string. Requires an active action mode, as
     * getActionMode() is used without a check.
     */
    public void updateSelectionTitle() {
        selection.getActionMode().setTitle(
                selection.getSelectedItems().size()
                        + "/" + (videos.size() - 1) + " " + context.getString(
                        R.string.selected));
    }
}
