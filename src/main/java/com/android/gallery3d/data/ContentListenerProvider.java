package com.android.gallery3d.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps weakly held content listeners and tells them all of a change. It is itself a listener, so
 * one provider can follow another.
 */
public abstract class ContentListenerProvider implements ContentListener {
    private final Set<ContentListener> mListeners =
            Collections.newSetFromMap(new WeakHashMap<ContentListener, Boolean>());

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<ContentListener>(mListeners);
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }
}
