/*
 * Shows a list of FileItem rows in a RecyclerView and reports taps by adapter position.
 * onCreateViewHolder inflates the row layout into a FileViewHolder, onBindViewHolder copies name,
 * path, permissions and icon from the item at that position, and the holder forwards row clicks to
 * the OnItemClickListener. The list is held by reference, so callers swap contents through
 * setItems, which triggers a full redraw.
 */
package com.jalrito.videocutter.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrito.reversevideo.R;

import java.util.List;

/**
 * Displays file/folder names inside of a list.
 *
 */
public class FileListAdapter extends RecyclerView.Adapter {

    private List<FileItem> items;
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Stores the given list reference without copying it, then redraws every row; later changes
     * the caller makes to that list show up on the next bind.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public FileListAdapter(List<FileItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.select_file_item, parent, false);
        return (new FileViewHolder(view));
    }

    public void bindItem(FileViewHolder holder, int position) {
        holder.fileName.setText(items.get(position).getName());
        holder.fullPath.setText(items.get(position).getPath());
        holder.rw.setText(items.get(position).getPermissions());
        holder.fileType.setImageResource(items.get(position).getIconRes());
    }

    @Override
    public int getItemCount() {
        // Needs items to be non-null, since the constructor stores whatever list it is given.
        return items.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView rw;
        final TextView fileName;
        final TextView fullPath;
        final ImageView fileType;

        public FileViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            fullPath = (TextView) itemView.findViewById(R.id.fullPath);
            fileType = (ImageView) itemView.findViewById(R.id.fileType);
            rw = (TextView) itemView.findViewById(R.id.rw);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the data set; with no listener,
            // taps do nothing.
            if (listener != null)
                listener.onItemClick(getAdapterPosition());
        }

    }
}
