/*
 * Keeps a map from person id to PeopleAlbumInfo for people tagged by the FR service, and performs
 * album edits on behalf of callers. Reads go through reloadAlbums, which clears the map when the
 * people-tagging preference is off and otherwise refreshes it from the service in an
 * FRServiceTask. mIsLoadedFromService marks the map as current until a service broadcast or
 * onContentDirty resets it. Each edit method updates the local map and calls notifyContentChanged
 * first, then sends the change to the service in a background task. Gallery deletions reach
 * removeMedia through the registered delete listener.
 */
package com.sydatra.frservicegateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.gallery3d.data.ContentListener;
import com.android.gallery3d.data.ContentListenerProvider;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DeleteMediaNotifier;
import com.android.gallery3d.data.Log;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.Primitives;
import com.motorola.MotGallery2.R;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FRPeopleManager extends ContentListenerProvider implements ContentListener {

    private static final String TAG = FRPeopleManager.class.getName();

    private static FRPeopleManager mInstance = null;

    /**
     * While false, the service loader never builds the untagged album and untagMedia never forces
     * a reload after untagging.
     */
    private static final Boolean SHOW_UNTAGGED_ALBUM = false;

    /**
     * Key of the untagged album; FRCloudsManager uses the same value for its untagged clouds.
     * removeAlbum and renameAlbum ignore it.
     */
    public static final int UNTAGGED_ID = -1;

    /* Map of album info loaded from service */
    private final Map<Long, PeopleAlbumInfo> mPeopleAlbums = new HashMap<Long, PeopleAlbumInfo>();

    /* flag is used to track whether list of albums is updated */
    private final AtomicBoolean mIsLoadedFromService = new AtomicBoolean(false);
    /**
     * Set by loadFromCache, so the cache step runs only once per instance.
     */
    private final AtomicBoolean mIsCacheInitialized = new AtomicBoolean(false);
    private final Context mContext;
    private final String mUntaggedString;

    private FRPeopleManager(Context context) {
        // The constructor takes the application context itself, because getInstance passes the
        // caller's context through as given.
        mContext = context.getApplicationContext();
        mUntaggedString = mContext.getResources().getString(R.string.untagged);
        // Only senders holding the given permission can trigger onContentDirty through this
        // receiver.
        mContext.registerReceiver(mProcessingEventReceiver, new IntentFilter(
                "FRService.ACTION_NEW_ITEMS_PROCESSED"),
                "com.sydatra.frservice.ACTION_NEW_ITEMS_PROCESSED", null);
        /* Register delete listener */
        DeleteMediaNotifier.getInstance().addDeleteMediaListener(mDeleteListener);
    }

    public static synchronized FRPeopleManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FRPeopleManager(context);
        }
        return mInstance;
    }

    /**
     * Holds this object's lock for the reload, then copies the values under the map lock. The list
     * is new, but it holds the same PeopleAlbumInfo objects that are in the map, and its order
     * follows the HashMap.
     */
    public synchronized List<PeopleAlbumInfo> getPeopleAlbums() {
        reloadAlbums();
        synchronized (mPeopleAlbums) {
            return new ArrayList<PeopleAlbumInfo>(mPeopleAlbums.values());
        }
    }

    /**
     * Replaces the whole map; null clears it. If two albums share a person id, the later one wins.
     */
    private void updateAlbums(List<PeopleAlbumInfo> newAlbums) {
        synchronized (mPeopleAlbums) {
            mPeopleAlbums.clear();
            if (newAlbums != null) {
                for (PeopleAlbumInfo album : newAlbums) {
                    mPeopleAlbums.put(album.getPersonId(), album);
                }
            }
        }
    }

    /**
     * Triggers a reload first and returns null for an unknown person id.
     */
    public PeopleAlbumInfo getAlbumInfo(long personId) {
        reloadAlbums();
        synchronized (mPeopleAlbums) {
            if (mPeopleAlbums.containsKey(personId)) {
                return mPeopleAlbums.get(personId);
            } else {
                return null;
            }
        }
    }

    private boolean isEmpty() {
        synchronized (mPeopleAlbums) {
            return mPeopleAlbums.isEmpty();
        }
    }

    private void remove(long personId) {
        synchronized (mPeopleAlbums) {
            mPeopleAlbums.remove(personId);
        }
    }

    private synchronized void reloadAlbums() {
        Log.d(TAG,
                "reloadAlbums, mIsCacheInitialized = " + mIsCacheInitialized.get()
                        + ", mIsLoadedFromService = " + mIsLoadedFromService.get());
        // With the opt-in preference off, the map is emptied and the service is not contacted.
        if (!GalleryUtils.getPreferencesFlag(mContext, "people_tagging_opt_in")) {
            updateAlbums(null);
        } else {
            if (!mIsCacheInitialized.get()) {
                updateAlbums(loadFromCache());
            }

            if (!mIsLoadedFromService.get()) {
                FRServiceTask task = getServiceLoadingTask();
                task.execute();
                // Only an empty map makes the caller wait for the task. The first load blocks
                // until the service answers or times out; later calls return the current albums at
                // once while the task refreshes them and notifies listeners. Each call made before
                // a load finishes starts another task.
                if (isEmpty()) {
                    try {
                        task.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Always returns an empty list and marks the cache as initialized.
     */
    private List<PeopleAlbumInfo> loadFromCache() {
        /* Does nothing and returns empty list. If needed cache need to be implemented
         * here. mIsCacheInitialized should be set to true when cache is initialized
         */
        List<PeopleAlbumInfo> albums = new ArrayList<PeopleAlbumInfo>();
        mIsCacheInitialized.set(true);
        return albums;
    }

    private FRServiceTask getServiceLoadingTask() {
        // The background step builds a complete new album list and swaps it in with updateAlbums.
        // Setting the flag only after the swap means a reload never counts as done before the new
        // data is in place. If the service does not connect, onServiceReady is skipped and the
        // flag stays false, so the next reloadAlbums tries again. onPostExecute still notifies
        // listeners.
        FRServiceTask task = new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onServiceReady(FRServiceGateway serviceGateway) {
                List<PeopleAlbumInfo> albums = new ArrayList<PeopleAlbumInfo>();
                if (SHOW_UNTAGGED_ALBUM) {
                    FRMedia[] untaggedMedias = serviceGateway.getUntaggedMediaList();
                    if ((untaggedMedias != null) && (untaggedMedias.length > 0)) {
                        /* create fake person for media without person tags */
                        PeopleAlbumInfo untaggedPerson = new PeopleAlbumInfo(UNTAGGED_ID, 0,
                                mUntaggedString);
                        untaggedPerson.setMediaList(untaggedMedias);
                        if (!untaggedPerson.isEmpty()) {
                            albums.add(untaggedPerson);
                        }

                    }
                }
                FRPerson[] personlist = serviceGateway.getTaggedPersonsList();
                if (personlist != null) {
                    for (FRPerson person : personlist) {
                        PeopleAlbumInfo album = new PeopleAlbumInfo(person.getId(),
                                person.getContactId(), person.getName());
                        album.setMediaList(serviceGateway.getMediaListByPersonId(album
                                .getPersonId()));
                        // People whose media list is empty get no album.
                        if (!album.isEmpty()) {
                            albums.add(album);
                        }
                    }
                }

                updateAlbums(albums);
                // The flag is set after updateAlbums so that readers never see it as loaded before
                // the map holds the new data.
                mIsLoadedFromService.set(true);
            }

            @Override
            public void onPostExecute() {
                // onPostExecute runs on the main thread once the background step ends, whether or
                // not the service connected.
                notifyContentChanged();
            }
        });
        return task;
    }

    private final BroadcastReceiver mProcessingEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction() != null)) {
                Log.d(TAG, "onReceive " + intent.getAction());
                onContentDirty();
            }
        }

    };

    @Override
    public void onContentDirty() {
        Log.d(TAG, "onContentDirty");
        // Only the flag is reset; the map keeps its old albums until the next reloadAlbums
        // replaces them.
        mIsLoadedFromService.set(false);
        notifyContentChanged();
    }

    /**
     * Tags the given clusters with the name, then looks the person up by that name. If the map
     * already has an album for that person, it is reused and its media list refreshed; otherwise a
     * new album is made. The album is stored only if it has media. The listener gets the person
     * id, or -1 if no person with that name came back. Both listener calls run on the main thread.
     */
    public void createAlbum(final String name, final List<Long> clusterIds,
            final CreateAlbumListener listener) {
        new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

            private long personId = -1;

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onAlbumCreationStarted();
                }
            }

            @Override
            public void onServiceReady(FRServiceGateway serviceGateway) {
                serviceGateway.tagClustersByContactName(Primitives.asArray(clusterIds), name);
                FRPerson person = serviceGateway.getPersonByName(name);
                if (person != null) {
                    PeopleAlbumInfo newAlbum;
                    synchronized (mPeopleAlbums) {
                        newAlbum = mPeopleAlbums.get(person.getId());
                    }
                    if (newAlbum == null) {
                        newAlbum = new PeopleAlbumInfo(person.getId(), person.getContactId(),
                                person.getName());
                    }
                    newAlbum.setMediaList(serviceGateway.getMediaListByPersonId(newAlbum
                            .getPersonId()));
                    if (!newAlbum.isEmpty()) {
                        synchronized (mPeopleAlbums) {
                            mPeopleAlbums.put(newAlbum.getPersonId(), newAlbum);
                        }
                    }
                    personId = person.getId();
                }
            }

            @Override
            public void onPostExecute() {
                notifyContentChanged();
                if (listener != null) {
                    listener.onAlbumCreationFinished(personId);
                }
            }
        }).execute();
    }

    public void removeAlbum(final long personId) {
        // The untagged album cannot be removed. For other ids, the local entry is dropped and
        // listeners are notified before the service untags the person, so the album disappears at
        // once. Listeners are notified again after the service step.
        if (personId != UNTAGGED_ID) {
            remove(personId);
            notifyContentChanged();
            new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onServiceReady(FRServiceGateway serviceGateway) {
                    serviceGateway.untagPerson(personId);
                }

                @Override
                public void onPostExecute() {
                    notifyContentChanged();
                }
            }).execute();
        }
    }

    /**
     * public void removeAllAlbums() clean up people database
     */
    public void removeAllAlbums() {
        // Clears the local map right away, then removes every person from getPersonsList on the
        // service, not only tagged ones. No notification follows the service step.
        updateAlbums(null);
        notifyContentChanged();
        new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onServiceReady(FRServiceGateway serviceGateway) {
                FRPerson[] persons = serviceGateway.getPersonsList();
                if (persons != null) {
                    for (FRPerson person : persons) {
                        serviceGateway.removePerson(person.getId());
                    }
                }
            }

            @Override
            public void onPostExecute() {

            }
        }).execute();
    }

    public boolean isAlbumEmpty(long personId) {
        PeopleAlbumInfo albumInfo = getAlbumInfo(personId);
        // Example: an unknown id, or an album whose media list is empty, both give true.
        return ((albumInfo == null) || (albumInfo.getMediaList().isEmpty()));
    }

    public void untagMedia(final long personId, final ArrayList<Path> mediaPath) {
        PeopleAlbumInfo album = getAlbumInfo(personId);
        if (album != null) {
            // Only paths that resolve to media ids in this album count; if none do, nothing is
            // changed locally or on the service.
            final long[] mediaIds = album.getMediaIds(mediaPath);
            if (mediaIds.length != 0) {
                album.removeMedias(mediaPath);
                if (album.isEmpty()) {
                    remove(album.getPersonId());
                }
                notifyContentChanged();
                new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onServiceReady(FRServiceGateway serviceGateway) {
                        List<Long> personClusters = Primitives.asList(serviceGateway
                                .getClustersIdsForPersonId(personId));
                        List<Long> mediaClusters = Primitives.asList(serviceGateway
                                .getClustersIdsForMediaIds(mediaIds));
                        // Untags only the clusters the person and the media have in common.
                        // Example: person clusters [4,7,9] and media clusters [7,9,12] untag
                        // [7,9].
                        personClusters.retainAll(mediaClusters);
                        serviceGateway.untagClusters(Primitives.asArray(personClusters));
                    }

                    @Override
                    public void onPostExecute() {
                        if (SHOW_UNTAGGED_ALBUM) {
                            /* TODO Workaround for Untagged Album. We need to check that photos for
                             * this media has other persons. If no others persons than create
                             * Untagged Album for this media.
                             */
                            onContentDirty();
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * @param personId id of person which album we should update with tagged clusters
     */
    public void updateAlbum(final long personId, final List<Long> clusterIds) {
        // Brings the person's tagged clusters in line with clusterIds by computing a difference in
        // each direction. Example: the service has [1,2,3] and the selection is [2,3,4], so [1] is
        // untagged and [4] is tagged. Only an album already in the map gets its media refreshed;
        // none is added for a person not yet loaded.
        new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onServiceReady(FRServiceGateway serviceGateway) {
                List<Long> personClustersIds = Primitives.asList(serviceGateway
                        .getClustersIdsForPersonId(personId));

                /* Restore untagged clusters */
                List<Long> clustersIdsToUntag = new ArrayList<Long>(personClustersIds);
                clustersIdsToUntag.removeAll(clusterIds);
                serviceGateway.untagClusters(Primitives.asArray(clustersIdsToUntag));

                /* Tag new selected clusters */
                List<Long> clustersIdsToTag = new ArrayList<Long>(clusterIds);
                clustersIdsToTag.removeAll(personClustersIds);
                serviceGateway.tagClustersByPersonId(Primitives.asArray(clustersIdsToTag),
                        personId);
                PeopleAlbumInfo album;
                synchronized (mPeopleAlbums) {
                    album = mPeopleAlbums.get(personId);
                }
                if (album != null) {
                    album.setMediaList(serviceGateway.getMediaListByPersonId(album.getPersonId()));
                }
            }

            @Override
            public void onPostExecute() {
                notifyContentChanged();
            }
        }).execute();
    }

    public void renameAlbum(final long personId, final String name) {
        if (personId == UNTAGGED_ID) {
            return;
        }
        // The rename needs a known local album; for an unknown id the service is not called.
        PeopleAlbumInfo albumInfo = getAlbumInfo(personId);
        if (albumInfo != null) {
            albumInfo.setName(name);
            notifyContentChanged();
            new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onServiceReady(FRServiceGateway serviceGateway) {
                    serviceGateway.renamePerson(personId, name);
                }

                @Override
                public void onPostExecute() {

                }
            }).execute();
        }
    }

    public void removeMedia(Path mediaPath, final String filePath) {

        // Goes through getPeopleAlbums, so the map may be reloaded first. Each album drops the
        // media, and an album left empty is removed from the map.
        List<PeopleAlbumInfo> albums = getPeopleAlbums();

        /* Remove it from albums info */
        for (PeopleAlbumInfo album : albums) {
            album.removeMedia(mediaPath);
            if (album.isEmpty()) {
                remove(album.getPersonId());
            }
        }

        /* Remove it from service */
        new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

            boolean hasChanges = false;

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onServiceReady(FRServiceGateway serviceGateway) {
                // The service looks the media up by file path. Listeners are notified only if the
                // service had it, so a purely local removal sends no notification.
                FRMedia media = serviceGateway.getMediaByPath(filePath);
                if (media != null) {
                    long[] ids = new long[] {
                            media.getId()
                    };
                    serviceGateway.removeMedias(ids);
                    hasChanges = true;
                }
            }

            @Override
            public void onPostExecute() {
                if (hasChanges) {
                    notifyContentChanged();
                }
            }
        }).execute();
    }

    public interface CreateAlbumListener {
        /**
         * called before album creation
         */
        void onAlbumCreationStarted();

        /**
         * called after album is created and notification about changes in data is sent
         */
        void onAlbumCreationFinished(long personId);
    }

    /**
     * Sends each gallery deletion to removeMedia with its path and file path.
     */
    private final DataManager.DeleteMediaListener mDeleteListener = new DataManager.DeleteMediaListener() {

        @Override
        public void onDeleteMedia(Path mPath, String mFilePath) {
            removeMedia(mPath, mFilePath);
        }
    };

}
