/*
 * Groups camera-folder photos and videos into time-based events, asks the FR service to generate a
 * highlight reel for each, and may post one notification for a qualifying event. execute runs
 * three stages in order. clusterEvents reads the media store and clusters items by date.
 * cacheHighlightReels requests a reel for each fully processed event and blocks until that reel's
 * result arrives. generateHighlightReelNotification picks the first qualifying event in cluster
 * order. Each stage checks isActive so interrupt stops work early, and cancel wakes a pending
 * generation wait. Settings values hold the last notified event date and the last notification
 * time.
 */
package com.sydatra.media;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeClustering;
import com.motorola.MotGallery2.R;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.highlightreel.ui.HighlightReelNotificationBuilder;
import com.motorola.highlightreel.ui.HighlightReelNotificationRemover;
import com.motorola.highlightreel.utils.Constants;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.frserviceinterface.FRHighlightReelParameters;
import com.sydatra.frserviceinterface.FRMedia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HighlightReelsJob extends BackgroundFRServiceJob {
	/**
	 * Each reel request blocks for at most 60 seconds before the loop moves on.
	 */
	private static final int FRSERVICE_MAX_HLR_GENERATION_WAITING_TIME = 60000;
	private static final int ITEMS_PER_QUERY = 100;
	private static final int GENERATED_HIGHLIGHTREEL_EVENT_SEARCH_MAX_DAYS_AGO = 5;
	/**
	 * Six hours in milliseconds: 6*60*60*1000 = 21,600,000, which fits in an int.
	 */
	private static final int GENERATED_HIGHLIGHTREEL_LAST_MEDIA_TIMEOUT = 6 * 60 * 60 * 1000;
	
	private static final String TAG = HighlightReelsJob.class.getName();
	private static final String CAMERA_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	/**
	 * The lowercased camera path's hashCode as a decimal string, compared against the BUCKET_ID
	 * column in queryCameraFilesList.
	 */
	private static final String CAMERA_BUCKET_ID = String.valueOf(CAMERA_BUCKET_NAME.toLowerCase().hashCode());

	/**
	 * One cluster. timestamp comes from the cluster's first item. index stays null unless a
	 * generated reel result was received for it.
	 */
	class Event {
		String name;
		long timestamp;
		final List<String> filepaths = new ArrayList<String>();
		FRHighlightReelIndex index;
		
		/**
		 * Only paths ending exactly in ".mp4" count, case-sensitive: "a.mp4" counts, "b.MP4" does
		 * not.
		 */
		public int getVideosCount() {
			int videos = 0;
			for (String path : filepaths) {
				if (path.endsWith(".mp4")) {
					++videos;
				}
			}
			return videos;
		}
	}
	
	/**
	 * One media store row. type holds the FRMedia media type it was queried with.
	 */
	class FileInfo {
		long dateInMs;
		double lat;
		double lng;
		long id;
		short type;
		String path;
		
		public FileInfo(long id, String path) {
			this.id = id;
			this.path = path;
		}
	}
	
	/**
	 * The lock and the two fields below are shared between the listener's callback thread and the
	 * wait in cacheHighlightReels, and they are read and written only under this lock.
	 */
	private final Object mHlrGenerationFinishLock = new Object();
	private FRHighlightReelIndex mHlrGenerationIndex = null;
	private int mSessionId = -1;
	private final FRServiceGateway.HighlightReelListener mHighlightReelListener = new FRServiceGateway.HighlightReelListener() {
		@Override public void onGenerationStarted(int sessionId) { 
			Log.d(TAG, "onGenerationStarted sessionId = " + sessionId);
		}

		@Override public void onGenerationFinished(int sessionId, FRHighlightReelParameters frhighlightreelParameters, FRHighlightReelIndex index) {
			Log.d(TAG, "onGenerationFinished sessionId = " + sessionId);
			// Only the result for the session being waited on wakes the loop. Results for any
			// other session id are dropped. The id is compared under the lock, so a result that
			// arrives before createHighlightReel has returned waits until mSessionId is set.
			synchronized (mHlrGenerationFinishLock) {
				if (sessionId == mSessionId) {
					mHlrGenerationIndex = index;
					mHlrGenerationFinishLock.notifyAll();
				}
			}
		}
	};
	

	
	/**
	 * The same event list flows through all three stages, and cacheHighlightReels fills in each
	 * event's index for the notification stage.
	 */
	@Override public void execute() {
		Log.d(TAG, "execute");
		final List<Event> events = clusterEvents();
		if (isActive()) {
			cacheHighlightReels(events);
			if (isActive()) {
				generateHighlightReelNotification(events);
			}
		}
	}
	
	/**
	 * Wakes the generation wait in cacheHighlightReels early. That event's index then takes
	 * whatever mHlrGenerationIndex holds, normally null.
	 */
	@Override protected void cancel() {
		synchronized(mHlrGenerationFinishLock) {
			mHlrGenerationFinishLock.notifyAll();
		}
	}
	
	private List<Event> clusterEvents() {
		List<Event> eventsList = new ArrayList<Event>();
		List<FileInfo> lastPhotos = null;
		List<FileInfo> lastVideos = null;
		
		// queryCameraFilesList returns null when the job goes inactive mid-read, hence the null
		// checks below.
		lastPhotos = queryCameraFilesList(FRMedia.MEDIA_TYPE_PHOTO);
		lastVideos = queryCameraFilesList(FRMedia.MEDIA_TYPE_VIDEO);

		// Maps each cluster Path back to its row. Paths carry the media type, so photo 42
		// ("/local/image/item/42") and video 42 ("/local/video/item/42") stay distinct keys.
		final Map<Path, FileInfo> mediaMap = new HashMap<Path, FileInfo>();
		final TimeClustering clustering = new TimeClustering(getContext());
		clustering.setGeocodingEnabled(false); // no need in reverse geocoding here
		ArrayList<TimeClustering.SmallItem> clusterItems = new ArrayList<TimeClustering.SmallItem>();
		if (lastPhotos != null) {
			for (FileInfo info : lastPhotos) {
				TimeClustering.SmallItem s = new TimeClustering.SmallItem();
				s.path = Path.fromString("/local/image/item/" + info.id);
				s.dateInMs = info.dateInMs;
				s.lat = info.lat;
				s.lng = info.lng;
				s.mediaType = MediaObject.MEDIA_TYPE_IMAGE;
				clusterItems.add(s);
				mediaMap.put(s.path, info);
			}
		}
		if (lastVideos != null) {
			for (FileInfo info : lastVideos) {
				TimeClustering.SmallItem s = new TimeClustering.SmallItem();
				s.path = Path.fromString("/local/video/item/" + info.id);
				s.dateInMs = info.dateInMs;
				s.lat = info.lat;
				s.lng = info.lng;
				s.mediaType = MediaObject.MEDIA_TYPE_VIDEO;
				clusterItems.add(s);
				mediaMap.put(s.path, info);
			}
		}
		
		if (!isActive()) return eventsList;
		
		clustering.run(clusterItems);
		if (!isActive()) return eventsList;
		
		// Clusters are taken in the order TimeClustering returns them, and that order decides
		// which event generateHighlightReelNotification meets first.
		for (int i = 0, n = clustering.getNumberOfClusters(); i < n; ++i) {
			ArrayList<Path> cluster = clustering.getCluster(i);
			FileInfo ci = mediaMap.get(cluster.get(0));
			
			// build event
			final Event entry = new Event();
			entry.name = clustering.getClusterName(i);
			entry.timestamp = ci.dateInMs;
			for (Path path : cluster) {
				ci = mediaMap.get(path);
				// Only paths that have a row in mediaMap become file paths of the event.
				if (ci != null) {
					entry.filepaths.add(ci.path);
				}
			}
			eventsList.add(entry);
		}
		return eventsList;
	}
	
	private void generateHighlightReelNotification(List<Event> events) {
		Log.d(TAG, "generateHighlightReelNotification");
		// A disabled setting or a too-recent previous notification skips the whole stage.
		if (!isAllowedToShowNotification()) return;
		
		// The default of 0 means no event was notified yet, so any positive event timestamp passes
		// the check further down.
		long lastGeneratedDate = Utils.loadSettingsValue(getContext(), "LastGeneratedHLRDate", 0L);
		long maxEventSearchDate = getMaxEventSearchTimestamp();
		int minEventSize = getContext().getResources().getInteger(R.integer.min_highlightreel_notification_event_media_size);
		int minVideosSize = getContext().getResources().getInteger(R.integer.min_highlightreel_notification_event_video_size);
		
		for (Event event : events) {
			if (!isActive()) return;
			
			// The first event dated before the search window's start ends the whole search, not
			// just this event.
			if (event.timestamp < maxEventSearchDate) {
				Log.d(TAG, "Recent events not found");
				return;
			}
			// An event newer than six hours also ends the search: media taken two hours ago gives
			// no notification on this run.
			if (event.timestamp > (System.currentTimeMillis() - GENERATED_HIGHLIGHTREEL_LAST_MEDIA_TIMEOUT)) {
				Log.d(TAG, "Last media was captured too recently");
				return;
			}
			
			// An event qualifies on its total file count or on its .mp4 count alone, e.g. a
			// minimum of 10 files is not needed if the video minimum is met.
			if (!event.filepaths.isEmpty() && ((event.filepaths.size() >= minEventSize) || (event.getVideosCount() >= minVideosSize))) {
				// An event no newer than the last notified one ends the search without notifying.
				if (event.timestamp <= lastGeneratedDate) {
					Log.d(TAG, "HLR was already viewed for this event");
					return;
				}
				
				// The event date and the current time are stored before showing, and the break
				// below limits each run to one notification.
				Utils.saveSettingsValue(getContext(), "LastGeneratedHLRDate", event.timestamp);
				Utils.saveSettingsValue(getContext(), "LastGeneratedHLRNotification", Calendar.getInstance().getTimeInMillis());
				
				showGeneratedHighlightReelNotification(event);
				break;
			}
		}
	}
	
	/**
	 * All paths go into a single FRHighlightReelMediaList element wrapped in a one-item list.
	 */
	private ArrayList<FRHighlightReelMediaList> toFRSourceMediaList(List<String> filepaths) {
		ArrayList<FRHighlightReelMediaList> mediaList = new ArrayList<FRHighlightReelMediaList>();
		FRHighlightReelMediaList fmlist = new FRHighlightReelMediaList();
		mediaList.add(fmlist);
		fmlist.setMediaList(filepaths);
		return mediaList;
	}
	
	private void cacheHighlightReels(List<Event> events) {
		Log.d(TAG, "cacheHighlightReels");
		final FRServiceGateway frserviceGateway = getFRServiceGateway();
		// The listener is registered only for this loop and removed after it, so finish callbacks
		// outside the loop are not received.
		frserviceGateway.addHighlightReelListener(mHighlightReelListener);
		for (Event event : events) {
			Log.d(TAG, "createHighlightReel");
			// An event with any file the service has not processed yet is skipped and gets no reel
			// request.
			if (hasUnprocessedFiles(event.filepaths)) continue;
			
			synchronized (mHlrGenerationFinishLock) {
				// Clearing the result under the lock keeps a late result from the previous event
				// from being reused. mSessionId is set before wait releases the lock, so the
				// listener compares against the new id.
				event.index = mHlrGenerationIndex = null;
				mSessionId = frserviceGateway.createHighlightReel(toFRSourceMediaList(event.filepaths), 0L);
				Log.d(TAG, "opened sessionId = " + mSessionId);
				try {
					Log.d(TAG, "wait for finished");
					// Returns on a matching finish, on cancel, or after 60 seconds. A timeout
					// leaves index null.
					mHlrGenerationFinishLock.wait(FRSERVICE_MAX_HLR_GENERATION_WAITING_TIME);
					event.index = mHlrGenerationIndex;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The session is cancelled after every wait, whether or not generation finished.
			frserviceGateway.cancelHighlightReel(mSessionId);
			
			if (!isActive()) {
				break;
			}
		}
		frserviceGateway.removeHighlightReelListener(mHighlightReelListener);
		Log.d(TAG, "Processing stopped");
	}

	/**
	 * Stops at the first path the service reports as not processed.
	 */
	private boolean hasUnprocessedFiles(List<String> filePaths) {
		boolean res = false;
		for (String path : filePaths) {
			if (!getFRServiceGateway().isFileProcessed(path)) {
				res = true;
				break;
			}
		}
		return res;
	}

	private void showGeneratedHighlightReelNotification(Event event) {
		Log.d(TAG, "showGeneratedHighlightReelNotification");
		
		GalleryCheckInSharedPreference.updateCheckinCount(getContext(), "an", 1);
        HighlightReelNotificationBuilder builder = new HighlightReelNotificationBuilder(getContext());
        
        int notificationId = builder.init(R.drawable.ic_stat_highlight_reel, getContext().getString(R.string.hlr_notification_new_available, event.name), getContext().getString(R.string.hlr_notification_new_available_text));
        // The thumbnail uses the reel's first item when a reel was generated, otherwise the
        // event's first file. filepaths is non-empty here because the caller checked it.
        String sourceFile = (event.index != null ? event.index.getFirstItem() : event.filepaths.get(0));
        Bitmap bmp = Utils.createThumbnail(getContext(), sourceFile);
        if (bmp != null) builder.setBigPicture(bmp);
        builder.setCancelable(true);
        Intent listener = new Intent(getContext(), HighlightReelNotificationRemover.class);
        // The Launch intent carries the media list, the event's day timestamp, the title and the
        // notification id. It serves both as the content intent and as the Play action.
        listener.putParcelableArrayListExtra(Constants.HLR_EXTRA_PATH, toFRSourceMediaList(event.filepaths));
        listener.putExtra(Constants.HLR_EXTRA_ID, getDateTimestamp(event.timestamp));
        listener.putExtra(Constants.HLR_EXTRA_TITLE, event.name);
        listener.putExtra("notificationID", notificationId);
        listener.putExtra("ActionType", "Launch");
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent has its
        // extras replaced by these.
        builder.setContentIntent(PendingIntent.getBroadcast(getContext(), 0, listener, PendingIntent.FLAG_UPDATE_CURRENT));
        
        //add action Play and listener
        builder.addAction(R.drawable.ic_notification_play, listener, getContext().getString(R.string.hlr_preview));
        
        //add action No, Thanks and Listener
        listener = new Intent(getContext(), HighlightReelNotificationRemover.class);
        // The dismiss action gets its own Intent instead of reusing the one already handed to the
        // builder.
        listener.putExtra("notificationID", notificationId);
        listener.putExtra("ActionType", "NoThanks");
        builder.addAction(R.drawable.ic_notification_cancel, listener, getContext().getString(R.string.hlr_no_thanks));
        
        //show the HLR notification
        builder.updateNotification();
	}
	
	/**
	 * Rounds down to a whole day since the epoch in UTC, not local time: 90,000,000 minus
	 * (90,000,000 % 86,400,000 = 3,600,000) gives 86,400,000.
	 */
	private static long getDateTimestamp(long timestamp) {
		return timestamp - (timestamp % DateUtils.DAY_IN_MILLIS);
	}
	
	/**
	 * Local midnight five days ago, which is the earliest event date the notification search
	 * accepts.
	 */
	private long getMaxEventSearchTimestamp() {
	    Calendar maxEventSearchDate = Calendar.getInstance();
	    maxEventSearchDate.add(Calendar.DAY_OF_MONTH, -GENERATED_HIGHLIGHTREEL_EVENT_SEARCH_MAX_DAYS_AGO);
	    maxEventSearchDate.set(Calendar.HOUR_OF_DAY, 0);
	    maxEventSearchDate.set(Calendar.MINUTE, 0);
	    maxEventSearchDate.set(Calendar.SECOND, 0);
	    return maxEventSearchDate.getTimeInMillis();
	}
	
	private boolean isAllowedToShowNotification() {
        boolean isAllowed = true;
        
        long isHLRNotificationDisabled = Utils.loadSettingsValue(getContext(), "DisableHLRNotification", 0L);
        // Only the stored value 1 disables notifications, and any other value leaves them allowed.
        if (isHLRNotificationDisabled == 1) {
            Log.d(TAG, "HighlightReel notification disabled");
            isAllowed = false;
        }
        else {
            //check if is allowed or not to generate new hlr notification to notify user
            long lastGeneratedHLRNotification = Utils.loadSettingsValue(getContext(), "LastGeneratedHLRNotification", 0L);
            if (lastGeneratedHLRNotification != 0) {
                int minHLREventDaysPeriod = getContext().getResources().getInteger(R.integer.min_highlightreel_notification_period);
                Calendar nextNotificationDate = Calendar.getInstance();
                long currentTime = nextNotificationDate.getTimeInMillis();
                nextNotificationDate.setTimeInMillis(lastGeneratedHLRNotification);
                nextNotificationDate.add(Calendar.DAY_OF_MONTH, minHLREventDaysPeriod);
                long nextNotificationTime = nextNotificationDate.getTimeInMillis();
                // Notifying is allowed only strictly after the last notification time plus the
                // period in days: last at day 1 noon with a period of 3 allows it after day 4
                // noon.
                if (currentTime <= nextNotificationTime) {
                    isAllowed = false;
                }
            }
        }
        return isAllowed;  
    }
	
	/**
	 * Reads every camera-bucket row of one media type in pages of 100. It returns null if the job
	 * becomes inactive before any page.
	 */
	private List<FileInfo> queryCameraFilesList(short mediaType) {
		List<FileInfo> result = new LinkedList<FileInfo>();
		
		final Uri uri;
		if (mediaType == FRMedia.MEDIA_TYPE_PHOTO) uri = Images.Media.EXTERNAL_CONTENT_URI;
		else uri = Video.Media.EXTERNAL_CONTENT_URI;

		final String[] projection = mediaType == FRMedia.MEDIA_TYPE_PHOTO ? new String[] {
			Images.ImageColumns._ID,
			Images.ImageColumns.DATA,
			Images.ImageColumns.DATE_TAKEN,
			Images.ImageColumns.LATITUDE,
			Images.ImageColumns.LONGITUDE
		} : new String[] {
			VideoColumns._ID,
			VideoColumns.DATA,
			VideoColumns.DATE_TAKEN,
			VideoColumns.LATITUDE,
			VideoColumns.LONGITUDE 
		};
		// The bucket id is embedded directly in a LIKE clause with no wildcard, so it matches that
		// exact value.
		final String selection = (mediaType == FRMedia.MEDIA_TYPE_PHOTO ? Images.ImageColumns.BUCKET_ID : VideoColumns.BUCKET_ID) + " LIKE '" + CAMERA_BUCKET_ID + "'";

		int limitStart = 0;
		boolean hasRecords;
		// read the media store page by page until a page comes back empty
		do {
			if (!isActive()) return null;
			hasRecords = false;
			Cursor c = null;
			try {
				// Paging rides on the sort order string, e.g. the second page uses "_id LIMIT
				// 100,100".
				c = getContext().getContentResolver().query(uri, projection, selection, null, "_id LIMIT " + String.format("%d,%d", limitStart, ITEMS_PER_QUERY));
				if ((c != null) && c.moveToFirst()) {
					hasRecords = true;
					do {
						final long id = c.getLong(c.getColumnIndex(mediaType == FRMedia.MEDIA_TYPE_PHOTO ? Images.ImageColumns._ID : VideoColumns._ID));
						final String path = c.getString(c.getColumnIndex(mediaType == FRMedia.MEDIA_TYPE_PHOTO ? Images.ImageColumns.DATA : VideoColumns.DATA));
						final long date = c.getLong(c.getColumnIndex(mediaType == FRMedia.MEDIA_TYPE_PHOTO ? Images.ImageColumns.DATE_TAKEN : VideoColumns.DATE_TAKEN));
						final double lat = c.getDouble(c.getColumnIndex(mediaType == FRMedia.MEDIA_TYPE_PHOTO ? Images.ImageColumns.LATITUDE : VideoColumns.LATITUDE));
						final double lng = c.getDouble(c.getColumnIndex(mediaType == FRMedia.MEDIA_TYPE_PHOTO ? Images.ImageColumns.LONGITUDE : VideoColumns.LONGITUDE));
						
						final FileInfo info = new FileInfo(id, path);
						info.dateInMs = date;
						info.lat = lat;
						info.lng = lng;
						info.type = mediaType;
		
						result.add(info);
					} while (c.moveToNext());
					
					// The offset advances by the rows actually read. A short page of 37 rows still
					// triggers one more query, which comes back empty and ends the loop.
					limitStart += c.getCount();
				}
			} catch (Exception e) {
				// A failed page leaves hasRecords false, so the loop ends and the rows read so far
				// are returned.
				e.printStackTrace();
			} finally {
				if (c != null) c.close();
			}
		} while (hasRecords);
		
		return result;
	}

	
}
