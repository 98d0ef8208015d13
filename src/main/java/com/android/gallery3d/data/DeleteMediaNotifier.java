/*
 * Holds a single process-wide list of delete listeners and calls each of them with the path and
 * file of a deleted item.
 */
package com.android.gallery3d.data;

import java.util.ArrayList;

/** Tells the listeners that want to know (such as the face index) of each deleted media item. */
public class DeleteMediaNotifier {
    private static final DeleteMediaNotifier sInstance = new DeleteMediaNotifier();

    private final ArrayList<DataManager.DeleteMediaListener> mListeners =
            new ArrayList<DataManager.DeleteMediaListener>();

    public static DeleteMediaNotifier getInstance() {
        return sInstance;
    }

    public synchronized void addDeleteMediaListener(DataManager.DeleteMediaListener listener) {
        // A listener that is already present is not added again, so it is called once per delete.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void notifyDeleteMedia(Path path, String filePath) {
        ArrayList<DataManager.DeleteMediaListener> listeners;
        synchronized (this) {
            // The loop runs on a copy taken under the lock. Listeners are then called outside the
            // lock, and may add listeners without breaking the loop.
            listeners = new ArrayList<DataManager.DeleteMediaListener>(mListeners);
        }
        for (DataManager.DeleteMediaListener listener : listeners) {
            listener.onDeleteMedia(path, filePath);
        }
    }
}
