/*
 * Feeds a ClipSource's items into a RecyclerView grid that supports drag-to-reorder through the
 * advrecyclerview draggable adapter interface. Each bound clip row shows its trimmed duration and
 * a thumbnail taken from the video at the clip's start. Thumbnails are extracted on a background
 * task and kept in an in-memory LRU cache keyed by the clip id. Adds and removals reach the
 * underlying list only when the source is a ClipList; they then refresh the whole grid and notify
 * the OnClipsChangedListener. Drag moves go to the source's moveItem or swapItems, and stable ids
 * from the source tie each background thumbnail result back to the right row.
 */
package com.jalrito.videocutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.videocutter.util.TimeFormatter;

import java.io.IOException;

class ClipAdapter extends
		RecyclerView.Adapter<ClipAdapter.ClipViewHolder> implements
		com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<ClipAdapter.ClipViewHolder> {
	/**
	 * Notified after addClip and after a removal through the clear button; drag moves do not
	 * notify it.
	 */
	private OnClipsChangedListener changeListener;

	// use to select reordermode
	private int reorderMode = 0;

	private final Context context;

	private ClipSource clipSource;
	/**
	 * Maps a clip id, written as a decimal string, to its scaled thumbnail. Sizes are counted in
	 * kilobytes so they match the capacity computed in the constructor.
	 */
	private final LruCache<String, Bitmap> thumbnailCache;

	public ClipAdapter(Context context, ClipSource clipSource) {
		this.context = context;
		this.clipSource = clipSource;

		// Maximum heap available to the app, in kilobytes.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = memClass / 8;
		// Example: a 256 MB heap is 262144 KB, so the cache holds up to 32768 KB of bitmaps before
		// evicting the least recently used one.
		thumbnailCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return sizeOfBitmap(key, bitmap);
			}

			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				// Integer division: a 200x150 ARGB_8888 bitmap of 120000 bytes counts as 117 KB,
				// and one under 1024 bytes counts as 0.
				return bitmap.getByteCount() / 1024;
			}
		};

		// items have stable IDs, see getItemId()
		setHasStableIds(true);
	}

	public void setOnClipsChangedListener(OnClipsChangedListener listener) {
		changeListener = listener;
	}

	/**
	 * Does nothing, not even a refresh or a callback, unless the source is a ClipList. The two
	 * range values become the clip's start and end in milliseconds.
	 */
	public void addClip(String url, int rangeMin, int rangeMax) {
		if (clipSource instanceof ClipList) {
			((ClipList) clipSource).addClip(url, rangeMin, rangeMax);

			notifyDataSetChanged();

			if (changeListener != null) {
				changeListener.onChanged();
			}
		}
	}

	public ClipList getClipSource() {
		// Null when the adapter was built on a source other than ClipList.
		return clipSource instanceof ClipList ? (ClipList) clipSource : null;
	}

	public void cacheThumbnail(String key, Bitmap bitmap) {
		// The first bitmap stored under a key stays, and a later one for the same clip is dropped.
		// The lookup also counts as a use in the LRU order.
		if (getCachedThumbnail(key) == null) {
			thumbnailCache.put(key, bitmap);
		}
	}

	public Bitmap getCachedThumbnail(String key) {
		return thumbnailCache.get(key);
	}

	@Override
	public long getItemId(int position) {
		// Clip ids come from creation time and are unique within a ClipList, which the stable-id
		// setting and the id check in onBindViewHolder rely on.
		return clipSource.getItem(position).getId();
	}

	@Override
	public int getItemViewType(int position) {
		return clipSource.getItem(position).getViewType();
	}


	@Override
	public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Every view type inflates the same grid cell layout.
		final View v = inflater.inflate(R.layout.list_grid_item, parent, false);
		return new ClipViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ClipViewHolder holder, int position) {
		final ClipSource.ClipItem item = clipSource.getItem(position);

		if (item instanceof ClipList.Clip) {
			ClipList.Clip clip = (ClipList.Clip) item;
			// Shows the trimmed length, end minus start: a clip from 1500 to 4000 ms is formatted
			// from 2500 ms.
			holder.timeText.setText(TimeFormatter.formatDuration(clip.getEndMs() - clip.getStartMs()));

			// The key is the clip id as text, the same key passed to cacheThumbnail below.
			Bitmap thumbnail = getCachedThumbnail(String.valueOf(item.getId()));

			if (thumbnail != null) {
				holder.thumbnailView.setImageBitmap(thumbnail);
			} else {
				// On a cache miss the frame is decoded off the UI thread.
				BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", 0, "") {
					@Override
					public void doInBackground() {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						try {
							retriever.setDataSource(context, Uri.parse(item.getPath()));
							// getFrameAtTime takes microseconds, so a start of 2500 ms becomes
							// 2500000. OPTION_CLOSEST_SYNC returns the nearest sync frame, which
							// need not sit exactly at the start.
							final Bitmap frame = retriever.getFrameAtTime(((ClipList.Clip) item).getStartMs() * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							try {
								// Scales and center-crops the frame to the view's current width
								// and height.
								final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame,
										 holder.thumbnailView.getWidth(), holder.thumbnailView.getHeight());

								cacheThumbnail(String.valueOf(item.getId()), thumbnail);

								// The bitmap is applied on the UI thread through the view's
								// message queue.
								holder.thumbnailView.post(new Runnable() {
									@Override
									public void run() {
										// Skipped when the holder was rebound to another clip meanwhile.
										if (holder.getItemId() == item.getId()) {
											holder.thumbnailView.setImageBitmap(thumbnail);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}catch (Throwable e){
							e.printStackTrace();
						} finally {
							try {
								// Runs in every case, success or failure.
								retriever.release();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}

		holder.getDragStateFlags();

		holder.clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.logInfo("MyDraggableItemAdapter", "view.getTag()"+view.getTag());
				if (clipSource instanceof ClipList) {

					// The holder's current position, since a mode 0 move does not rebind the row.
					((ClipList) clipSource).removeClip(holder.getAdapterPosition());

					// A full refresh rather than notifyItemRemoved, so every remaining row is
					// rebound.
					notifyDataSetChanged();

					if (changeListener != null) {
						changeListener.onChanged();

					}

				}

			}
		});
		// The bind-time position, logged by the click handler.
		holder.clearView.setTag(position);
	}

	@Override
	public int getItemCount() {
		return clipSource.getCount();
	}

	// facilitates reordering of elements
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // reorderMode 0 removes the clip and reinserts it, shifting those in between: A B C D
        // moved from 0 to 2 gives B C A D with a single move animation. Any other mode swaps only
        // the two, giving C B A D, and redraws every row.
        Log.d("MyDraggableItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        if (reorderMode == 0) {
            clipSource.moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } else {
            clipSource.swapItems(fromPosition, toPosition);
            notifyDataSetChanged();
        }
    }
    @Override
    public boolean onCheckCanStartDrag(ClipViewHolder holder, int position, int x, int y) {
        // Any row can start a drag from any touch point.
        return true;
    }
    @Override
    public ItemDraggableRange onGetItemDraggableRange(ClipViewHolder holder, int position) {
        // no drag-sortable range specified
        return null;
    }
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // allow drop to anywhere
        return true;
    }
    /**
     * Nothing to do here; the fragment's drag event listener handles start and finish.
     */
    @Override
    public void onItemDragStarted(int position) {
    }
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }
	// view holder for each clip
	public static class ClipViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
		public FrameLayout container;
		public TextView timeText;
		private final ImageView thumbnailView;
        private final RelativeLayout clearView;

		/**
		 * Views are looked up once per holder in the list_grid_item layout.
		 */
		public ClipViewHolder(View itemView) {
			super(itemView);
			container = (FrameLayout) itemView.findViewById(R.id.container);
			timeText = (TextView) itemView.findViewById(R.id.textTime);
			clearView = (RelativeLayout) itemView.findViewById(R.id.clear);
			thumbnailView = (ImageView) itemView.findViewById(R.id.imageView);
		}
	}

	/**
	 * Called after a clip is added or removed through this adapter, so a listener reads the new
	 * getItemCount().
	 */
	public interface OnClipsChangedListener {
		void onChanged();
	}
}
