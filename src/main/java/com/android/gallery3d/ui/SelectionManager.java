/*
 * Holds the set of selected paths and a mode flag, reporting mode changes and each toggle to one
 * listener. toggle enters the mode when it adds a path and, with auto-leave on, emptying the set
 * leaves it; leaving the mode clears the set.
 */
package com.android.gallery3d.ui;

import com.android.gallery3d.data.Path;

import java.util.HashSet;
import java.util.Set;

/**
 * The items a page has selected. Selecting the first item enters selection mode and, unless turned
 * off, deselecting the last one leaves it; leaving clears the selection.
 */
public class SelectionManager {
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;

    public interface SelectionListener {
        public void onSelectionModeChange(int mode);
        public void onSelectionChange(Path path, boolean selected);
    }

    private final Set<Path> mClickedSet = new HashSet<Path>();
    private SelectionListener mListener;
    private boolean mInSelectionMode;
    private boolean mAutoLeave = true;

    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }

    public void setAutoLeaveSelectionMode(boolean enable) {
        mAutoLeave = enable;
    }

    public boolean inSelectionMode() {
        return mInSelectionMode;
    }

    public void enterSelectionMode() {
        if (mInSelectionMode) return;
        mInSelectionMode = true;
        if (mListener != null) mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
    }

    public void leaveSelectionMode() {
        if (!mInSelectionMode) return;
        mInSelectionMode = false;
        // Cleared before the listener hears of the mode change.
        mClickedSet.clear();
        if (mListener != null) mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
    }

    public void deSelectAll() {
        mClickedSet.clear();
        // With auto-leave off the set empties but the mode stays.
        if (mAutoLeave) leaveSelectionMode();
    }

    public boolean isItemSelected(Path path) {
        return mClickedSet.contains(path);
    }

    public int getSelectedCount() {
        return mClickedSet.size();
    }

    public void toggle(Path path) {
        // A selected path is removed; otherwise the mode is entered first, so the listener sees
        // the mode change before the selection change.
        if (!mClickedSet.remove(path)) {
            enterSelectionMode();
            mClickedSet.add(path);
        }
        if (mListener != null) mListener.onSelectionChange(path, isItemSelected(path));
        // E.g. toggling off the only selected path empties the set and leaves the mode.
        if (mClickedSet.isEmpty() && mAutoLeave) leaveSelectionMode();
    }
}
