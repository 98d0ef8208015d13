/*
 * Keeps face clouds from the FR service and splits them per tagged person, plus one untagged
 * group, for callers on background threads. getClouds fills mClouds page by page through a
 * blocking FRServiceTask. getPersonClouds first makes sure mClouds is current, then rebuilds
 * mPersonClusters and mPersonClouds by cutting each cloud down to the clusters each person owns.
 * Two dirty flags decide when each stage reloads. The service broadcast and onContentDirty set
 * both flags, so both stages reload on the next call.
 */
package com.sydatra.frservicegateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.gallery3d.data.ContentListenerProvider;
import com.android.gallery3d.data.Log;
import com.android.gallery3d.util.Primitives;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frserviceinterface.FRCloud;
import com.sydatra.frserviceinterface.FRPerson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends ContentListenerProvider so that notifyContentChanged can tell registered listeners that
 * cloud data went stale.
 */
public class FRCloudsManager extends ContentListenerProvider {

    private static final String TAG = FRCloudsManager.class.getName();

    private static FRCloudsManager mInstance = null;
    private final Context mContext;

    private final List<FRCloud> mClouds = new ArrayList<FRCloud>();
    /**
     * Maps a person id to that person's cut-down clouds; key -1 (FRPeopleManager.UNTAGGED_ID)
     * holds the untagged parts. Filled only by reloadTaggedClouds.
     */
    private final Map<Long, List<FRCloud>> mPersonClouds = new HashMap<Long, List<FRCloud>>();
    /**
     * Maps a tagged person id to the cluster ids the service reports for that person, rebuilt in
     * reloadTaggedClouds.
     */
    private final Map<Long, List<Long>> mPersonClusters = new HashMap<Long, List<Long>>();
    /**
     * Starts true so the first getClouds loads from the service; getAndSet(false) in reloadClouds
     * claims the reload.
     */
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);
    /**
     * Starts true for the same reason; guards the per-person split in reloadTaggedClouds.
     */
    private final AtomicBoolean mTaggedContentDirty = new AtomicBoolean(true);

    private FRCloudsManager(Context context) {
        mContext = context;
        // Only broadcasts from senders holding the given permission reach the receiver; each one
        // marks both stages dirty.
        mContext.registerReceiver(mProcessingEventReceiver, new IntentFilter(
                "FRService.ACTION_NEW_ITEMS_PROCESSED"),
                "com.sydatra.frservice.ACTION_NEW_ITEMS_PROCESSED", null);
        // Added as a content listener of the FRPeopleManager singleton.
        FRPeopleManager.getInstance(context).addContentListener(this);
    }

    public static synchronized FRCloudsManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored, so the singleton never keeps an Activity alive.
            mInstance = new FRCloudsManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public synchronized List<FRCloud> getClouds() {
        // The method blocks in task.get() until the service task ends, which may take up to the
        // task's connection timeout.
        Utils.assertNonUIThread();
        reloadClouds();
        // Returns a copy, so callers can change the list without touching mClouds; the FRCloud
        // objects in it are the same ones held in mClouds.
        return new ArrayList<FRCloud>(mClouds);
    }

    public List<FRCloud> getUntaggedClouds() {
        // The -1 key matches FRPeopleManager.UNTAGGED_ID, the key reloadTaggedClouds uses for
        // untagged parts.
        return getPersonClouds(-1L);
    }

    public synchronized List<FRCloud> getPersonClouds(Long... personIds) {
        Utils.assertNonUIThread();
        reloadTaggedClouds();
        List<FRCloud> result = new ArrayList<FRCloud>();

        /* to filter duplicate */
        Set<Long> portraitIds = new HashSet<Long>(Arrays.asList(personIds));

        for (long personId : portraitIds) {
            // getPersonCloudsList adds an empty entry for an unknown id, so a lookup never yields
            // null.
            result.addAll(getPersonCloudsList(personId));
        }
        return result;
    }

    private void reloadClouds() {
        // The flag is cleared before loading. If the load fails or the service never connects,
        // mClouds stays as it was and no reload happens until onContentDirty sets the flag again.
        if (mContentDirty.getAndSet(false)) {
            try {
                FRServiceTask task = new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onServiceReady(FRServiceGateway serviceGateway) {
                        // Pages are fetched from index 0 upward until the service returns null or
                        // an empty array. For example, pages 0 and 1 with clouds and an empty page
                        // 2 give two pages of clouds.
                        int index = -1;
                        mClouds.clear();
                        while (true) {
                            index++;
                            FRCloud[] clouds = serviceGateway.getPeopleClouds(index);
                            if ((clouds != null) && clouds.length > 0) {
                                mClouds.addAll(Arrays.asList(clouds));
                            } else {
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() {

                    }
                });
                task.execute();
                // get() makes the caller wait, so mClouds is filled before the synchronized caller
                // reads it.
                task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadTaggedClouds() {
        // Must run first, because the per-person split below is built from mClouds.
        reloadClouds();

        if (mTaggedContentDirty.getAndSet(false)) {
            try {
                FRServiceTask task = new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onServiceReady(FRServiceGateway serviceGateway) {
                        /* filling mPersonClusters with latest data */
                        mPersonClusters.clear();
                        // Collects every cluster tagged to any person and may hold duplicates; it
                        // is used only to strip tagged clusters from the untagged copies.
                        List<Long> allClustersList = new ArrayList<Long>();
                        FRPerson[] personsData = serviceGateway.getTaggedPersonsList();
                        if ((personsData != null) && personsData.length > 0) {
                            for (FRPerson person : personsData) {
                                long[] personClusters = serviceGateway.getClustersIdsForPersonId(person
                                        .getId());
                                List<Long> personClustersList = Primitives.asList(personClusters);
                                mPersonClusters.put(person.getId(), personClustersList);
                                allClustersList.addAll(personClustersList);
                            }
                        }

                        /* filling mPersonClouds with latest data */
                        mPersonClouds.clear();

                        /* creating portrait of untagged clusters */
                        for (FRCloud cloud : mClouds) {
                            // Each cloud is cloned for the untagged part and again for each
                            // person, so the entries in mClouds are never changed.
                            FRCloud untagged = cloud.clone();

                            // When removeClusterIds returns true, the representative face id is
                            // negated (42 becomes -42).
                            if (untagged.removeClusterIds(allClustersList)) {
                                /* marking cloud with first untagged cluster as photo for
                                 * Untagged album
                                 */
                                untagged.setRepresentativeFaceId(-1 * untagged
                                        .getRepresentativeFaceId());
                            }

                            // Example: a cloud with clusters {1,2,3}, where person A owns {1} and
                            // person B owns {5}, gives an untagged part {2,3} and a part {1} for
                            // A. B gets nothing because its copy is empty.
                            if (!untagged.isEmpty()) {
                                getPersonCloudsList(FRPeopleManager.UNTAGGED_ID).add(untagged);
                            }

                            if ((personsData != null) && personsData.length > 0) {
                                for (FRPerson person : personsData) {
                                    FRCloud portrait = cloud.clone();
                                    /* creating portrait of cloud for person */
                                    portrait.retainClusterIds(mPersonClusters.get(person.getId()));

                                    if (!portrait.isEmpty()) {
                                        portrait.setPersonId(person.getId());
                                        getPersonCloudsList(person.getId()).add(portrait);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() {

                    }
                });
                task.execute();
                task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the list on first use, so the reload loop and getPersonClouds can add to it or read
     * it without a null check.
     */
    private List<FRCloud> getPersonCloudsList(long personId) {
        if (!mPersonClouds.containsKey(personId)) {
            mPersonClouds.put(personId, new ArrayList<FRCloud>());
        }
        return mPersonClouds.get(personId);
    }

    private final BroadcastReceiver mProcessingEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction() != null)) {
                Log.d(TAG, "onReceive " + intent.getAction());
                // Any non-null action reaching this receiver counts as new content.
                onContentDirty();
            }
        }

    };

    @Override
    public void onContentDirty() {
        Log.d(TAG, "onContentDirty");
        // Both flags are set, so the next getPersonClouds reloads the raw clouds as well as the
        // per-person split.
        mContentDirty.set(true);
        mTaggedContentDirty.set(true);
        notifyContentChanged();
    }

    /**
     * @param personId
     * @return list of clusters for person
     */
    private List<Long> getPersonClusters(final long personId) {
        // While the tagged data is clean, this returns the cached list; otherwise it asks the
        // service for this one person only and leaves the cache and the dirty flag unchanged.
        Utils.assertNonUIThread();
        List<Long> clusters;

        if (!mTaggedContentDirty.get()) {
            /* Get data from cached values if tagged content was not changed */
            if (mPersonClusters.containsKey(personId)) {
                clusters = mPersonClusters.get(personId);
            } else {
                /* something wrong here, it looks like mPersonClusters has no value for requested
                 * personId.
                 */
                clusters = new ArrayList<Long>();
            }
        } else {
            /* Reload data from service if tagged content was changed */
            final List<Long> personClusters = new ArrayList<Long>();
            try {
                FRServiceTask task = new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onServiceReady(FRServiceGateway serviceGateway) {
                        long[] clustersIds = serviceGateway.getClustersIdsForPersonId(personId);
                        personClusters.addAll(Primitives.asList(clustersIds));

                    }

                    @Override
                    public void onPostExecute() {

                    }
                });
                task.execute();
                task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the task fails or the service never connects, this is the empty list created
            // above.
            clusters = personClusters;
        }
        return clusters;
    }

}
