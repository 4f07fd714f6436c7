/*
 * Tracks which list items are selected, keyed by an Integer stored on each item view under tagKey,
 * and turns clicks on those views into selection changes. A long click with no action mode starts
 * one on an AppCompatActivity and selects the item. While anything is selected, plain clicks
 * toggle items instead, and removing the last one finishes the action mode. Each toggle is
 * reported through SelectionListener.onSelectionChanged. The constructor also derives a colour
 * from the theme accent, moved toward black or white depending on its brightness.
 */
package com.jalrito.videocutter.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;

import com.jalrito.reversevideo.R;

import java.util.ArrayList;

public class SelectionHelper implements
        View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Holds only selected keys: deselecting deletes the entry rather than storing false, so size()
     * is the selection count that hasSelection relies on.
     */
    protected SparseBooleanArray selectedKeys = new SparseBooleanArray();

    private final int tagKey;
    private SelectionListener listener;
    private ActionMode.Callback callback;
    private ActionMode actionMode;

    private final int selectedColor;
    private final ColorStateList checkTint;

    public interface SelectionListener {
        void onSelectionChanged(int adapterPosition);

        void onItemClicked(View v, boolean hadSelection);

        boolean onItemLongClicked(View v);
    }

    /**
     * Reads colorAccent from the context's theme, with 0 as the default if it is absent, then
     * builds a tint with its contrast colour in one catch-all state.
     */
    public SelectionHelper(Context context, int tagKey) {
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data,
                new int[]{R.attr.colorAccent});
        selectedColor = a.getColor(0, 0);
        a.recycle();
        // For an accent of rgb(255,64,129) the luminance rounds to 129, which is at least 128, so
        // the accent is blended halfway with black to give rgb(127,32,64).
        int selectedFg = contrastColor(selectedColor, 0.5f);
        int[][] states = new int[][]{new int[]{}};
        checkTint = new ColorStateList(states, new int[]{selectedFg});
        this.tagKey = tagKey;
    }

    public void attachTo(View item) {
        item.setOnClickListener(this);
        item.setOnLongClickListener(this);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setCallback(ActionMode.Callback callback) {
        this.callback = callback;
    }

    /**
     * Each selected key is reported while it is still selected, so isSelected returns true inside
     * those callbacks, and the set is cleared afterwards. The action mode reference is dropped
     * here but not finished.
     */
    public void finishSelection() {
        if (hasSelection()) {
            if (listener != null) {
                int c = selectedKeys.size();
                for (int i = 0; i < c; i++) {
                    listener.onSelectionChanged(selectedKeys.keyAt(i));
                }
            }
        }
        clearSelection();
        actionMode = null;
    }

    public void clearSelection() {
        selectedKeys.clear();
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Keys come out in ascending order, because SparseBooleanArray keeps its keys sorted.
     */
    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> items = new ArrayList<>(selectedKeys.size());
        int c = selectedKeys.size();
        for (int i = 0; i < c; i++) {
            items.add(selectedKeys.keyAt(i));
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        // A view with no Integer tag under tagKey gives null and is never toggled.
        Integer key = (Integer) v.getTag(tagKey);
        if (hasSelection() && key != null) {
            toggleSelection(key);
            if (listener != null) {
                // hadSelection gets the state after the toggle, so it is false when this click
                // removed the last item.
                listener.onItemClicked(v, hasSelection());
            }
            if (!hasSelection() && actionMode != null) {
                actionMode.finish();
            }
        } else if (listener != null) {
            listener.onItemClicked(v, hasSelection());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        Integer key = (Integer) v.getTag(tagKey);
        // Only a long click with no active mode starts one, and later long clicks return false
        // until finishSelection clears actionMode. If the context is not an AppCompatActivity,
        // actionMode stays null and each long click toggles again.
        if (actionMode == null && key != null) {
            startActionMode(v.getContext());
            toggleSelection(key);
            if (listener != null) {
                handled = listener.onItemLongClicked(v);
            }
        }
        return handled;
    }

    private void startActionMode(Context context) {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            actionMode = activity.startSupportActionMode(callback);
        }
    }

    public void toggleSelection(int key) {
        if (selectedKeys.get(key, false)) {
            selectedKeys.delete(key);
        } else {
            selectedKeys.put(key, true);
        }
        if (listener != null) {
            listener.onSelectionChanged(key);
        }
    }

    public boolean hasSelection() {
        return selectedKeys.size() > 0;
    }

    public boolean isSelected(int key) {
        return selectedKeys.get(key, false);
    }

    /**
     * Luminance 128 is the split: brighter colours move toward black and darker ones toward white.
     */
    private int contrastColor(int color, float scale) {
        int luminance = luminance(color);
        return luminance >= 128 ? blendWithBlack(color, scale) : blendWithWhite(color, scale);
    }

    /**
     * scale weights from and 1 - scale weights to; the channels are truncated and alpha is
     * dropped, so the result is opaque.
     */
    private int blend(int from, int to, float scale) {
        float inverseScale = 1f - scale;
        float r = (Color.red(from) * scale) + (Color.red(to) * inverseScale);
        float g = (Color.green(from) * scale) + (Color.green(to) * inverseScale);
        float b = (Color.blue(from) * scale) + (Color.blue(to) * inverseScale);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    // perceived brightness, 0..255
    private int luminance(int color) {
        return Math.round((Color.red(color) * 299 +
                Color.green(color) * 587 +
                Color.blue(color) * 114) / 1000f);
    }

    private int blendWithBlack(int color, float scale) {
        return blend(Color.BLACK, color, scale);
    }

    private int blendWithWhite(int color, float scale) {
        return blend(Color.WHITE, color, scale);
    }
}
