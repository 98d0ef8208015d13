/*
 * Wraps an FRServiceGateway connection on a background HandlerThread and drives one highlight-reel
 * session through it. Callers set the source media, then request creation or changes to duration,
 * media selection or person appearance rates. Each change is queued as an HLRChangeType and sent
 * to the gateway one at a time; the next one normally goes out only after the previous
 * generation's onGenerationFinished arrives. Connection state is kept as an EngineStatus plus a
 * busy counter, so pause() waits to disconnect while media setup, a generation run or service-side
 * processing is still going. Results are mapped back to FRMedia and PersonSlider objects and
 * handed to the HighlightReelListener on the handler thread.
 */
package com.motorola.highlightreel.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.highlightreel.HLRUtils;
import com.motorola.highlightreel.media.PersonSlider;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRCloud;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelIndexItem;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.frserviceinterface.FRHighlightReelParameters;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRPerson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the gateway's status, reel and processing listener interfaces. Callbacks that touch
 * session state post their work to mHandler. The busy counter, status and request queue are
 * guarded by this object's monitor.
 */
public class HighlightReelEngineManager implements FRServiceGateway.ServiceStatusListener,
        FRServiceGateway.HighlightReelListener, FRServiceGateway.ProcessingListener {

    private static final String TAG = "HighlightReelEngineManager";

    /**
     * Callbacks to the owner. All four are invoked from runnables on the handler thread, and they
     * are skipped once release() has cleared mListener.
     */
    public interface HighlightReelListener {
        void onFRServiceConnected();
        void onFRServiceDisconnected();
        void onGenerationStarted();
        void onGenerationFinished(FRHighlightReelParameters params,
                                  FRHighlightReelIndex index,
                                  List<FRMedia> list);
    }

    /**
     * PAUSED becomes CONNECTING in connect() and CONNECTED in onServiceConnected(). CONNECTED
     * becomes PAUSE_REQUEST when pause() arrives while busy. PAUSE_REQUEST still counts as
     * connected: setEngineIdle turns it into a disconnect when the counter drops to zero, and
     * resume() turns it back into CONNECTED.
     */
    private enum EngineStatus {
        STATUS_PAUSED,
        STATUS_CONNECTING,
        STATUS_CONNECTED,
        STATUS_PAUSE_REQUEST
    }

    /**
     * Kind of change queued for the next generation pass. NONE creates the reel when there is no
     * index yet; otherwise it re-delivers the current result.
     */
    public enum HLRChangeType {
        HLR_CHANGE_TYPE_NONE,
        HLR_CHANGE_TYPE_DURATION,
        HLR_CHANGE_TYPE_MEDIA_IDS,
        HLR_CHANGE_TYPE_PERSONS
    }

    private FRServiceGateway mFRServiceGateway = null;
    private HighlightReelListener mListener;
    /**
     * -1 means no session. Reel callbacks that carry another session id are ignored.
     */
    private int mHighlightReelSessionId = -1;
    /**
     * Requested reel state. setSourceMediaList resets it, and onGenerationFinished merges values
     * returned by the service into it.
     */
    private FRHighlightReelParameters mParameters = new FRHighlightReelParameters();
    /**
     * Stays null until the first generation finishes. While it is null, every queued request leads
     * to createHighlightReel instead of an incremental update.
     */
    private FRHighlightReelIndex mIndex = null;
    private final List<FRHighlightReelMediaList> mSourceMediaList = new ArrayList<>();
    private final List<FRMedia> mFRMediaList = new ArrayList<>();
    /**
     * Both lookups are filled by initFRMediaList. The path map turns selected paths into ids for
     * media updates; the id map turns index items back into FRMedia.
     */
    private final Map<String, FRMedia> mFRMediaByPath = new HashMap<>();
    private final Map<Long, FRMedia> mFRMediaById = new HashMap<>();
    /**
     * Paths for which the gateway returned no FRMedia at all.
     */
    private final List<String> mUnprocessedPaths = new ArrayList<>();
    private long mHighlightReelId = 0;
    private final List<PersonSlider> mPersonSliders = new ArrayList<>();
    private Context mContext = null;
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;
    /**
     * Increased by setSourceMediaList, by the first request of a generation run and by
     * onProcessingStarted. Decreased at the end of setSourceMediaList, in the finish handler and
     * by onProcessingStopped. pause() only disconnects while it is zero.
     */
    private int mEngineBusyCounter = 0;
    private EngineStatus mEngineStatus = EngineStatus.STATUS_PAUSED;
    /**
     * Set when updateHighlightReel sends a request, and cleared only after the finish handler has
     * applied a result with no requests waiting. Atomic because it is read from gateway callbacks
     * as well as the handler thread.
     */
    private AtomicBoolean mHLRGenerationInProgress = new AtomicBoolean(false);
    /**
     * FIFO of pending change types. Only accessed through the synchronized helpers below.
     */
    private List<HLRChangeType> mUpdateRequests = new ArrayList<>();

    /**
     * The HandlerThread's looper serialises every gateway call; the first connect is queued on it
     * right away.
     */
    public HighlightReelEngineManager(final Context context,
                                      final HighlightReelListener listener) {
        Log.d(TAG, "onCreate");
        mContext = context;
        mListener = listener;
        mHandlerThread = new HandlerThread(HighlightReelEngineManager.class.getName(),
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        connect();
    }

    /**
     * Clears the listener at once, so no further owner callbacks run. Then, on the handler thread,
     * it cancels the session, detaches from the gateway and stops the looper. mHandler becomes
     * null, so saveHighlightReel and the gateway callbacks, which check it, stop posting work.
     */
    public void release() {
        mListener = null;
        final HighlightReelEngineManager manager = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "release");
                setEngineStatus(EngineStatus.STATUS_PAUSED);
                mFRServiceGateway.cancelHighlightReel(mHighlightReelSessionId);
                mHighlightReelSessionId = -1;
                mFRServiceGateway.removeProcessingListener(manager);
                mFRServiceGateway.removeHighlightReelListener(manager);
                mFRServiceGateway.disconnect(manager);

                // quitSafely still runs messages that are already due, so this runnable finishes
                // and earlier posts complete before the looper stops.
                mHandlerThread.quitSafely();
                mHandlerThread = null;
                mHandler = null;

                // Bitmaps are recycled and their references dropped so the sliders no longer hold
                // pixel memory after release.
                for (PersonSlider person: mPersonSliders) {
                    if (person.getBitmap() != null) {
                        person.getBitmap().recycle();
                        person.setBitmap(null);
                    }
                }
                mPersonSliders.clear();
                mFRMediaList.clear();
                mFRMediaById.clear();
                mFRMediaByPath.clear();
            }
        });
    }

    /**
     * From PAUSED this reconnects. From PAUSE_REQUEST it only cancels the deferred disconnect,
     * because the connection was never dropped. CONNECTING and CONNECTED need nothing.
     */
    public void resume() {
        EngineStatus status = getEngineStatus();
        Log.d(TAG, "resume at status " + status);
        switch (status) {
            case STATUS_PAUSED:
                connect();
                break;
            case STATUS_PAUSE_REQUEST:
                setEngineStatus(EngineStatus.STATUS_CONNECTED);
                break;
            default:
                break;
        }
    }

    /**
     * A connected engine that is busy is only marked PAUSE_REQUEST; setEngineIdle performs the
     * disconnect once the busy counter reaches zero. PAUSED and PAUSE_REQUEST are left as they
     * are.
     */
    public void pause() {
        EngineStatus status = getEngineStatus();
        Log.d(TAG, "pause at status " + status);
        switch (status) {
            case STATUS_CONNECTING:
                disconnect();
                break;
            case STATUS_CONNECTED:
                if (!isEngineBusy()) {
                    disconnect();
                } else {
                    setEngineStatus(EngineStatus.STATUS_PAUSE_REQUEST);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The status is checked on the handler thread. So calls from the constructor, resume() and
     * updateHighlightReel open only one connection from PAUSED, and the gateway answers through
     * onServiceConnected.
     */
    private void connect() {
        final HighlightReelEngineManager manager = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getEngineStatus() == EngineStatus.STATUS_PAUSED) {
                    setEngineStatus(EngineStatus.STATUS_CONNECTING);
                    mFRServiceGateway = FRServiceGateway.GetMe(mContext);
                    mFRServiceGateway.addProcessingListener(manager);
                    mFRServiceGateway.addHighlightReelListener(manager);
                    mFRServiceGateway.connect(manager);
                }
            }
        });
    }

    /**
     * Unlike release(), this detaches only the reel listener and leaves the processing listener
     * registered.
     */
    private void disconnect() {
        final HighlightReelEngineManager manager = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "disconnect");
                setEngineStatus(EngineStatus.STATUS_PAUSED);
                mFRServiceGateway.removeHighlightReelListener(manager);
                mFRServiceGateway.disconnect(manager);
            }
        });
    }

    /**
     * Must run off the UI thread because it makes gateway and MediaStore lookups. A null or empty
     * argument returns after the first clears, before the busy counter is touched and without
     * clearing the path and id maps.
     */
    public void setSourceMediaList(List<FRHighlightReelMediaList> mediaList) {
        Utils.assertNonUIThread();
        mSourceMediaList.clear();
        mUnprocessedPaths.clear();
        mFRMediaList.clear();
        mPersonSliders.clear();
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        //Netsed loop removes empty path records from media list coming from UI
        setEngineBusy();
        for (FRHighlightReelMediaList list : mediaList) {
            String[] paths = list.getMediaPaths();
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    list.remove(path);
                }
            }
            if (!list.isEmpty()) {
                // A new list object is stored, so setMedias below reorders paths on this copy
                // rather than on the caller's object.
                mSourceMediaList.add(new FRHighlightReelMediaList(list.getMediaType(), list.getMediaPaths()));
            }
        }
        initFRMediaList();
        // Maps each path to its time taken as filled from MediaStore. Paths with no FRMedia sort
        // as 0, and the object sort is stable. Example: a=300, b=100 and an unknown c come out as
        // c, b, a.
        final Map<String, Long> path2time = new HashMap<>();
        for(FRMedia media: mFRMediaList) {
            path2time.put(media.getSource(), media.getMediaTimeTaken());
        }
        for(FRHighlightReelMediaList list: mSourceMediaList) {
            String[] paths = list.getMediaPaths();
            Arrays.sort(paths, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    final Long l1 = path2time.containsKey(lhs) ? path2time.get(lhs) : 0;
                    final Long l2 = path2time.containsKey(rhs) ? path2time.get(rhs) : 0;
                    return l1.compareTo(l2);
                }
            });
            list.setMedias(paths);
        }
        //reset parameters
        mParameters = new FRHighlightReelParameters();
        //reset engine status
        setEngineIdle();
    }

    /**
     * Returns the live internal list, which setSourceMediaList clears and refills.
     */
    public List<FRHighlightReelMediaList> getSourceMediaList() {
        return mSourceMediaList;
    }

    public List<FRMedia> getFRMediaList() {
        return mFRMediaList;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by each path array.
     */
    public List<List<String>> getSourceMediaListSimple() {
        List<List<String>> list = new ArrayList<>();
        for(FRHighlightReelMediaList item: mSourceMediaList) {
            List<String> sublist = Arrays.asList(item.getMediaPaths());
            list.add(sublist);
        }
        return list;
    }

    public List<PersonSlider> getPersonSliders() {
        return mPersonSliders;
    }

    /**
     * Sets the id passed to createHighlightReel and queues NONE. Without an index this starts a
     * session; with one, it just re-delivers the current result.
     */
    public void createHighlightReel(final long value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHighlightReelId = value;
                addUpdateRequest(HLRChangeType.HLR_CHANGE_TYPE_NONE);
            }
        });
    }

    /**
     * A request is queued only when the duration really changes. The parameter media list is set
     * back to the full source list at the same time.
     */
    public void updateHighlightReelDuration(final int value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (value != mParameters.getDuration()) {
                    mParameters.setDuration(value);
                    mParameters.setMediaList(mSourceMediaList);
                    addUpdateRequest(HLRChangeType.HLR_CHANGE_TYPE_DURATION);
                }
            }
        });
    }

    public void updateHighlightReelMediaSelection(List<FRMedia> mediaList) {
        // The caller's list is copied before posting, so later edits by the caller do not change
        // this queued request.
        final List<FRMedia> list = new ArrayList<>(mediaList);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // All selected media become one list of type 0. The duration is reset to 0 so the
                // service picks it again for the new selection.
                List<FRHighlightReelMediaList> newMediaList = toFRHighlightReelMediaList(list);
                if ((mIndex == null) || (!newMediaList.equals(mParameters.getMediaList()))) {
                    mParameters.setMediaList(newMediaList);
                    mParameters.setDuration(0);
                    addUpdateRequest(HLRChangeType.HLR_CHANGE_TYPE_MEDIA_IDS);
                }
            }
        });
    }

    /**
     * Appearance rates are read from mPersonSliders, matched to each FRCloud by representative
     * face id. One PERSONS request is queued per changed cloud, and addUpdateRequest collapses
     * those that are consecutive.
     */
    public void updateHighlightReelPersonAppearance(List<PersonSlider> list) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FRCloud cloud : mParameters.getAppearanceList()) {
                    PersonSlider slider = getPersonSlider(cloud.getRepresentativeFaceId());
                    if (slider != null) {
                        if (slider.getAppearanceRate() != cloud.getRate()) {
                            cloud.setRate(slider.getAppearanceRate());
                            addUpdateRequest(HLRChangeType.HLR_CHANGE_TYPE_PERSONS);
                        }
                    }
                }
            }
        });
    }

    /**
     * Consecutive duplicates collapse: [DURATION] plus DURATION stays [DURATION], while [DURATION]
     * plus PERSONS becomes [DURATION, PERSONS]. It then tries to send, which waits while a
     * generation is in progress.
     */
    private synchronized void addUpdateRequest(HLRChangeType type) {
        Log.d(TAG, "addUpdateRequest " + type);
        if (mUpdateRequests.isEmpty() || mUpdateRequests.get(mUpdateRequests.size() - 1) != type) {
            Log.d(TAG, "addUpdateRequest added " + type);
            mUpdateRequests.add(type);
        } else {
            Log.d(TAG, "addUpdateRequest ignored " + type);
        }
        processNextRequest(false);
    }

    private synchronized HLRChangeType getUpdateRequest() {
        // An empty queue yields NONE, so a handler run with nothing queued acts like a re-delivery
        // request.
        return mUpdateRequests.isEmpty() ? HLRChangeType.HLR_CHANGE_TYPE_NONE : mUpdateRequests.remove(0);
    }

    private synchronized boolean hasUpdateRequests() {
        Log.d(TAG, "hasUpdateRequests = " + !mUpdateRequests.isEmpty());
        return !mUpdateRequests.isEmpty();
    }

    /**
     * force skips the in-progress check. onServiceConnected and onGenerationFinished use it to
     * send the next queued change while the flag is still set.
     */
    private void processNextRequest(boolean force) {
        if (!force && mHLRGenerationInProgress.get()) {
            Log.d(TAG, "processNextRequest delayed due to generation in progress");
            return;
        }
        if (hasUpdateRequests()) {
            Log.d(TAG, "processNextRequest started new update");
            updateHighlightReel();
        }
        Log.d(TAG, "processNextRequest there are no update requests yet");

    }

    /**
     * When not connected, this reconnects and leaves the request queued for onServiceConnected to
     * force. The busy counter is raised only on entry into a generation run, so a chain of forced
     * requests counts once and is balanced by the single setEngineIdle in the finish handler.
     */
    private void updateHighlightReel() {
        Log.d(TAG, "updateHighlightReel");
        if (!isServiceConnected()) {
            Log.d(TAG, "FRService is not connected, trying to re-connect");
            connect();
            return;
        }
        if (!mHLRGenerationInProgress.get()) {
            setEngineBusy();
        }
        mHLRGenerationInProgress.set(true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                HLRChangeType changeType = getUpdateRequest();
                Log.d(TAG, "updateHighlightReel: handler, index = " + mIndex + ", change type = " + changeType);
                // An empty parameter media list falls back to the whole source list.
                if (mParameters.getMediaList().isEmpty()) {
                    mParameters.setMediaList(mSourceMediaList);
                }
                // Without an index, any change type creates a new session from the current
                // parameter media list, and the dequeued type itself is not used.
                if (mIndex == null) {
                    mHighlightReelSessionId = mFRServiceGateway.createHighlightReel(mParameters.getMediaList(),
                            mHighlightReelId);
                    Log.d(TAG, "createHighlightReel returned sessionId = " + mHighlightReelSessionId);
                } else {
                    switch (changeType) {
                        case HLR_CHANGE_TYPE_DURATION:
                            mFRServiceGateway.updateHighlightReelDuration(mHighlightReelSessionId, mParameters.getDuration());
                            break;
                        case HLR_CHANGE_TYPE_MEDIA_IDS:
                            mFRServiceGateway.updateHighlightReelMediaIds(mHighlightReelSessionId, getFRMediaIdArray(mParameters.getMediaList()));
                            break;
                        case HLR_CHANGE_TYPE_PERSONS:
                            mFRServiceGateway.updateHighlightReelPersons(mHighlightReelSessionId, mParameters.getAppearanceList());
                            break;
                        default:
                            // NONE with an existing index makes no gateway call. It runs the
                            // normal completion path with the stored parameters and index.
                            onGenerationFinished(mHighlightReelSessionId, mParameters, mIndex);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Saves the current session under the given id; once release() has run, this does nothing.
     */
    public void saveHighlightReel(final long highlightReelId) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFRServiceGateway.saveHighlightReel(mHighlightReelSessionId, highlightReelId);
                }
            });
        }
    }

    /**
     * The owner is told only when the drop happens while busy. The engine status is not changed
     * here.
     */
    @Override
    public void onServiceDisconnected() {
        Log.d(TAG, "onServiceDisconnected");
        if ((mHandler != null) && isEngineBusy()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFRServiceDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Marks the engine connected, then notifies the owner. It forces out any requests queued while
     * disconnected, even if the in-progress flag was left set.
     */
    @Override
    public void onServiceConnected() {
        Log.d(TAG, "onServiceConnected");
        if (mHandler != null) {
            setEngineStatus(EngineStatus.STATUS_CONNECTED);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFRServiceConnected();
                    }
                }
            });
            processNextRequest(true);
        }
    }

    @Override
    public void onGenerationStarted(final int sessionId) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onGenerationStarted sessionId = " + sessionId + ", our session = " + mHighlightReelSessionId);
                    // The session id is compared on the handler thread, so a session created just
                    // before this runs is already visible.
                    if (sessionId == mHighlightReelSessionId) {
                        if (mListener != null) {
                            mListener.onGenerationStarted();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onGenerationFinished(final int sessionId, final FRHighlightReelParameters params, final FRHighlightReelIndex index) {
        Log.d(TAG, "onGenerationFinished sessionId = " + sessionId + ", our session = " + mHighlightReelSessionId);
        // If more changes are queued, this result is dropped and the next change is forced out.
        // The owner then sees only the last state of a burst, and the busy counter stays raised
        // until a finish arrives with an empty queue.
        if (sessionId == mHighlightReelSessionId) {
            if (hasUpdateRequests()) {
                processNextRequest(true);
            } else if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The appearance list from the service is taken only while ours is empty,
                        // so rates the user has edited are kept on later runs.
                        if (mParameters.getAppearanceList().isEmpty() && !params.getAppearanceList().isEmpty()) {
                            mParameters.setAppearanceList(params.getAppearanceList());
                        }
                        mParameters.setDuration(params.getDuration());
                        // Minimum and maximum are overwritten only with positive values, keeping
                        // earlier bounds when the service reports 0.
                        if (params.getMinDuration() > 0) {
                            mParameters.setMinDuration(params.getMinDuration());
                        }
                        if (params.getMaxDuration() > 0) {
                            mParameters.setMaxDuration(params.getMaxDuration());
                        }
                        mIndex = index;
                        List<FRMedia> selectedMediaList = getSelectedFRMediaList(index);
                        if (HLRUtils.isTaggingSupported(mContext)) {
                            loadPersonsInfo();
                        }
                        if (mListener != null) {
                            mListener.onGenerationFinished(params, index, selectedMediaList);
                        }
                        // The flag is cleared before processNextRequest(false), so a change queued
                        // meanwhile is sent at once. setEngineIdle then balances the increment
                        // from updateHighlightReel.
                        mHLRGenerationInProgress.set(false);
                        processNextRequest(false);
                        setEngineIdle();
                    }
                });
            }
        }
    }

    /**
     * Creates one PersonSlider per FRCloud the first time its face id is seen and refreshes only
     * its rate on later calls. Does nothing unless the service counts as connected.
     */
    private void loadPersonsInfo() {
        Utils.assertNonUIThread();
        PersonSlider slider;
        if (isServiceConnected()) {
            int bitmapSize = 400;
            for (FRCloud cloud : mParameters.getAppearanceList()) {
                slider = getPersonSlider(cloud.getRepresentativeFaceId());
                if (slider == null) {
                    //fill structure for the first time
                    slider = new PersonSlider(cloud.getRepresentativeFaceId());
                    // A personId above -1 links the cloud to a stored person, whose name is copied
                    // onto the slider.
                    if (cloud.getPersonId() > -1) {
                        FRPerson p = mFRServiceGateway.getPersonById(cloud.getPersonId());
                        if (p != null) {
                            slider.setName(p.getName());
                        }
                    }
                    if (HLRUtils.isQAVariant(mContext)) {
                        List<Long> clusterList = cloud.getClusterIds();
                        int clusterListSize = clusterList.size();
                        if (clusterListSize > 0) {
                            long[] clusterIds = new long[clusterListSize];
                            for (int index = 0; index < clusterListSize; index++) {
                                clusterIds[index] = clusterList.get(index);
                            }
                            // The QA variant also shows how many faces belong to the cloud's
                            // clusters; a null answer counts as 0.
                            long[] faceIds = mFRServiceGateway.getFaceIdsByClusterIds(clusterIds);
                            slider.setFaceCount(faceIds == null ? 0 : faceIds.length);
                        }
                    }
                    Bitmap bmp = mFRServiceGateway.getFaceBitmap(cloud.getRepresentativeFaceId(), bitmapSize, bitmapSize);
                    slider.setBitmap(bmp);
                    mPersonSliders.add(slider);
                }
                slider.setAppearanceRate(cloud.getRate());
            }
            // named persons first in name order, unnamed ones last
            Collections.sort(mPersonSliders, new Comparator<PersonSlider>() {
                @Override
                public int compare(PersonSlider lhs, PersonSlider rhs) {
                    if (lhs.getName().isEmpty() && rhs.getName().isEmpty()) {
                        return 0;
                    }
                    return lhs.getName().isEmpty() ? Integer.MAX_VALUE
                            : rhs.getName().isEmpty() ? Integer.MIN_VALUE
                            : lhs.getName().compareTo(rhs.getName());
                }
            });
        }
    }

    /**
     * Linear search by face id; returns null when no slider matches.
     */
    private PersonSlider getPersonSlider(long faceId) {
        PersonSlider slider = null;
        for (PersonSlider p : mPersonSliders) {
            if (p.getFaceId() == faceId) {
                slider = p;
                break;
            }
        }
        return slider;
    }

    /**
     * With the service not connected, every collection is left empty. Each distinct path is looked
     * up once; supported media go into the list and both maps, null results go to
     * mUnprocessedPaths, and unsupported media are left out of both.
     */
    private void initFRMediaList() {
        Utils.assertNonUIThread();
        mFRMediaList.clear();
        mFRMediaByPath.clear();
        mFRMediaById.clear();
        mUnprocessedPaths.clear();
        final Set<String> validPaths = new HashSet<>();

        if (isServiceConnected()) {
            for (FRHighlightReelMediaList list: mSourceMediaList) {
                for(String s: list.getMediaPaths()) {
                    if (!validPaths.contains(s) && (mFRServiceGateway != null)) {
                        validPaths.add(s);
                        FRMedia m = mFRServiceGateway.getMediaByPath(s);
                        if ((m != null) && (m.isSupported())) {
                            mFRMediaList.add(m);
                            mFRMediaByPath.put(s, m);
                            mFRMediaById.put(m.getId(), m);
                        } else if (m == null) {
                            mUnprocessedPaths.add(s);
                        }
                    }
                }
            }

            // Times and orientation come from MediaStore and must be filled before the sort below,
            // which orders by time taken.
            updateTimeModificationField(mFRMediaList, FRMedia.MEDIA_TYPE_PHOTO);
            updateTimeModificationField(mFRMediaList, FRMedia.MEDIA_TYPE_VIDEO);

            Collections.sort(mFRMediaList, new Comparator<FRMedia>() {
                @Override
                public int compare(FRMedia lhs, FRMedia rhs) {
                    return (int) (lhs.getMediaTimeTaken() - rhs.getMediaTimeTaken());
                }
            });

            validPaths.clear();
        }
    }

    /**
     * Fills time taken and orientation for media of one type by querying MediaStore with up to 500
     * "_ID=n" terms joined by OR per batch. Any exception ends the method, leaving later batches
     * unchanged.
     */
    private void updateTimeModificationField(List<FRMedia> list, int mediaType) {
        Utils.assertNonUIThread();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String colID = MediaStore.Images.Media._ID;
        String colDateModified = MediaStore.Images.Media.DATE_MODIFIED;
        String colDateTaken = MediaStore.Images.Media.DATE_TAKEN;
        String colOrientation = MediaStore.Images.Media.ORIENTATION;
        String[] projection = new String[]{
                colID,
                colDateModified,
                colDateTaken,
                colOrientation
        };
        // Videos have their own table and no orientation column, so they get orientation 0 below.
        if (mediaType == FRMedia.MEDIA_TYPE_VIDEO) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            colID = MediaStore.Video.Media._ID;
            colDateModified = MediaStore.Video.Media.DATE_MODIFIED;
            colDateTaken = MediaStore.Video.Media.DATE_TAKEN;
            projection = new String[]{
                    colID,
                    colDateModified,
                    colDateTaken
            };
        }
        int listIndex = 0;
        int maxRecordsPerQuery = 500;
        while (listIndex < list.size()) {
            String where = "";
            int listSize = 0;
            while (listIndex < list.size()) {
                FRMedia media = list.get(listIndex);
                if ((media != null) && (media.getType() == mediaType)) {
                    if (!where.isEmpty()) {
                        where += " OR ";
                    }
                    where += colID + "=" + media.getAndroidId();
                    listSize++;
                    if (listSize >= maxRecordsPerQuery) {
                        break;
                    }
                }
                listIndex++;
            }
            if (!where.isEmpty()) {
                Cursor cursor = null;
                try {
                    ContentResolver cr = mContext.getContentResolver();
                    cursor = cr.query(uri, projection, where, null, null);
                    if (cursor.moveToFirst()) {
                        do {
                            long androidMediaId = cursor.getLong(cursor.getColumnIndex(colID));
                            // DATE_TAKEN is in milliseconds and is stored here in seconds, for
                            // example 12345678 becomes 12345.
                            long timeTaken = cursor.getLong(cursor.getColumnIndex(colDateTaken)) / 1000;
                            for (FRMedia media : list) {
                                // Each row updates the first media with the same Android id and
                                // type.
                                if ((media.getAndroidId() == androidMediaId) && (media.getType() == mediaType)) {
                                    media.setMediaTimeTaken(timeTaken);
                                    if (media.getType() == FRMedia.MEDIA_TYPE_PHOTO) {
                                        media.setOrientation(cursor.getInt(cursor.getColumnIndex(colOrientation)));
                                    } else {
                                        media.setOrientation(0);
                                    }
                                    break;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Walks the index items in order, keeping the first occurrence of each media id and dropping
     * ids not in mFRMediaById. Example: items 7, 3, 7, 9 with 9 unknown give media 7, 3.
     */
    private List<FRMedia> getSelectedFRMediaList(FRHighlightReelIndex index) {
        List<FRMedia> mediaList = new LinkedList<>();
        List<Long> mediaIds = new ArrayList<>();
        FRMedia media;

        for(FRHighlightReelIndexItem item: index.getItems()) {
            if (!mediaIds.contains(item.getMediaId())) {
                media = mFRMediaById.get(item.getMediaId());
                if (media != null) {
                    mediaIds.add(media.getId());
                    mediaList.add(media);
                }
            }
        }
        return mediaList;
    }

    /**
     * Paths without FRMedia are skipped, and duplicates collapse in the HashSet. So the array
     * order follows set iteration, not path order; a null list gives an empty array.
     */
    private long[] getFRMediaIdArray(List<FRHighlightReelMediaList> list) {
        Set<Long> idList = new HashSet<>();
        if (list != null) {
            for (FRHighlightReelMediaList item: list) {
                for (String path: item.getMediaPaths()) {
                    FRMedia media = mFRMediaByPath.get(path);
                    if (media != null) {
                        idList.add(media.getId());
                    }
                }
            }
        }
        int i = 0;
        long[] ids = new long[idList.size()];
        for (Long mediaId: idList) {
            ids[i++] = mediaId;
        }
        return ids;
    }

    /**
     * Always returns exactly one list of type 0, even for empty input; null entries are skipped.
     */
    private List<FRHighlightReelMediaList> toFRHighlightReelMediaList(List<FRMedia> mediaList) {
        List<FRHighlightReelMediaList> list = new ArrayList<>();
        FRHighlightReelMediaList item = new FRHighlightReelMediaList();
        item.setMediaType(0);
        for(FRMedia item2: mediaList) {
            if (item2 != null) {
                item.addMedia(item2.getSource());
            }
        }
        list.add(item);
        return list;
    }

    /**
     * Live list, rebuilt by each initFRMediaList.
     */
    public List<String> getUnprocessedMediaList() {
        return mUnprocessedPaths;
    }

    private void setEngineBusy() {
        synchronized (this) {
            mEngineBusyCounter++;
            Log.d(TAG, "setEngineBusy() counter = " + mEngineBusyCounter);
        }
    }

    /**
     * When the counter reaches zero, a check is posted so that a deferred PAUSE_REQUEST
     * disconnects on the handler thread. After release() the handler is null and nothing is
     * posted. A negative count is only logged.
     */
    private void setEngineIdle() {
        synchronized (this) {
            mEngineBusyCounter--;
            Log.d(TAG, "setEngineIdle() counter = " + mEngineBusyCounter);
            final Handler handler = mHandler;
            if (mEngineBusyCounter == 0 && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getEngineStatus() == EngineStatus.STATUS_PAUSE_REQUEST) {
                            disconnect();
                        }
                    }
                });
            }
            if (mEngineBusyCounter < 0) {
                Log.e(TAG, "Invalid state counter!");
            }
        }
    }

    private boolean isEngineBusy() {
        synchronized (this) {
            Log.d(TAG, "isEngineBusy() counter = " + mEngineBusyCounter);
            return (mEngineBusyCounter != 0);
        }
    }

    /**
     * Status is read and written from caller threads in pause() and resume() as well as the
     * handler thread, hence the monitor.
     */
    private void setEngineStatus(EngineStatus value) {
        synchronized (this) {
            Log.d(TAG, "setEngineStatus " + mEngineStatus + " -> " + value);
            mEngineStatus = value;
        }
    }

    private EngineStatus getEngineStatus() {
        synchronized (this) {
            return mEngineStatus;
        }
    }

    /**
     * PAUSE_REQUEST counts as connected because the disconnect has not happened yet.
     */
    public boolean isServiceConnected() {
        return ((getEngineStatus() == EngineStatus.STATUS_CONNECTED) ||
                (getEngineStatus() == EngineStatus.STATUS_PAUSE_REQUEST));
    }

    @Override
    public void onProcessingStarted() {
        // Service-side processing counts as busy, so pause() defers disconnecting until
        // onProcessingStopped.
        setEngineBusy();
    }

    @Override
    public void onProcessingProgress(String path, double value, double fps) {

    }

    @Override
    public void onItemProcessed(long mediaId, String path) {

    }

    @Override
    public void onProcessingStopped() {
        setEngineIdle();
    }

    @Override
    public void onItemProcessingError(String path) {

    }

    @Override
    public void onClustersTagChanged(long[] clusterIds, long personId) {

    }
}
