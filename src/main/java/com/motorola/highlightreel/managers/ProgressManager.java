/*
 * Tracks named progress events in a process-wide singleton and forwards their changes to listeners
 * registered for each event name. startProgress sets an event to 0, setProgress stores a new
 * value, and cancelProgress, failProgress and finishProgress remove the event. Each of these calls
 * then notifies that event's listeners. Progress values and listeners live in two separate maps,
 * and each map is guarded by locking on the map itself.
 */
package com.motorola.highlightreel.managers;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles progress notification.
 * Provide possibility to start / cancel / error / finish progress
 * and register listener to get progress updates.
 * Progress are named by booth start and finish progress methods
 */
public class ProgressManager {
    private final String TAG = "ProgressManager";

    /**
     * Notification kinds passed to notifyAllListeners to choose which listener callback runs.
     */
    private final int START = 1;
    private final int FINISH = 2;
    private final int UPDATE = 3;
    private final int CANCEL = 4;
    private final int ERROR = 5;

    private static ProgressManager mInstance = null;

    private final Map<String, ArrayList<ProgressListener>> listenersMap;
    private final Map<String, Integer> progressMap;

    private ProgressManager() {
        listenersMap = new HashMap<String, ArrayList<ProgressListener>>();
        progressMap = new HashMap<String, Integer>();
    }

    public static ProgressManager getInstance() {
        synchronized (ProgressManager.class) {
            if (mInstance == null) {
                mInstance = new ProgressManager();
            }
            return mInstance;
        }
    }

    /**
     * Empties the current singleton's maps and drops it, so the next getInstance call builds a
     * fresh instance with no listeners.
     */
    public void release() {
        if (mInstance != null) {
            mInstance.clearAllListeners();
            mInstance.clearAllProgress();
            mInstance = null;
        }
    }

    private void clearAllListeners() {
        synchronized (listenersMap) {
            listenersMap.clear();
        }
    }

    private void clearAllProgress() {
        synchronized (progressMap) {
            progressMap.clear();
        }
    }

    public void setProgress(final String event, int progress) {
        synchronized (progressMap) {
            progressMap.put(event, progress);
        }
        // The progress lock is released before notifying, and each listener then reads the value
        // back through getProgress.
        notifyAllListeners(UPDATE, event, null);
    }

    public int getProgress(String event) {
        synchronized (progressMap) {
            // Events that are unknown or already removed read as 0.
            return progressMap.containsKey(event)? progressMap.get(event).intValue() : 0;
        }
    }

    public void startProgress(String event) {
        synchronized (progressMap) {
            progressMap.put(event, 0);
        }
        notifyAllListeners(START, event, null);
    }

    public void cancelProgress(String event, String errorMessage) {
        removeProgress(event, errorMessage, CANCEL);
    }

    public void failProgress(String event, String errorMessage) {
        removeProgress(event, errorMessage, ERROR);
    }

    public void finishProgress(String event, String message) {
        removeProgress(event, message, FINISH);
    }

    /**
     * Listeners are notified even if the event was never started or was already removed.
     */
    private void removeProgress(final String event, String summary, int type) {
        synchronized (progressMap) {
            if (progressMap.containsKey(event)) {
                progressMap.remove(event);
            }
        }
        notifyAllListeners(type, event, summary);
    }

    public void addListener(String event, ProgressListener listener) {
        Log.d(TAG, "addListener: " + listener);
        synchronized (listenersMap) {
            // Listeners are kept per event in insertion order, and a listener equal to one already
            // registered is added only once.
            if (!listenersMap.containsKey(event)) {
                listenersMap.put(event, new ArrayList<ProgressListener>());
            }
            ArrayList<ProgressListener> listeners = listenersMap.get(event);
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            } else {
                Log.d(TAG, "skip adding same listener. " + listener);
            }
        }
    }

    public void removeListener(String event, ProgressListener listener) {
        Log.d(TAG, "removeListener: " + listener);
        synchronized (listenersMap) {
            if (listenersMap.containsKey(event)) {
                ArrayList<ProgressListener> listeners = listenersMap.get(event);
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Callbacks run on the caller's thread while the listeners lock is held. An UPDATE also takes
     * the progress lock inside it, so the two locks are always taken in listeners-then-progress
     * order, never the reverse; setProgress keeps that order by notifying outside its own lock.
     * START passes a null summary.
     */
    private void notifyAllListeners(int notificationType, String event, String summary) {
        synchronized (listenersMap) {
            if (listenersMap.containsKey(event)) {
                for (ProgressListener listener : listenersMap.get(event)) {
                    switch (notificationType) {
                        case START:
                            listener.onProgressStart(summary);
                            break;
                        case FINISH:
                            listener.onProgressFinish(summary);
                            break;
                        case UPDATE:
                            listener.onProgressUpdate(getProgress(event));
                            break;
                        case CANCEL:
                            listener.onProgressCancel(summary);
                            break;
                        case ERROR:
                            listener.onProgressError(summary);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each callback receives the summary or message given to the call that caused it, and
     * onProgressUpdate receives the stored progress value.
     */
    public interface ProgressListener {
        void onProgressStart(String summary);
        void onProgressUpdate(int progress);
        void onProgressCancel(String error);
        void onProgressError(String error);
        void onProgressFinish(String message);
    }

}
