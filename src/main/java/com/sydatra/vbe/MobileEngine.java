/*
 * Static facade over a native engine library, exposing its operations as JNI methods and relaying
 * its events to one listener. initialize must succeed first: it loads the native library and then
 * calls the private init with the config file, database, data and library paths. Until the library
 * is loaded, calling any native method throws UnsatisfiedLinkError. The protected static on*
 * methods are the event entry points. Each one reads the shared mListener field once and forwards
 * the event to it, or drops the event when no listener is set.
 */
package com.sydatra.vbe;

import android.util.Log;

import com.sydatra.vbe.bfg.Cloud;
import com.sydatra.vbe.bfg.Composite;
import com.sydatra.vbe.bfg.CompositeImage;
import com.sydatra.vbe.bfg.Face;
import com.sydatra.vbe.bfg.FacePosition;
import com.sydatra.vbe.bfg.HighlightReelParameters;
import com.sydatra.vbe.bfg.IdentityPair;
import com.sydatra.vbe.bfg.Media;
import com.sydatra.vbe.bfg.MediaImage;
import com.sydatra.vbe.bfg.Similarity;

public final class MobileEngine {

	/**
	 * Receiver for processing and tagging events, invoked by the matching static on* methods below
	 * on whatever thread calls those methods.
	 */
	public interface Listener {
		abstract void onClustersTagged(long[] processedClusterIds,
				long processedPersonId);

		abstract void onItemProcessed(long id, String path);

		abstract void onItemProcessingError(String path);

		abstract void onProcessingProgress(String path, double progress, double fps);

		abstract void onProcessingStarted();

		abstract void onProcessingStopped();
	}

	/**
	 * Single listener slot shared by every callback; setListener replaces it, and while it is null
	 * all events are discarded.
	 */
	private static Listener mListener = null;
	private final static String TAG = MobileEngine.class.getName();

	private MobileEngine() {
	}

	/**
	 * Reached only through initialize, which loads the library before calling it; the boolean
	 * result is what initialize reports.
	 */
	private static native boolean init(String configFile,
			String databasePath, String dataPath, String libraryPath);

	protected native static long addHighlightReelFile(String path, long[] files);

	protected native static long addMedia(String path, short type);

	protected native static Composite addPerson(String personName);

	protected native static void cancelProcessing();

	protected native static void cleanup();

	protected native static void clearDatabase();

	protected native static void closeHighlightReelSession(int sessionId);

	protected native static HighlightReelParameters createHighlightReel(
			int sessionId, HighlightReelParameters hrParameter);

	protected native static void tagClusters(long[] processedClusterIds, long processedPersonId);
	
	protected native static void untagClusters(long[] processedClusterIds);

	protected native static Composite[] getCloudClusterList(long[] clusterIds,
			int suggestHyst, int suggestMinNum, int suggestFaceNum);

	protected native static Composite getCluster(long clusterId);

	protected native static long[] getClusterIdList(long[] mediaIdList);

	protected native static long[] getClusterIdListForPerson(long personId);

	protected native static Composite[] getClusterList(long[] clusterIds);

	protected native static Composite[] getClusterListByMediaIdList(
			long[] mediaIdList);

	protected native static Composite[] getClusterListForPerson(long personId);

	protected native static CompositeImage[] getClusterThumbnailList(
			long[] clusterIds);

	protected native static String getComponentsRevision();

	protected native static long[] getFaceIdsByClusterIdList(long[] clusterIds);

	protected native static FacePosition[] getFaceIndexForPhoto(
			long photoFileId);

	protected native static FacePosition[] getFaceIndexForVideo(
			long videoFileId);

	protected native static Face[] getFaceListByClusterIdList(long[] clusterIds);

	protected native static CompositeImage[] getFaceThumbnailList(long[] faceIds);

	protected native static Media getMediaById(long id);

	protected native static Media getMediaByPath(String path);

	protected native static long[] getMediaIdList();

	protected native static Media[] getMediaList();

	protected native static Media[] getMediaListByIds(long[] ids);

	protected native static Media[] getMediaListByType(short Type);

	protected native static Media[] getMediaListForPersonId(long personId,
			short type);

	protected native static float getMediaQuality(long fileId);

	protected native static MediaImage[] getMediaThumbnailList(
			long[] mediaIdList);

	protected native static Cloud[] getPeopleClouds(int suggestHyst);

	protected native static Composite getPerson(long personId);

	protected native static Composite getPersonByClusterId(long clusterId);

	protected native static Composite getPersonByName(String fullName);

	protected native static long[] getPersonIdsByMediaIds(long[] mediaIdList);

	protected native static Composite[] getPersonList();

	protected native static Composite[] getPersonListByIds(long[] personIdList);

	protected native static Composite[] getPersonListByMediaId(long mediaId);

	protected native static Composite[] getPersonListByMediaIds(
			long[] mediaIdList);

	protected native static CompositeImage[] getPersonThumbnailList(
			long[] personIdList);

	protected native static Similarity[] getSimilarityListByClusterId(
			long clusterId, int offset, int limit, int maxDist);

	protected native static Similarity[] getSimilarityListByClusterIdList(
			long[] clusterIds, int offset, int limit, int maxDist);

	protected native static int getSuggestThresholdEstimation(
			float trainPrecision);
	
	protected native static long[] getSuggestionsForClustersIds(
			long[] clusterIds, int suggestHyst, int suggestMinNum,
			int suggestFaceNum);

	protected native static IdentityPair[] getTaggedClustersOnMedia(
			long[] mediaIdList);

	protected native static Composite[] getTaggedPersonList();

	protected native static Media[] getUntaggedMediaList();

	protected native static int openHighlightReelSession();

	protected native static void processFiles(String[] path, int detectorType);

	protected native static void release();

	protected native static void removeClusters(long[] clusterIds);

	protected native static void removeComposites(long[] compositeIds);

	protected native static void removeFaces(long[] faceIds);

	protected native static void removeMedia(long[] ids);

	protected native static void removePerson(long personId);

	protected native static void removePersons(long[] personIds);

	protected native static void renamePerson(long personId, String name);

	protected native static String[] selectBestMedia(int count, String[] mediaList,
			int type);

	protected native static HighlightReelParameters updateHighlightReelDuration(
			int sessionId, int reelDurationInSec);

	protected native static HighlightReelParameters updateHighlightReelMedia(
			int sessionId, long[] IDs);

	protected native static void updateLastProcessedMediaPath(
			String lastProcessedMediaPath);

	protected native static void updateMediaExternalId(long mediaId,
			long externalId);

	protected native static void updateMediaPath(long mediaId, String path);

	/**
	 * Returns false without calling init when the library cannot be loaded, and false when init
	 * returns false or throws an Exception; returns true only when init reports success. Errors
	 * other than UnsatisfiedLinkError thrown by init are not caught and propagate to the caller.
	 */
	public static boolean initialize(String configFile, String databasePath,
			String dataPath, String libraryPath) {
		boolean res = false;
		try {
			Log.d(TAG, "vdl-mobile-engine loading...");
			// The name is resolved by the platform, so on Android this loads
			// libvdl-mobile-engine.so from the app's native library directory.
			System.loadLibrary("vdl-mobile-engine");
			Log.d(TAG, "vdl-mobile-engine loaded");
		} catch (final UnsatisfiedLinkError e) {
			e.printStackTrace();
			return res;
		}

		try {
			res = init(configFile, databasePath, dataPath, libraryPath);
			if (!res) {
				Log.d(TAG, "Engine init failed");
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Passing null stops event delivery; setListener is not synchronized, so it is not blocked
	 * while a synchronized callback is running.
	 */
	public static void setListener(final Listener value) {
		mListener = value;
	}

	/**
	 * Unlike the other callbacks this one is not synchronized, so progress events can run at the
	 * same time as each other and as the other callbacks.
	 */
	protected static void onProcessingProgress(final String path,
			final double progress, final double fps) {
		// The field is copied into a local variable so the null check and the call use the same
		// listener, even if setListener changes the field in between.
		final Listener listener = mListener;
		if (listener != null)
			listener.onProcessingProgress(path, progress, fps);
	}

	/**
	 * Synchronized on MobileEngine.class, like the other event methods below, so those five never
	 * run at the same time; a slow listener delays the rest of them.
	 */
	protected static synchronized void onItemProcessed(final long id,
			final String path) {
		final Listener listener = mListener;
		if (listener != null)
			listener.onItemProcessed(id, path);
	}

	protected static synchronized void onItemProcessingError(final String path) {
		final Listener listener = mListener;
		if (listener != null)
			listener.onItemProcessingError(path);
	}

	protected static synchronized void onProcessingStarted() {
		final Listener listener = mListener;
		if (listener != null)
			listener.onProcessingStarted();
	}

	protected static synchronized void onProcessingStopped() {
		final Listener listener = mListener;
		if (listener != null)
			listener.onProcessingStopped();
	}
	
	/**
	 * The cluster id array is handed to the listener as the same instance, not a copy.
	 */
	protected static synchronized void onClustersTagged(long[] processedClusterIds, long processedPersonId){
		final Listener listener = mListener;
		if (listener != null)
			listener.onClustersTagged(processedClusterIds, processedPersonId);
	}

}
