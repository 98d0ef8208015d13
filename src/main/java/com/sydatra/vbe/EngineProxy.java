/*
 * Wraps MobileEngine behind an instance API and schedules media files for face processing around
 * camera activity. init prepares versioned resources and the database, then starts the engine. On
 * its single-thread executor it loads engine resources before replaying queued files, and
 * processFiles queues paths by priority and hands them to the engine in batches of 50. The engine
 * reports back through the MobileEngine.Listener callbacks, which update a static status shared by
 * all instances, drain the queue and relay events to one static ProcessingListener. Camera busy
 * and idle events move the status into and out of SUSPENDED, cancelling and later resuming work,
 * while priority-2 items wait behind a doubling timer.
 */
package com.sydatra.vbe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.gallery3d.util.Primitives;
import com.motorola.highlightreel.HLRUtils;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.camlistener.CameraStateInformer;
import com.sydatra.vbe.bfg.Cloud;
import com.sydatra.vbe.bfg.Composite;
import com.sydatra.vbe.bfg.CompositeImage;
import com.sydatra.vbe.bfg.FacePosition;
import com.sydatra.vbe.bfg.Media;
import com.sydatra.vbe.bfg.MediaImage;
import com.sydatra.vbe.bfg.Similarity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class EngineProxy implements MobileEngine.Listener
{
    /**
     * Bounds of the wait before priority-2 items are sent. The value doubles from 2000 on each
     * suspension that interrupts a run; passing 32000 resets it and drops those items.
     */
    static final private int MIN_BACKGROUND_PROCESSING_DELAY_MSEC = 2000;
    static final private int MAX_BACKGROUND_PROCESSING_DELAY_MSEC = 32000;
    /**
     * Stored under PREF_DATABASE_VERSION and PREF_CONFIG_VERSION after resources are prepared. A
     * stored value that differs from these makes prepareResources refresh the database or the
     * config files on the next init.
     */
    static final private int DATABASE_VERSION = 16;
    static final private int CONFIG_FILES_VERSION = 39;
    static final private String PREF_DATABASE_VERSION = "DatabaseVersion";
    static final private String PREF_CONFIG_VERSION = "ConfigVersion";
    static final private String TAG = "FRService";

    private final Context mContext;
    private FRResources mFRResources = null;
    private ContactsHelper mContactsHelper = null;
    /**
     * True only after the engine initialized and the unmount receiver was registered. init returns
     * early while it is set, and release clears it so init can run again.
     */
    private AtomicBoolean mInitResult = new AtomicBoolean(false);
    /**
     * Set by the background task once engine resources exist. Until then processFiles only queues
     * its paths, and the task replays every priority afterwards.
     */
    private AtomicBoolean mEngineResourcesReady = new AtomicBoolean(false);
    /**
     * Paths waiting for the engine, keyed by priority 0, 1 or 2. Entries leave on onItemProcessed,
     * or on onItemProcessingError when processing is not suspended.
     */
    private ProcessingQueue mProcessingQueue = new ProcessingQueue();
    /**
     * Current wait in milliseconds before priority-2 items are sent. It is guarded by
     * mBackgroundProcessingLock together with the timer.
     */
    private Integer mBackgroundProcessingDelay = MIN_BACKGROUND_PROCESSING_DELAY_MSEC;
    private final Object mBackgroundProcessingLock = new Object();
    private Timer mBackgroundProcessingDelayTimer = null;
    /**
     * One worker thread, so resource loading, every processFiles task and every cancel run one at
     * a time in submission order. release shuts it down and init makes a new one.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private HighlightReelProxy mHighlightReelProxy = null;
    /**
     * Last progress values, static and volatile so that setProcessingListener can replay them to a
     * listener that registers while processing is underway.
     */
    static private volatile String processingProgressLastText = "";
    static private volatile double processingProgressLastValue = 0;
    static private volatile double processingProgressLastFps = 0;
    /**
     * Set on the executor thread when a batch starts; onItemProcessed logs elapsed times measured
     * from it.
     */
    static private long processingStartTime;

    /**
     * Drives suspension from camera state. Busy always suspends, while idle acts only when
     * currently suspended; the SUSPENDED to IDLE transition in setProcessingStatus then resumes
     * the queue.
     */
    CameraStateInformer.Listener mCameraListener = new CameraStateInformer.Listener() 
    {
        @Override
        public void onCameraIdle() 
        {
            Log.d(TAG, "onCameraIdle processing=" + getProcessingStatus() + " queue = " + mProcessingQueue.size());
            if(isProcessingSuspended() == true)
                setProcessingStatus(ProcessingStatus.STATUS_PROCESSING_IDLE);        
        }
        @Override
        public void onCameraBusy() 
        {
            Log.d(TAG, "onCameraBusy processing=" + getProcessingStatus() + " queue = " + mProcessingQueue.size());
            setProcessingStatus(ProcessingStatus.STATUS_PROCESSING_SUSPENDED);        
        }
    };
    
    /**
     * Created on the executor after engine resources are prepared, so camera callbacks cannot
     * arrive before processing is possible. It stays null until then.
     */
    private CameraStateInformer mCameraStateInformer = null;
           
    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // Broadcasts without an action are ignored; an unmount only queues a cancel of the
            // current engine run and leaves the queue intact.
            if (intent == null || intent.getAction() == null)
                return;
            Log.d(TAG, "Received " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) 
            {
                triggerCancelProcessing();
            }
        }
    };
    
    /**
     * Locks on the class because MobileEngine.setListener is static, so the most recently
     * constructed proxy becomes the single engine listener. Nothing starts until init is called.
     */
    public EngineProxy( final Context context, final HighlightReelProxy highlightReelProxy ) 
    {
        synchronized (EngineProxy.class) 
        {
            mContext = context;
            mHighlightReelProxy = highlightReelProxy;
            mFRResources = FRResources.GetMe(context);
            mContactsHelper = ContactsHelper.GetMe(context.getContentResolver());
            MobileEngine.setListener(this);
        }
    }
        

    /**
     * Receiver of processing events. Only one static instance is held, so registering a listener
     * replaces the previous one.
     */
    static public interface ProcessingListener 
    {
        public void onProcessingProgress(String text, double value, double fps);

        public void onProcessingStarted();

        public void onProcessingStopped();

        public void onItemProcessingError(String path);
        
        public void onItemProcessed(long mediaId, String path);
        
        public void onClustersTagged(long[] clusterIds, long personId);
    }

    static private ProcessingListener m_onProcessingListener = null;
    
    /**
     * Replaces the static listener. If processing is already IN_PROGRESS, the new listener
     * immediately gets onProcessingStarted and the last stored progress, so it need not wait for
     * the next engine report. Passing null stops all relaying.
     */
    public static void setProcessingListener(ProcessingListener value) 
    {
        m_onProcessingListener = value;
        if (value != null) 
        {
            if (isProcessing()) 
            {
                value.onProcessingStarted();
                value.onProcessingProgress(processingProgressLastText,
                        processingProgressLastValue, processingProgressLastFps);
            }
        }
    }
    
    /**
     * Idempotent under the class lock: once mInitResult is true, it returns true without further
     * work. If the engine fails once, the database is refreshed and initialization is retried
     * once; a second failure returns false with mInitResult still false. Exceptions are printed
     * and also leave it false. On success it registers the unmount receiver, replaces an executor
     * that release shut down, and queues background resource loading, so it returns before
     * processing can begin.
     */
    public boolean init() 
    {
        boolean result = true;
        synchronized (EngineProxy.class) 
        {
            if (!mInitResult.get()) 
            {
                mInitResult.set(false);
                try
                {
                    Log.d(TAG,"Preparing resources...");
                    result = prepareResources();
                    if(result == false)
                        return result;
                    Log.d(TAG,"Initializing engine...");
                    result = MobileEngine.initialize(
                            mFRResources.getApplicationFolderPath(),
                            mFRResources.getDatabasePath(),
                            mFRResources.getEngineResourcesFolderPath(),
                            mFRResources.getLibraryPath());        
                    if(result == false)
                    {
                        Log.d(TAG,"Initializing engine failed, wiping database and trying again");
                        // Passing true asks prepareDatabase for the same refresh a version change
                        // triggers, which the log line calls wiping the database. The engine then
                        // gets one more attempt with the same paths.
                        mFRResources.prepareDatabase(mContext.getResources(),true);
                        result = MobileEngine.initialize(
                                mFRResources.getApplicationFolderPath(),
                                mFRResources.getDatabasePath(),
                                mFRResources.getEngineResourcesFolderPath(),
                                mFRResources.getLibraryPath());        
                        if(result == false)
                            return result;                    
                    }
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                    // Media mount broadcasts carry a file: data URI, and a filter without a data
                    // scheme would not match them.
                    filter.addDataScheme("file");
                    mContext.registerReceiver(mMediaReceiver, filter);
                    mInitResult.set(true);
                    
                    Log.d(TAG,"FRService version: " + FRResources.getAppVersion(mContext) + ";" + getComponentsRevision());
                    
                    // release shuts the executor down, and a shut-down executor rejects new tasks,
                    // so a re-init needs a fresh one.
                    if(mExecutor.isShutdown())
                        mExecutor = Executors.newSingleThreadExecutor();
                    prepareBackgroundResources();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
            return mInitResult.get();
        }
    }

    
    /**
     * Refreshes the config files when the stored config version differs from CONFIG_FILES_VERSION,
     * and the database when the stored database version differs from DATABASE_VERSION, then
     * records the new versions. The versions are written only after both prepare calls return, so
     * an exception keeps the old values and the refresh is retried on the next init. Example:
     * stored config 38 and database 16 refresh only the config files and store 39.
     */
    private boolean prepareResources()
    {
        boolean result = true;
        try
        {
            boolean needToUpdate = false;
            int currentDbVersion = FRConfig.getInstance(mContext).getIntValue(PREF_DATABASE_VERSION);
            int currentConfigVersion = FRConfig.getInstance(mContext).getIntValue(PREF_CONFIG_VERSION);
            needToUpdate = currentConfigVersion != CONFIG_FILES_VERSION;
            mFRResources.prepareResources(mContext.getResources(),needToUpdate);
            needToUpdate = currentDbVersion != DATABASE_VERSION;
            mFRResources.prepareDatabase(mContext.getResources(),needToUpdate);
            if(currentConfigVersion != CONFIG_FILES_VERSION)
            {
                currentConfigVersion = CONFIG_FILES_VERSION;
                FRConfig.getInstance(mContext).setIntValue(PREF_CONFIG_VERSION,currentConfigVersion);
            }
            if(currentDbVersion != DATABASE_VERSION)
            {
                FRConfig.getInstance(mContext).setIntValue(PREF_DATABASE_VERSION,DATABASE_VERSION);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    /**
     * Runs on the executor so that init can return quickly. After engine resources exist it starts
     * camera monitoring, marks resources ready and replays all three priorities. Each replay
     * submits a new task to the same executor, so those tasks run after this one ends. An
     * exception leaves mEngineResourcesReady false, and later processFiles calls then only queue.
     */
    private void prepareBackgroundResources()
    {
        mEngineResourcesReady.set(false);
        mExecutor.submit(new Runnable() 
        {
            @Override
            public void run()
            {
                try
                {
                    mFRResources.prepareEngineResources(mContext.getResources(),false);
                    mCameraStateInformer = new CameraStateInformer(mCameraListener,mContext);
                    mEngineResourcesReady.set(true);
                    processFilesFromQueue(0);
                    processFilesFromQueue(1);
                    // Replaying priority 2 here sends it at once, without going through the delay
                    // timer.
                    processFilesFromQueue(2);

                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        });        
    }
   
    /**
     * A mediaId of -1 gives null without asking the engine. Only the first returned image is
     * decoded, and its MediaImage is recycled once the Bitmap exists.
     */
    public Bitmap getMediaThumbnail(final long mediaId) {
        Bitmap result = null;
        if (mediaId != -1) 
        {
            long[] mediaIds = new long[1];
            mediaIds[0] = mediaId;
            MediaImage[] images = MobileEngine.getMediaThumbnailList(mediaIds);
            if (images != null && images.length > 0) 
            {
                result = BitmapFactory.decodeByteArray(images[0].getImage(), 0,
                        images[0].getImage().length);
                images[0].recycle();
            }
        }
        return result;
    }

    /**
     * Same lookup as getMediaThumbnail, but the encoded bytes are returned as they are, without a
     * Bitmap decode. An id of -1 or an empty engine result gives null.
     */
    public byte[] getMediaThumbnailAsJpeg(final long mediaId) {
        byte[] result = null;
        if (mediaId != -1) 
        {
            long[] mediaIds = new long[1];
            mediaIds[0] = mediaId;
            MediaImage[] images = MobileEngine.getMediaThumbnailList(mediaIds);
            if (images != null && images.length > 0) 
            {
                result = images[0].getImage();
            }
        }
        return result;
    }
    
    /**
     * An id of -1 or no image from the engine gives null; otherwise only the first returned image
     * is decoded.
     */
    public Bitmap getClusterThumbnail(final long clusterId) 
    {
        Bitmap result = null;
        if (clusterId != -1) 
        {
            long[] clusterIds = new long[1];
            clusterIds[0] = clusterId;
            CompositeImage[] images = MobileEngine.getClusterThumbnailList(clusterIds);
            if (images != null && images.length > 0) 
            {
                result = BitmapFactory.decodeByteArray(images[0].getImage(), 0,
                        images[0].getImage().length);
            }
        }
        return result;
    }

    /**
     * Same pattern as getClusterThumbnail, applied to person thumbnails.
     */
    public Bitmap getPersonThumbnail(final long personId) {
        Bitmap result = null;
        if (personId != -1) 
        {
            long[] personIds = new long[1];
            personIds[0] = personId;
            CompositeImage[] images = MobileEngine.getPersonThumbnailList(personIds);
            if (images != null && images.length > 0) 
            {
                result = BitmapFactory.decodeByteArray(images[0].getImage(), 0,
                        images[0].getImage().length);
            }
        }
        return result;
    }

    /**
     * Wraps the single id in an array for the list query.
     */
    public Composite[] getClustersListForMedia(final long mediaId) 
    {
        return getClustersListForMediaIds(new long[] { mediaId } );
    }

    public Composite[] getClustersListForMediaIds(final long[] mediaIds) 
    {
        return MobileEngine.getClusterListByMediaIdList(mediaIds);
    }

    public Composite[] getClustersListForPersonId(final long personId) 
    {
        return MobileEngine.getClusterListForPerson(personId);
    }

    public Composite[] getClustersListForIds(final long[] clusterIds) 
    {
        return MobileEngine.getClusterList(clusterIds);
    }
    
    /**
     * Unboxes the values in list order; an empty list gives an empty array.
     */
    public static long[] List2Array(final List<Long> extractedList) 
    {
        long[] extractedArray = new long[extractedList.size()];
        for (int i = 0; i < extractedList.size(); i++) 
        {
            extractedArray[i] = extractedList.get(i);
        }
        return extractedArray;
    }

    /**
     * Collects the getId of each Composite in list order, for calls that take id arrays.
     */
    public static long[] CompositeList2Array(final List<Composite> list) 
    {
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) 
        {
            result[i] = list.get(i).getId();
        }
        return result;
    }

    /**
     * Copies the engine's id array into a new list. A null or empty engine result gives an empty
     * list rather than null, so callers such as performAutoTagging can iterate without a null
     * check.
     */
    public List<Long> getClustersIdsForMediaIds(final long[] mediaIds) 
    {
        List<Long> result = new ArrayList<Long>();
        long[] clusterList = MobileEngine.getClusterIdList(mediaIds);
        if (clusterList == null || clusterList.length == 0)
            return result;
        for (long clusterId : clusterList)
            result.add(clusterId);
        return result;
    }
    
    public List<Long> getClustersIdsForMediaId(final long mediaId) 
    {
        long[] mediaIds = { mediaId };
        return getClustersIdsForMediaIds(mediaIds);
    }
    
    public Composite getCluster(final long clusterId) 
    {
        return MobileEngine.getCluster(clusterId);
    }

    /**
     * Single-cluster form of the overload below; both turn a null engine result into an empty
     * list.
     */
    public List<Long> getFaceIdsList(final long clusterId) 
    {
        List<Long> result = new ArrayList<Long>();
        long[] clusterIds = new long[1];
        clusterIds[0] = clusterId;
        long[] extractedList = MobileEngine.getFaceIdsByClusterIdList(clusterIds);
        if(extractedList == null || extractedList.length == 0)
            return result;
        for(long faceId : extractedList) result.add(faceId);
        return result;
    }
    
    public List<Long> getFaceIdsList(final long[] clusterIds) 
    {
        List<Long> result = new ArrayList<Long>();
        long[] extractedList = MobileEngine.getFaceIdsByClusterIdList(clusterIds);
        if(extractedList == null || extractedList.length == 0)
            return result;
        for(long faceId : extractedList) result.add(faceId);
        return result;
    }

    /**
     * Unlike getFaceIdsList, this passes the engine array through unchanged, null included.
     */
    public long[] getFaceIdsByClusterIds(final long[] clusterIds) 
    {
        return MobileEngine.getFaceIdsByClusterIdList(clusterIds);
    }
    
    /**
     * Returns null when the engine has no thumbnail for the face; otherwise it decodes the first
     * image.
     */
    public Bitmap getFaceThumbnail(final long faceId) 
    {
        long[] faceIds = new long[1];
        faceIds[0] = faceId;
        CompositeImage[] extractedList = MobileEngine.getFaceThumbnailList(faceIds);
        if (extractedList == null || extractedList.length <= 0)
            return null;
        return BitmapFactory.decodeByteArray(extractedList[0].getImage(), 0,extractedList[0].getImage().length);
    }
    
    public void tagClustersByPersonId( final long[] clusterIdList, final long personId ) 
    {
        MobileEngine.tagClusters( clusterIdList, personId );
    }
    
    /**
     * Resolves the contact's display name and tags the clusters with the person of that name,
     * creating the person if none exists. Persons are matched by name only, so two contacts with
     * the same name share one person.
     */
    public void tagClustersByContactId( final long[] clusterIdList, final long contactId ) 
    {
        ContactsHelper.ContactDetails contactInfo = mContactsHelper.getContactForId( contactId );
        Composite person = getOrCreatePersonByName(contactInfo.getName());
        if(person != null )
            tagClustersByPersonId( clusterIdList, person.getId() );
    }
    
    public void tagClustersByContactName( final long[] clusterIdList, final String contactName )
    {
        Composite person = getOrCreatePersonByName( contactName );
        if(person != null )
            tagClustersByPersonId( clusterIdList, person.getId() );
    }
    
    public void untagClusters( final long[] clusterIdList )
    {
        MobileEngine.untagClusters( clusterIdList );
    }
    
    /**
     * Engine callback. The fraction in value becomes a percentage, and both numbers are rounded
     * half-up to two places before relaying; for example, value 0.5 becomes 50.0 and fps 29.976
     * becomes 29.98. The rounded values are stored so a later listener can be given them.
     */
    public synchronized void onProcessingProgress( final String text, final double value, final double fps )
    {
        double processingProgressValue = round(100.0*value,2);
        double processingProgressFpsValue = round(fps,2);
        if( m_onProcessingListener != null )
        {
            m_onProcessingListener.onProcessingProgress( text, processingProgressValue, processingProgressFpsValue );
        }
        Log.d( TAG, "onProcessingProgress: " + text + " " + processingProgressValue + "%\t" + processingProgressFpsValue + "fps" );
        processingProgressLastText = text;
        processingProgressLastValue = processingProgressValue;
        processingProgressLastFps = processingProgressFpsValue;
    }
    
    /**
     * While suspended, the path stays in the queue and no error is relayed, so the resume after
     * the camera goes idle sends it again. Otherwise the path leaves every priority and the
     * listener is told.
     */
    public void onItemProcessingError( final String path )
    {
        if ( !isProcessingSuspended() )
        {
            mProcessingQueue.removeItem(path);
            if ( m_onProcessingListener != null )
            {
                m_onProcessingListener.onItemProcessingError(path);
            }
        }
        Log.d( TAG, "onItemProcessingError "+path );
    }
    
    /**
     * Removes the path from every priority. If the engine has a record for the path, it looks up
     * the MediaStore id in the image or video table by media type and stores it when positive.
     * getSupportedFileForProcessing also calls this for skipped files, so listeners hear about
     * those too.
     */
    public void onItemProcessed( final long mediaId, final String path )
    {
        long finish = SystemClock.elapsedRealtime();
        mProcessingQueue.removeItem(path);
        long totalFinish = SystemClock.elapsedRealtime();
        Log.d( TAG, String.format( "processing time for %5d: total=%5d  callback=%5d", 
                mediaId, totalFinish-processingStartTime, finish-processingStartTime ) );
        Media media = MobileEngine.getMediaByPath(path);
        if ( media != null )
        {
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if ( media.getType() == Media.MEDIA_TYPE_VIDEO)
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            long extId = getMediaStoreId(path,contentUri);
            if ( extId > 0 )
            {
                MobileEngine.updateMediaExternalId(mediaId, extId);
            }
        }
        if ( m_onProcessingListener != null )
        {
            m_onProcessingListener.onItemProcessed( mediaId, path );
        }
        Log.d( TAG, "onItemProcessed "+mediaId+" = "+path );
    }
    
    /**
     * If the camera became busy after the batch was submitted, the run is cancelled instead of
     * reported. Otherwise the status moves to IN_PROGRESS, which also makes a later INITIATED
     * request a no-op.
     */
    public void onProcessingStarted() 
    {
        if(isProcessingSuspended() == true)
            triggerCancelProcessing();
        else
        {
            setProcessingStatus(ProcessingStatus.STATUS_PROCESSING_IN_PROGRESS);
            if (m_onProcessingListener != null) 
                m_onProcessingListener.onProcessingStarted();        
            Log.d( TAG, "onProcessingStarted" );
        }
    }

    /**
     * After a suspension the engine is cleaned up. If items are still queued, the status stays
     * SUSPENDED, so the next camera idle resumes them and listeners see no stop. Reaching IDLE
     * here also resets the priority-2 delay to its minimum.
     */
    public void onProcessingStopped() 
    {
        if(isProcessingSuspended() == true)
        {
            MobileEngine.cleanup();
            if(!mProcessingQueue.isEmpty())
                return;
        }
        setProcessingStatus(ProcessingStatus.STATUS_PROCESSING_IDLE);
        if (m_onProcessingListener != null)
            m_onProcessingListener.onProcessingStopped();
        resetProcessingDelay();
        Log.d( TAG, "onProcessingStopped" );
    }

    public void onClustersTagged(long[] clusterIds, long personId)
    {
        if (m_onProcessingListener != null) 
            m_onProcessingListener.onClustersTagged(clusterIds, personId);
    }
        
    /**
     * Tags each cluster of the media with the first id from getSuggestions; clusters without
     * suggestions stay untagged. Each cluster is queried on its own, so suggestions are not pooled
     * across clusters.
     */
    public void performAutoTagging(final long mediaId) 
    {
        List<Long> clusters = getClustersIdsForMediaId(mediaId);
        if (clusters == null || clusters.size() == 0)
            return;
        for (Long clusterId : clusters) 
        {
            long[] clusterIds = new long[1];
            clusterIds[0] = clusterId;
            long[] suggestions = getSuggestions(clusterIds);
            if (suggestions == null || suggestions.length == 0)
                continue;
            tagClustersByPersonId(clusterIds,suggestions[0]);
        }
    }
    
    /**
     * Shared by all instances, like the engine listener; it is read and written only under
     * mProcessingStatusLock.
     */
    private static ProcessingStatus mProcessingStatus = ProcessingStatus.STATUS_PROCESSING_IDLE;
    private static final Object mProcessingStatusLock = new Object();
    
    public static boolean isProcessing()
    {
        synchronized(mProcessingStatusLock)
        {
            return mProcessingStatus == ProcessingStatus.STATUS_PROCESSING_IN_PROGRESS;
        }
    }
    
    /**
     * Counts all priorities, including items kept during a suspension.
     */
    public boolean hasProcessingQueue()
    {
        return !mProcessingQueue.isEmpty();
    }
    
    private static boolean isProcessingSuspended()
    {
        synchronized(mProcessingStatusLock)
        {
            return mProcessingStatus == ProcessingStatus.STATUS_PROCESSING_SUSPENDED;
        }
    }
        
    private ProcessingStatus getProcessingStatus()
    {
        synchronized(mProcessingStatusLock)
        {
            return mProcessingStatus;
        }
    }
    
    /**
     * Runs under the status lock. A request for INITIATED while IN_PROGRESS is dropped, so a new
     * processFiles call does not downgrade a running batch. Every other request is applied,
     * repeats included.
     */
    private void setProcessingStatus(final ProcessingStatus status)
    {
        synchronized(mProcessingStatusLock)
        {
            if (mProcessingStatus != ProcessingStatus.STATUS_PROCESSING_IN_PROGRESS || status != ProcessingStatus.STATUS_PROCESSING_INITIATED)
            {
                Log.d(TAG,"setProcessingStatus " + mProcessingStatus + " -> " + status);
                ProcessingStatus prevStatus = mProcessingStatus;
                mProcessingStatus = status;
                // Camera busy during a run cancels it and, if priority-2 items wait, doubles their
                // delay; when the doubling passes the maximum, those items are dropped. Trace:
                // 2000 goes to 4000, 8000, 16000 and 32000, and the fifth such suspension without
                // a reset gives 64000, which resets to 2000 and removes priority 2.
                if(prevStatus == ProcessingStatus.STATUS_PROCESSING_IN_PROGRESS && mProcessingStatus == ProcessingStatus.STATUS_PROCESSING_SUSPENDED)
                {
                    triggerCancelProcessing();
                    if(mProcessingQueue.hasItems(2) == true)
                        if(increaseProcessingDelay() == false)
                            mProcessingQueue.removeItems(2);
                }
                // Camera idle after a suspension sends priorities 0 and 1 at once, while priority
                // 2 waits for the timer at the current delay.
                if(prevStatus == ProcessingStatus.STATUS_PROCESSING_SUSPENDED && mProcessingStatus == ProcessingStatus.STATUS_PROCESSING_IDLE)
                {
                    if(mProcessingQueue.isEmpty() == false)
                    {
                        Log.d(TAG,"resuming processing");
                        processFilesFromQueue(0);
                        processFilesFromQueue(1);
                        startBackgroundProcessingTimer();
                    }
                }
            }
        }
    }
    
    /**
     * Replaces any pending timer with one that sends priority 2 after mBackgroundProcessingDelay
     * milliseconds and then disposes of itself. Nothing is scheduled when priority 2 is empty.
     */
    private void startBackgroundProcessingTimer()
    {
        synchronized(mBackgroundProcessingLock)
        {
            stopBackgroundProcessingTimer();
            // priority 2 holds the lowest priority items, which are processed after a delay
            if(mProcessingQueue.hasItems(2) == true)
            {
                Log.d(TAG,"Lowest priority items delayed " + mBackgroundProcessingDelay);
                mBackgroundProcessingDelayTimer = new Timer();
                mBackgroundProcessingDelayTimer.schedule( new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        processFilesFromQueue(2);
                        // The task cancels its own timer, which lets the timer thread end once
                        // this run finishes.
                        stopBackgroundProcessingTimer();
                    }
                }, mBackgroundProcessingDelay);
            }
        }
    }
    
    /**
     * Does nothing when no timer exists. cancel stops future runs and purge drops cancelled tasks;
     * the field is then cleared so that start creates a fresh Timer.
     */
    private void stopBackgroundProcessingTimer()
    {
        synchronized(mBackgroundProcessingLock)
        {
            if(mBackgroundProcessingDelayTimer != null)
            {
                mBackgroundProcessingDelayTimer.cancel();
                mBackgroundProcessingDelayTimer.purge();
                mBackgroundProcessingDelayTimer = null;
            }
        }
    }
        
    /**
     * Rounds half-up to the given number of decimal places through BigDecimal, which works on the
     * exact binary value of the double; for example, round(29.976, 2) gives 29.98.
     */
    static private double round( double unrounded, int precision )
    {
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
        return rounded.doubleValue();
    }

    /**
     * True when the engine has any record for the path, including files stored as unsupported.
     */
    public boolean isFileProcessed(final String path)
    {
        Media media = MobileEngine.getMediaByPath(path);
        return media != null;
    }
    
    /**
     * IDLE moves to INITIATED when processFiles submits work, to IN_PROGRESS when the engine
     * starts, and back to IDLE when it stops. SUSPENDED is entered on camera busy from any state
     * and left on camera idle.
     */
    static private enum ProcessingStatus
    {
        STATUS_PROCESSING_IDLE,
        STATUS_PROCESSING_INITIATED,
        STATUS_PROCESSING_IN_PROGRESS,
        STATUS_PROCESSING_SUSPENDED
    }
    
    /**
     * Rejects files in the folder checked by Utils.isInHLRFolder, and videos whose pixel count
     * exceeds HLRUtils.getMaxSupportedVideoResolution. Everything else counts as supported,
     * including unknown MIME types and any case where an exception is thrown.
     */
    private boolean isFileSupported(String srcFile)
    {
        try
        {
            File file = new File(srcFile);
            Uri uriMovie = Uri.fromFile(file);
            // The extension is taken from the file URI so that MimeTypeMap sees a well-formed URL;
            // lower-casing makes an upper-case .JPG map the same as .jpg.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uriMovie.toString()).toLowerCase();
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            if ( Utils.isInHLRFolder(mContext,srcFile) )
                return false;            
            // An unknown MIME type, for instance when there is no extension, is accepted and left
            // to the engine.
            if ( mimeType == null || mimeType.isEmpty() )
                return true;
            if( mimeType.contains("image") )
                return true;
            if(mimeType.contains("video"))
            {
                int width = 0;
                int height = 0;
 
                Cursor cursor = null;
                try 
                {
                    // MediaStore's RESOLUTION column is a string such as 1920x1080, and splitting
                    // it on x gives width 1920 and height 1080. A missing row or an unparsable
                    // value leaves both at zero.
                    cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Video.Media.RESOLUTION},"_data LIKE ?",new String[] {srcFile}, null);            
                    if( cursor != null && cursor.moveToFirst()) 
                    {
                        String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                        String resTokens[] = resolution.split("x");
                        if(resTokens != null && resTokens.length == 2)
                        {
                            width = Integer.parseInt((resTokens[0] != null ? resTokens[0] : "0"));
                            height = Integer.parseInt((resTokens[1] != null ? resTokens[1] : "0"));
                        }
                    }
                } catch (Exception e) 
                {
                  e.printStackTrace();
                } 
                finally 
                {
                  if(cursor != null)
                      cursor.close();
                }
                // Falls back to the file's own metadata when MediaStore gave no usable size. The
                // retriever is released even if reading throws, and that exception reaches the
                // outer catch, which accepts the file.
                if(width == 0 || height == 0)
                {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try 
                    {
                        retriever.setDataSource( srcFile );            
                        String height_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String width_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        if( !TextUtils.isEmpty(width_str) )
                            width = Integer.parseInt( width_str );
                        if( !TextUtils.isEmpty(height_str) )
                            height = Integer.parseInt( height_str );          
                    }                             
                    finally 
                    {
                        retriever.release();
                    }
                }
                // Example: 3840x2160 gives 8294400 pixels, which is rejected if the maximum is
                // smaller. A zero size or a non-positive maximum skips the check, so the video is
                // accepted.
                int videoResolution = width * height;
                int maxVideoResolution = HLRUtils.getMaxSupportedVideoResolution();
                if ( videoResolution > 0 && maxVideoResolution > 0 && videoResolution > maxVideoResolution )
                {
                    return false;
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Splits the input into work for the engine and files settled at once. Null or empty paths are
     * skipped, and known paths are reported as processed again. Unsupported paths are stored with
     * MEDIA_TYPE_NOT_SUPPORTED and reported as processed, so onItemProcessed drops them from the
     * queue and later calls find them through getMediaByPath.
     */
    private List<String> getSupportedFileForProcessing( String[] files )
    {
        List<String> filesToProcess = new LinkedList<String>();
        for (String inputFile : files )
        {
            if( inputFile == null || inputFile.isEmpty() )
                continue;
            Media processedItem  = getMediaByPath(inputFile);
            if( processedItem != null )
            {
                Log.d(TAG,"file already processed: " + inputFile);
                onItemProcessed(processedItem.getId(), processedItem.getSource());
                continue;
            }
            if(isFileSupported(inputFile) == false)
            {
                Log.d(TAG,"unsupported file: " + inputFile);
                long mediaId = MobileEngine.addMedia( inputFile, Media.MEDIA_TYPE_NOT_SUPPORTED);
                onItemProcessed( mediaId, inputFile );
                continue;
            }
            Log.d(TAG,"processFile: " + inputFile);
            filesToProcess.add(inputFile);
        }
        return filesToProcess;
    }
    /**
     * Sends a snapshot of one priority's queued paths; processFiles ignores an empty snapshot.
     */
    private void processFilesFromQueue(final int priority)
    {
        processFiles(mProcessingQueue.getItemsArray(priority),priority);
    }
    
    /**
     * Paths are queued first, so none are lost when resources are not ready or the camera is busy;
     * both cases return there, and the queue is replayed later. Otherwise the status becomes
     * INITIATED and an executor task filters the paths and feeds the engine. The task checks
     * readiness and suspension again, since either may have changed before it runs. With nothing
     * to send, it reports a stop unless a run is already IN_PROGRESS.
     */
    public void processFiles( final  String[] files, final int priority )
    {
        if(files == null || files.length == 0)
            return;

        mProcessingQueue.addItems(files, priority);

        if(!mEngineResourcesReady.get())
        {
            Log.d(TAG,"Engine resources not ready yet, items saved into the queue");
            return;
        }
        if(isProcessingSuspended() == true)
        {
            Log.d(TAG,"processFiles() in suspended, items saved into the queue");
            return;
        }
        
        setProcessingStatus(ProcessingStatus.STATUS_PROCESSING_INITIATED);

        mExecutor.submit(new Runnable() {
            @Override
            public void run()
            {
                Log.d( TAG, "processFiles() ->" );
                if ( files == null || files.length == 0 )
                {
                    if ( !isProcessing() )
                        onProcessingStopped();
                    return;
                }

                List<String> filesToProcess = getSupportedFileForProcessing(files);
                Log.d(TAG, "processFiles : "+filesToProcess.size());
                if ( filesToProcess.isEmpty() )
                {
                    if( !isProcessing() )
                        onProcessingStopped();
                    return;
                }

                if(!mEngineResourcesReady.get())
                {
                    Log.d(TAG,"Engine resources still not ready");
                    for(String path : filesToProcess)
                        onItemProcessingError(path);
                    if( !isProcessing() )
                        onProcessingStopped();
                    return;
                }

                processingStartTime = SystemClock.elapsedRealtime();
                if(isProcessingSuspended() == true)
                {
                    Log.d(TAG,"processFiles() in suspended, quit");
                    return;
                }
                
                // Sends batches of at most 50 paths. chunksCount rounds up, so 120 files give 3
                // chunks covering indices 0 to 50, 50 to 100 and 100 to 120, each passed with the
                // same priority.
                final int maxBatchSize = 50;
                final int chunksCount = (filesToProcess.size()+maxBatchSize-1)/maxBatchSize;
                for(int i = 0; i < chunksCount; ++i)
                {
                    final int upperlimit = Math.min(maxBatchSize*(i+1),filesToProcess.size());
                    final String[] filesToProcessArray = filesToProcess.toArray(new String[filesToProcess.size()]);
                    String[] fileList = java.util.Arrays.copyOfRange(filesToProcessArray, i*maxBatchSize, upperlimit);
                    MobileEngine.processFiles(fileList,priority);                    
                }
                Log.d( TAG, "processFiles() <-" );
            }
        });        
    }
        
    /**
     * Under suspension, queued priority 0 and 1 items are dropped as well, so the camera-idle
     * resume does not restart them; priority 2 stays. The running engine job is cancelled in every
     * case.
     */
    public void cancelProcessing()
    {
        if(isProcessingSuspended() == true)
        {
            mProcessingQueue.removeItems(0);
            mProcessingQueue.removeItems(1);
        }
        triggerCancelProcessing();
    }
        
    /**
     * Queued on the executor, so the cancel runs after any earlier processFiles task has handed
     * its batches to the engine.
     */
    private void triggerCancelProcessing()
    {
        mExecutor.submit( new Runnable() 
        {
            @Override
            public void run()
            {
                Log.d(TAG,"cancelProcessing() at state " + getProcessingStatus() + " ->");
                MobileEngine.cancelProcessing();
                Log.d(TAG,"cancelProcessing() <-");
            }
        });
    }
        
    /**
     * Chooses the photo or video face index by the stored media type; an unknown id or another
     * type gives null.
     */
    public FacePosition[] getFaceIndex(long mediaId) 
    {
        Media media = getMediaById(mediaId);
        FacePosition[] faceIndex = null;
        if (media != null) 
        {
            if (media.getType() == Media.MEDIA_TYPE_PHOTO) 
            {
                faceIndex = MobileEngine.getFaceIndexForPhoto(mediaId);
            }
            if (media.getType() == Media.MEDIA_TYPE_VIDEO) 
            {
                faceIndex = MobileEngine.getFaceIndexForVideo(mediaId);
            }
        }
        return faceIndex;
    }

    /**
     * Asks for similarities one hop out, with the other parameters at 0, and reports whether any
     * cluster besides the given one came back.
     */
    public boolean similarClustersExist(long clusterId)
    {
        long[] clusterIds = new long[1];
        clusterIds[0] = clusterId;
        List<Long> similarClusters = getSimilarClustersIds(clusterIds,1,0,0);
        return similarClusters != null && similarClusters.size() > 0;
    }
    
    public List<Composite> getSimilarClusters(final long[] clusterIds) 
    {
        return getSimilarClusters(clusterIds,0,0,0);
    }
    
    /**
     * Collects both endpoints of every similarity pair, skipping the query clusters and ids
     * already collected, so the list keeps first-seen order without duplicates. Example: query {5}
     * with pairs (5,7) and (7,9) gives [7, 9]. A null input or null engine result gives an empty
     * list.
     */
    public List<Long> getSimilarClustersIds(final long[] clusterIds, final int maxHops, final int percentile, final int treshold)
    {
        List<Long> listClusterIds = new ArrayList<Long>();

        if (clusterIds != null)
        {
            List<Long> sesssionClusters = new ArrayList<Long>();
            for (long clusterId : clusterIds)
            {
                sesssionClusters.add(clusterId);
            }
            
            Similarity[] similarClusters = MobileEngine.getSimilarityListByClusterIdList(clusterIds,maxHops,percentile,treshold);
            if (similarClusters != null)
            {
                for (Similarity similar : similarClusters)
                {
                    long clusterId1 = similar.getNode().getClusterId();
                    long clusterId2 = similar.getSimilarNode().getClusterId();
                    if (!listClusterIds.contains(clusterId1) && !sesssionClusters.contains(clusterId1)) {
                        listClusterIds.add(clusterId1);
                    }
                    if (!listClusterIds.contains(clusterId2) && !sesssionClusters.contains(clusterId2)) {
                        listClusterIds.add(clusterId2);
                    }
                }
            }
        }
        return listClusterIds;
    }
    /**
     * Resolves the ids from getSimilarClustersIds into clusters; an empty id list or a null engine
     * answer gives an empty list. The list from Arrays.asList is fixed-size, so callers cannot add
     * to it.
     */
    public List<Composite> getSimilarClusters(final long[] clusterIds, final int maxHops, final int percentile, final int treshold) 
    {
        List<Long> listClusterIds = getSimilarClustersIds(clusterIds,maxHops,percentile,treshold);

        List<Composite> sneakList;
        if (listClusterIds.isEmpty()) 
        {
            sneakList = new ArrayList<Composite>();
        } else 
        {
            Composite[] clusters = MobileEngine.getClusterList(List2Array(listClusterIds));
            if (clusters == null) 
            {
                sneakList = new ArrayList<Composite>();
            } else 
            {
                sneakList = Arrays.asList(clusters);
            }
        }
        return sneakList;
    }

    public Similarity[] getSimilarityForClusters( final long[] clusterIds, final int maxHops, final int percentile, final int treshold)
    {
        return MobileEngine.getSimilarityListByClusterIdList(clusterIds,maxHops,percentile,treshold);
    }

    /**
     * A null from the engine is returned as null; otherwise the suggested person ids are resolved
     * to persons.
     */
    public Composite[] getPersonsSuggestions(final long[] clusterIds) 
    {
        long[] suggestedPersonIds = getSuggestions(clusterIds);
        if (suggestedPersonIds == null) 
        {
            return null;
        } 
        else 
        {
            return MobileEngine.getPersonListByIds(suggestedPersonIds);
        }
    }

    public long[] getSuggestions(final long[] clusterIds) 
    {
        return getSuggestions(clusterIds,0,0,0);
    }

    public long[] getSuggestions(final long[] clusterIds, final int maxHops, final int percentile, final int treshold) 
    {
        return MobileEngine.getSuggestionsForClustersIds(clusterIds,maxHops,percentile,treshold);
    }
    
    /**
     * Logs each cloud before returning the engine array unchanged.
     */
    public Cloud[] getPeopleClouds(final int totalParts) 
    {
        Cloud[] result = MobileEngine.getPeopleClouds(totalParts);
        if (result != null) 
        {
            for (Cloud cloud : result) 
            {
                Log.d(TAG, cloud.toString());
            }
        }
        return result;
    }
    
    public void clearDatabase()
    {
        MobileEngine.clearDatabase();
    }
    
    /**
     * Each media query below goes through checkMediaList, which can remove records from the engine
     * as a side effect.
     */
    public Media[] getMediaList()
    {
        return checkMediaList(MobileEngine.getMediaList());        
    }
    
    public Media[] getMediaListByIds(final long[] mediaIds) 
    {
        return checkMediaList(MobileEngine.getMediaListByIds(mediaIds));
    }

    public Media[] getMediaListByType(final short type) 
    {
        return checkMediaList(MobileEngine.getMediaListByType(type));
    }
    
    public Media[] getUntaggedMediaList() 
    {
        return checkMediaList(MobileEngine.getUntaggedMediaList());
    }

    /**
     * Returns the engine record as it is, without the file and MediaStore checks the other getters
     * apply.
     */
    public Media getMediaById(final long mediaId) 
    {
        return MobileEngine.getMediaById(mediaId);
    }

    public Media getMediaByPath(final String path)
    {
        return checkMedia(MobileEngine.getMediaByPath(path));
    }
    
    public Media[] getMediaForPersonId( final long personId, final short type )
    {
        return checkMediaList( MobileEngine.getMediaListForPersonId( personId, type ) );
    }
    
    public Media[] getMediaForPersonId( final long personId ) 
    {
        return checkMediaList( MobileEngine.getMediaListForPersonId( personId, Media.MEDIA_TYPE_UNKNOWN ) );
    }

    /**
     * Keeps only media whose source file still exists, filling in missing MediaStore ids, and
     * removes the rest from the engine in one call. Example: three records where one file was
     * deleted return two and delete that one record. Null input gives null; otherwise the returned
     * array is new.
     */
    public Media[] checkMediaList(final Media[] mediaToCheckList) 
    {
        if (mediaToCheckList == null)
            return null;

        List<Media> checkedMedia = new ArrayList<Media>();
        List<Long> mediaToRemove = new ArrayList<Long>();
        for (Media item : mediaToCheckList)
        {
            File file = new File(item.getSource());
            if (file.exists())
                checkedMedia.add(checkMedia(item));
            else
                mediaToRemove.add(item.getId());
        }

        if ( !mediaToRemove.isEmpty())
            MobileEngine.removeMedia(Primitives.asArray(mediaToRemove));
        return checkedMedia.toArray(new Media[checkedMedia.size()]);
    }
        
    /**
     * Acts only when no MediaStore id is stored yet. It looks the id up in the image or video
     * table by media type, sets it on the object, and writes it to the engine if positive. A
     * failed lookup sets -1 on the object, so the next call tries again.
     */
    public Media checkMedia(final Media mediaItem ) 
    {
        if (mediaItem == null)
            return null;

        if (mediaItem.getExternalId() <= 0)
        {
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (mediaItem.getType() == Media.MEDIA_TYPE_VIDEO)
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            long extId = getMediaStoreId(mediaItem.getSource(), contentUri);
            mediaItem.setExternalId(extId);

            if (mediaItem.getExternalId() > 0) 
            {
                MobileEngine.updateMediaExternalId(mediaItem.getId(), mediaItem.getExternalId());
            }
        }
        return mediaItem;
    }
    
    /**
     * Drops ids that the current highlight reel uses before deleting; for example, ids {1,2,3}
     * with 2 in the reel delete only {1,3}. A null reel set lets every id through to removal.
     */
    public void removeMedia( final long[] mediaIds )
    {
        if ( mediaIds == null )
            return;

        final Set<Long> reelMediaIds = mHighlightReelProxy.getCurrentlyUsedHighlightReelMediaIds();

        // certain library items selected for removal may be used in currently displayed highlight reel. Skip those
        long[] notUsedMediaIds = new long[mediaIds.length];
        int notUsedMediaIdsIndex = 0;
        for ( long mediaId : mediaIds )
        {
            if ( reelMediaIds != null && reelMediaIds.contains( mediaId ) )
                continue;

            notUsedMediaIds[notUsedMediaIdsIndex++] = mediaId;
        }

        // The array was sized for keeping every id, so it is trimmed to the count actually kept.
        MobileEngine.removeMedia( Arrays.copyOf( notUsedMediaIds, notUsedMediaIdsIndex ) );
    }
    
    public void removeMedia(final long mediaId)
    {
        removeMedia(new long[] { mediaId });
    }
    
    public void updateMediaPath( final long mediaId, final String path )
    {
        MobileEngine.updateMediaPath(mediaId,path);
    }

    public Composite addNewContact(final String name) 
    {
        return addNewPerson(name);
    }

    public Composite getPersonById(final long personId) 
    {
        return MobileEngine.getPerson(personId);
    }

    public Composite getPersonByName(final String name) 
    {
        return MobileEngine.getPersonByName(name);
    }
    
    /**
     * Finds a person by exact name through the engine or creates one; the result of addPerson is
     * returned as it is.
     */
    public Composite getOrCreatePersonByName(final String name) 
    {
        Composite person = MobileEngine.getPersonByName(name);
        if (person == null) 
        {
            person = addNewPerson(name);
        }
        return person;
    }

    public Composite getPersonByClusterId(final long clusterId) 
    {
        return MobileEngine.getPersonByClusterId(clusterId);
    }

    /**
     * Looks a person up by the contact's name and never creates one.
     */
    public Composite getPersonByContactId(final long contactId) 
    {
        ContactsHelper.ContactDetails contactInfo = mContactsHelper.getContactForId(contactId);
        return getPersonByName(contactInfo.getName());
    }
    
    public long[] getPersonClusterIds(final long personId) 
    {
        return MobileEngine.getClusterIdListForPerson(personId);
    }
    
    public Composite[] getTaggedPersonList()
    {
        return MobileEngine.getTaggedPersonList();
    }

    public Composite addNewPerson(final String name) 
    {
        return MobileEngine.addPerson(name);
    }
            
    public Composite[] getPersonsListByMediaId(final long mediaId) 
    {
        return MobileEngine.getPersonListByMediaId(mediaId);
    }

    public Composite[] getPersonsListByMediaIds(final long[] mediaIds) 
    {
        return MobileEngine.getPersonListByMediaIds(mediaIds);
    }
        
    public Composite[] getPersonsList() 
    {
        return MobileEngine.getPersonList();
    }

    public void removePerson(final long personId) 
    {
        MobileEngine.removePerson(personId);
    }

    public void renamePerson(final long personId, final String newPersonName) 
    {
        MobileEngine.renamePerson(personId,newPersonName);
    }

    public void removeFace(final long faceId) 
    {
        removeFaces(new long[] { faceId });
    }

    public void removeFaces(final long[] faceIds) 
    {
        MobileEngine.removeFaces(faceIds);
    }
    
    public String getComponentsRevision()
    {
        return MobileEngine.getComponentsRevision();
    }

    /**
     * Untags the cluster of every face found in the media, one engine call per face; a cluster
     * holding several faces is untagged more than once.
     */
    public void untagMedia(final long mediaId){
        
        FacePosition[] facePositions = getFaceIndex(mediaId);
        if (facePositions != null){
            for (FacePosition faceInfo : facePositions){
                long[] clusters = new long[1];
                clusters[0]=faceInfo.getClusterId();
                untagClusters(clusters);
            }
        }
    }
    
    /**
     * Teardown under the class lock. It unregisters the receiver if registered, forces the status
     * to IDLE and shuts the executor down. It then stops camera monitoring and the delay timer,
     * clears the engine listener and releases the engine. Clearing mInitResult lets a later init
     * run the full setup again.
     */
    public void release() 
    {
        Log.d( TAG, "EngineProxy::release()" );
        synchronized (EngineProxy.class) 
        {
            try
            {
                mContext.unregisterReceiver(mMediaReceiver);
            } catch (Exception ignored) {}
            setProcessingStatus(ProcessingStatus.STATUS_PROCESSING_IDLE);
            mExecutor.shutdown();
            if(mCameraStateInformer != null)
                mCameraStateInformer.shutdown();
            stopBackgroundProcessingTimer();
            MobileEngine.setListener(null);
            MobileEngine.release();
            mInitResult.set(false);
        }
    }

    public int getSuggestThresholdEstimation(float likehood)
    {
        return MobileEngine.getSuggestThresholdEstimation(likehood);
    }
    
    public float getMediaQuality(final long mediaId)
    {
        return MobileEngine.getMediaQuality(mediaId);
    }

    /**
     * Keeps only paths the engine already knows, asks a highlight-reel session for at most that
     * many, and returns the engine answer when it has exactly mediaCount entries. Otherwise the
     * answer is padded with input paths in order, skipping repeats, until mediaCount is reached or
     * the input runs out. Example: for input [a,b,c,d], count 3, with only a and b known and the
     * engine returning [b], the result is [b,a,c].
     */
    public String[] selectBestMedia(final String[] mediaList, final int mediaCount, final String sessionPath)
    {
        if(mediaCount <= 0 || mediaList == null || mediaList.length == 0)
            return null;
        List<String> processedFiles = new ArrayList<String>();
        for ( String item : mediaList)
        {
            if ( !isFileProcessed(item) )
                continue;
            processedFiles.add(item);
        }
        final String[] validMediaList = processedFiles.toArray(new String[processedFiles.size()]);
        String[] selectedFiles = new String[0];
        if ( validMediaList.length > 0 )
        {
            final int expectedMediaCount = mediaCount > validMediaList.length ? validMediaList.length : mediaCount;
            // The session is opened and closed around the single selectBestMedia call.
            int sessionId = MobileEngine.openHighlightReelSession();
            selectedFiles = MobileEngine.selectBestMedia(sessionId, validMediaList, expectedMediaCount);
            MobileEngine.closeHighlightReelSession(sessionId);
            if(selectedFiles!= null && selectedFiles.length == mediaCount)
                return selectedFiles;
        }

        List<String> extendedMediaItems = new ArrayList<String>();
        if ( selectedFiles != null )
            extendedMediaItems.addAll(Arrays.asList(selectedFiles));
        for(String item : mediaList)
        {
            if(!extendedMediaItems.contains(item))
                extendedMediaItems.add(item);
            if(extendedMediaItems.size() == mediaCount)
                break;
        }
        selectedFiles = extendedMediaItems.toArray(new String[extendedMediaItems.size()]);
        return selectedFiles;
    }
    
   /**
    * Returns the _ID of the row whose DATA column equals path in the given MediaStore table, or -1
    * when there is no row or the query throws.
    */
   private long getMediaStoreId(final String path,Uri contentUri) 
   {
        long result = -1;
        Cursor cursor = null;
        try 
        {
            cursor = mContext.getContentResolver().query(contentUri,new String[] {MediaStore.MediaColumns._ID},
                            MediaStore.MediaColumns.DATA + "=? ",new String[] {path}, null);
            if (cursor != null && cursor.moveToFirst()) 
            {
                result = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            if (cursor != null) 
                cursor.close();
        }
        return result;
    }

    /**
     * Called when processing fully stops, so the next suspension starts doubling from 2000 again.
     */
    private void resetProcessingDelay()
    {
       synchronized(mBackgroundProcessingLock)
       {
           mBackgroundProcessingDelay = MIN_BACKGROUND_PROCESSING_DELAY_MSEC;
           Log.d(TAG,"Background processing delay = " + mBackgroundProcessingDelay);
       }
    }
    
    /**
     * Doubles the delay and returns true while it stays within the maximum, with 32000 still
     * counting as within. Past it, the delay returns to the minimum, and false tells the caller to
     * drop priority 2.
     */
    private boolean increaseProcessingDelay()
    {
       synchronized(mBackgroundProcessingLock)
       {
           boolean result = true;
           mBackgroundProcessingDelay *= 2;
           if(mBackgroundProcessingDelay > MAX_BACKGROUND_PROCESSING_DELAY_MSEC)
           {
               mBackgroundProcessingDelay = MIN_BACKGROUND_PROCESSING_DELAY_MSEC;
               result = false;
               Log.d(TAG,"Background processing reset to " + mBackgroundProcessingDelay);
           }
           else
               Log.d(TAG,"Background processing delay = " + mBackgroundProcessingDelay);
           return result;
       }
    }
    
    static public interface MessageListener 
    {
        public void onMessage(final String message);
        public void onCompleted();
    }
    
    /**
     * Per-priority sets of paths, so re-adding a path already queued under that priority changes
     * nothing. Every method locks the queue object, and a priority's set is created on first
     * access.
     */
    class ProcessingQueue
    {
        @SuppressLint("UseSparseArrays")
        private Map<Integer,Set<String>> mProcessingQueue = new HashMap<Integer,Set<String>>();

        /**
         * Creates an empty set for an unseen priority, so even a read such as hasItems adds a key.
         * The live set is returned, and getItemsArray copies it under the lock.
         */
        public Set<String> getItems(final int priority)
        {
            synchronized(this)
            {
                if(mProcessingQueue.containsKey(priority) == false)
                    mProcessingQueue.put(priority, new HashSet<String>());
                return mProcessingQueue.get(priority);
            }
        }
        
        /**
         * Copies the set, so processing can continue while onItemProcessed removes entries.
         */
        public String[] getItemsArray(final int priority)
        {
            synchronized(this)
            {
                Set<String> items = getItems(priority);
                return items.toArray(new String[items.size()]);
            }
        }
        
        public void addItem(final String path, final int priority)
        {
            synchronized(this)
            {
                getItems(priority).add(path);
            }
        }

        public void addItems(final String[] files, final int priority)
        {
            synchronized(this)
            {
                getItems(priority).addAll(Arrays.asList(files));
            }
        }
        
        /**
         * Removes the path from every priority, because the engine callbacks carry only the path
         * and media id, not the priority.
         */
        public void removeItem(final String path)
        {
            synchronized(this)
            {
                for(Map.Entry<Integer, Set<String>> entry : mProcessingQueue.entrySet())
                    entry.getValue().remove(path);
            }
        }

        /**
         * Drops the whole set for that priority; a later getItems recreates it empty.
         */
        public void removeItems(final int priority)
        {
            synchronized(this)
            {
                mProcessingQueue.remove(priority);
            }
        }
        
        /**
         * Total number of paths across all priorities.
         */
        public int size()
        {
            synchronized(this)
            {
                int result = 0;
                for(Map.Entry<Integer, Set<String>> entry : mProcessingQueue.entrySet())
                    result += entry.getValue().size();
                return result;
            }
        }
        
        public boolean isEmpty()
        {
            return size() == 0;
        }
      
        public boolean hasItems(final int priority)
        {
            return !getItems(priority).isEmpty();
        }
    }
}
