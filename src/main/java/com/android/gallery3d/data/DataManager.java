package com.android.gallery3d.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.gallery3d.app.GalleryApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

/**
 * Finds the media object of a path through the source registered for the path's prefix, makes it
 * once and keeps it while it is used; and tells media sets when the provider's content changes.
 */
public class DataManager {
    private static final String TAG = "DataManager";

    public static final int INCLUDE_IMAGE = 1;
    public static final int INCLUDE_VIDEO = 2;
    public static final int INCLUDE_ALL = INCLUDE_IMAGE | INCLUDE_VIDEO;
    public static final int INCLUDE_LOCAL_ONLY = 4;

    /** Held while media objects are made or changed. */
    public static final Object LOCK = new Object();

    /** Told when a media item is deleted, with its path and its file. */
    public interface DeleteMediaListener {
        void onDeleteMedia(Path path, String filePath);
    }

    private final GalleryApp mApplication;
    private final Handler mDefaultMainHandler;
    private final BestShotManager mBestShotManager;
    private final HashMap<String, MediaSource> mSourceMap = new LinkedHashMap<String, MediaSource>();
    private final HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<Uri, NotifyBroker>();

    public static DataManager from(Context context) {
        return ((GalleryApp) context.getApplicationContext()).getDataManager();
    }

    public DataManager(GalleryApp application) {
        mApplication = application;
        mDefaultMainHandler = new Handler(Looper.getMainLooper());
        mBestShotManager = new BestShotManager(application);
    }

    public BestShotManager getBestShotManager() {
        return mBestShotManager;
    }

    public synchronized void initializeSourceMap() {
        if (!mSourceMap.isEmpty()) return;
        addSource(new LocalSource(mApplication));
        addSource(new ClusterSource(mApplication));
        addSource(new ComboSource(mApplication));
        addSource(new com.motorola.gallery3d.data.DrmSource(mApplication));
        addSource(new com.android.gallery3d.vmmsource.VmmSource(mApplication));
        addSource(new PeopleSource(mApplication));
        addSource(new PeopleCloudsSource(mApplication));
    }

    public synchronized void addSource(MediaSource source) {
        mSourceMap.put(source.getPrefix(), source);
    }

    /**
     * The path of the top album set of the given kinds (INCLUDE_*): the device's albums, then the
     * secure ones and the cloud's; with INCLUDE_LOCAL_ONLY the device's alone.
     */
    public String getTopSetPath(int typeBits) {
        String kind = (typeBits & INCLUDE_ALL) == INCLUDE_IMAGE ? "image"
                : (typeBits & INCLUDE_ALL) == INCLUDE_VIDEO ? "video" : "all";
        return (typeBits & INCLUDE_LOCAL_ONLY) != 0 ? "/local/" + kind
                : "/combo/{/local/" + kind + ",/drm/" + kind + ",/vmm/" + kind + "}";
    }

    /** The object already made for the path, or null. */
    public MediaObject peekMediaObject(Path path) {
        return path.getObject();
    }

    public MediaObject getMediaObject(Path path) {
        synchronized (LOCK) {
            MediaObject obj = path.getObject();
            if (obj != null) return obj;
            MediaSource source;
            synchronized (this) {
                source = mSourceMap.get(path.getPrefix());
            }
            if (source == null) {
                Log.w(TAG, "cannot find media source for path: " + path);
                return null;
            }
            try {
                return source.createMediaObject(path);
            } catch (Throwable t) {
                Log.w(TAG, "exception in creating media object: " + path, t);
                return null;
            }
        }
    }

    public MediaObject getMediaObject(String s) {
        return getMediaObject(Path.fromString(s));
    }

    public MediaSet getMediaSet(Path path) {
        return (MediaSet) getMediaObject(path);
    }

    public MediaSet getMediaSet(String s) {
        return (MediaSet) getMediaObject(s);
    }

    /** The path of a content Uri of the given MIME type, or null when no source knows it. */
    public Path findPathByUri(Uri uri, String type) {
        if (uri == null) return null;
        ArrayList<MediaSource> sources;
        synchronized (this) {
            sources = new ArrayList<MediaSource>(mSourceMap.values());
        }
        for (MediaSource source : sources) {
            Path path = source.findPathByUri(uri, type);
            if (path != null) return path;
        }
        return null;
    }

    /** Has the notifier hear of every change under the Uri (and its descendants). */
    public void registerChangeNotifier(Uri uri, ChangeNotifier notifier) {
        NotifyBroker broker;
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                mApplication.getContentResolver().registerContentObserver(uri, true, broker);
                mNotifierMap.put(uri, broker);
            }
        }
        broker.registerNotifier(notifier);
    }

    private static class NotifyBroker extends ContentObserver {
        private final WeakHashMap<ChangeNotifier, Object> mNotifiers =
                new WeakHashMap<ChangeNotifier, Object>();

        NotifyBroker(Handler handler) {
            super(handler);
        }

        synchronized void registerNotifier(ChangeNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public void onChange(boolean selfChange) {
            ArrayList<ChangeNotifier> notifiers;
            synchronized (this) {
                notifiers = new ArrayList<ChangeNotifier>(mNotifiers.keySet());
            }
            for (ChangeNotifier notifier : notifiers) {
                notifier.onChange(selfChange);
            }
        }
    }
}
