/*
 * An abstract source with a count, an item by position, and two reordering operations. Subclasses
 * own the storage and the order that ClipAdapter reads.
 */
package com.jalrito.videocutter;

/**
 * An ordered source of clips for ClipAdapter.
 */
public abstract class ClipSource {

    /**
     * Each item supplies an id, a view type and a file path.
     */
    public static abstract class ClipItem {
        public abstract long getId();

        public abstract int getViewType();

        public abstract String getPath();
    }

    public abstract int getCount();

    public abstract ClipItem getItem(int position);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void swapItems(int fromPosition, int toPosition);
}
