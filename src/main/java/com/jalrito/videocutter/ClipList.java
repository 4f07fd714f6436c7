/*
 * Holds the ordered clips behind ClipAdapter in a linked list and serves them through ClipSource's
 * count, lookup, move and swap. Each clip keeps the video path, its start and end in milliseconds,
 * and a unique id based on its creation time.
 */
package com.jalrito.videocutter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClipList extends ClipSource {
    private int pendingIndex = -1;
    private long lastId;

	private List<Clip> clips = new LinkedList<>();

	public ClipList() {
	}

	public void addClip(String url, int rangeMin, int rangeMax) {
		// Example: two adds in the same millisecond 1000 get ids 1000 and 1001.
		long timestamp = lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		// The clip id is its creation time in milliseconds, moved past the last id so that no two
		// clips share one, and every clip gets view type 0. Clip does not keep the index argument.
		clips.add(new Clip(timestamp, 0, url, 524416, rangeMin, rangeMax));
	}

	public void removeClip(int index){
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
		clips.remove(index);
	}

	public static final class Clip extends ClipItem {
		private final long timestamp;
		private final int kind;
		private final String path;
		private final int startMs;
		private final int endMs;

		Clip(long timestamp, int type, String path, int index, int startMs, int endMs) {
			this.timestamp = timestamp;
			this.kind = type;
			this.path = path;

			this.startMs = startMs;
			this.endMs = endMs;
		}

		@Override
		public int getViewType() {
			return kind;
		}

		@Override
		public long getId() {
			return timestamp;
		}

		@Override
		public String toString() {
			return path;
		}

		@Override
		public String getPath() {
			return path;
		}

		public int getStartMs(){
			return this.startMs;
		}

		public int getEndMs(){
			return this.endMs;
		}

	}

	public List<Clip> getClips(){
		// Returns the list itself, so callers see later changes and iterate in display order.
		return this.clips;
	}

	@Override
	public int getCount() {
		return clips.size();
	}

	@Override
	public ClipItem getItem(int position) {
		// Out-of-range positions fail at once with the index in the message.
		if (position < 0 || position >= getCount()) {
			throw new IndexOutOfBoundsException("index = " + position);
		}

		return clips.get(position);
	}

	@Override
	public void moveItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}

		// Removing first shifts later indices, so toPosition refers to the list without the item:
		// moving 0 to 2 in A B C D yields B C A D.
		Clip item = clips.remove(fromPosition);

		clips.add(toPosition, item);
		pendingIndex = -1;
	}

	@Override
	public void swapItems(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}

		Collections.swap(clips, toPosition, fromPosition);
		pendingIndex = -1;
	}
}
