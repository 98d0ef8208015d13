/*
 * Keeps a process-wide registry of change observers keyed by Uri and sends change notices to them.
 * Observers are held only through weak references, so a collected observer drops out, and each
 * pass over a list prunes the cleared entries it meets. All instance methods synchronize on the
 * single instance, so the map and its lists change under one lock.
 */
package com.motorola.gallery3d.data;

import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ObserverManager {
    /**
     * Holds the observers for each Uri in registration order; a list that becomes empty stays in
     * the map.
     */
    private final HashMap<Uri, LinkedList<WeakReference<ChangeObserver>>> 
                            mObservers = new HashMap<Uri, LinkedList<WeakReference<ChangeObserver>>>();

    private static ObserverManager sMe;

    /**
     * Lazily creates the single instance; the class lock keeps two threads from each creating one.
     */
    public static synchronized ObserverManager getInstance() {
        if (sMe == null) {
            sMe = new ObserverManager();
        }
        return sMe;
    }

    private ObserverManager() {
    }

    public synchronized void registerObserver(Uri uri, ChangeObserver o) {
        LinkedList<WeakReference<ChangeObserver>> list = mObservers.get(uri);
        if (list == null) {
            list = new LinkedList<WeakReference<ChangeObserver>>();
            mObservers.put(uri, list);
        }

        // The identity check stops the same observer from being registered twice for one Uri,
        // though it may still be registered under several Uris.
        if (!findObserver(list, o)) {
            list.add(new WeakReference<ChangeObserver>(o));
        }
    }

    public synchronized void unregisterObserver(ChangeObserver o) {        
        // Removes o from every Uri it was registered under; the break ends only the scan of the
        // current list, which holds o at most once.
        for (LinkedList<WeakReference<ChangeObserver>> list : mObservers.values()) {
            Iterator<WeakReference<ChangeObserver>> it = list.iterator();
            while (it.hasNext()) {
                WeakReference<ChangeObserver> wo = it.next();
                ChangeObserver co = wo.get();
                if (co == null) {
                    it.remove();
                    continue;
                }

                if (co == o) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public synchronized void notifyChange(Uri uri) {
        LinkedList<WeakReference<ChangeObserver>> list = mObservers.get(uri);
        if (list != null) {
            Iterator<WeakReference<ChangeObserver>> it = list.iterator();
            while (it.hasNext()) {
                WeakReference<ChangeObserver> wo = it.next();
                ChangeObserver co = wo.get();
                if (co == null) {
                    it.remove();
                    continue;
                }
                
                // onChange runs on the notifying thread, in registration order, while this
                // manager's lock is held.
                co.onChange();
            }
        }
    }
    
    /**
     * Compares by identity rather than equals and removes cleared references while searching. It
     * returns as soon as o is found, so later entries are not pruned.
     */
    private boolean findObserver(LinkedList<WeakReference<ChangeObserver>> list, ChangeObserver o) {
        Iterator<WeakReference<ChangeObserver>> it = list.iterator();
        while (it.hasNext()) {
            WeakReference<ChangeObserver> wo = it.next();
            ChangeObserver co = wo.get();
            if (co == null) {
                it.remove();
                continue;
            }

            if (co == o) {
                return true;
            }
        }
        return false;
    }
}
