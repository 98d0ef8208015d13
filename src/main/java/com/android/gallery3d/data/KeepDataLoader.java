package com.android.gallery3d.data;

/**
 * The two items of the keep page, which compares them: item 1 (the primary) and item 2. The view
 * hears when one of them is replaced.
 */
public class KeepDataLoader {
    public interface DataListener {
        void onContentChanged(int which);
    }

    private final MediaItem[] mItems = new MediaItem[2];
    private DataListener mListener;

    public KeepDataLoader(MediaItem primary, MediaItem secondary) {
        mItems[0] = primary;
        mItems[1] = secondary;
    }

    /** Item 1 for which == 1, else item 2. */
    public MediaItem get(int which) {
        return mItems[which == 1 ? 0 : 1];
    }

    public void set(int which, MediaItem item) {
        mItems[which == 1 ? 0 : 1] = item;
        if (mListener != null) mListener.onContentChanged(which);
    }

    public void setDataListener(DataListener listener) {
        mListener = listener;
    }
}
