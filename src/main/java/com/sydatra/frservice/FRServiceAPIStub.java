/*
 * Server-side implementation of the FRServiceAPI binder interface, forwarding each remote call to
 * the owning FRService's engine proxy or highlight-reel proxy and translating engine objects
 * (Media, Composite, Cloud, FacePosition, Similarity, highlight-reel types) into the wrapper
 * classes from the frserviceinterface package and back. Every API method first logs its own name
 * and arguments through logMethodCall, which reads the caller's name from a fixed stack depth.
 * Most data methods then call isEngineAvailable and throw RemoteException while the service status
 * is below STATUS_READY; status, version, processFiles and listener registration skip that check.
 * Status and version reads are serialized on resultLock, listener changes lock the service's
 * listener collections, and processFiles hands its work to a new background thread.
 */
package com.sydatra.frservice;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.Primitives;
import com.sydatra.frserviceinterface.FRCloud;
import com.sydatra.frserviceinterface.FRCluster;
import com.sydatra.frserviceinterface.FRFacePosition;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelIndexItem;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.frserviceinterface.FRHighlightReelParameters;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRPerson;
import com.sydatra.frserviceinterface.FRServiceAPI;
import com.sydatra.frserviceinterface.FRServiceHighlightReelListener;
import com.sydatra.frserviceinterface.FRServiceInterface;
import com.sydatra.frserviceinterface.FRServiceListener;
import com.sydatra.frserviceinterface.FRServiceProcessingListener;
import com.sydatra.frserviceinterface.FRSimilarity;
import com.sydatra.vbe.EngineProxy;
import com.sydatra.vbe.bfg.Cloud;
import com.sydatra.vbe.bfg.Composite;
import com.sydatra.vbe.bfg.FacePosition;
import com.sydatra.vbe.bfg.HighlightReelIndex;
import com.sydatra.vbe.bfg.HighlightReelIndexItem;
import com.sydatra.vbe.bfg.HighlightReelMedias;
import com.sydatra.vbe.bfg.HighlightReelParameters;
import com.sydatra.vbe.bfg.Media;
import com.sydatra.vbe.bfg.Similarity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each stub is bound to one FRService, whose status, log, proxies and listener collections it
 * reads on every call.
 */
public class FRServiceAPIStub extends FRServiceAPI.Stub {
	private static final String SERVICE_NOT_READY_MESSAGE = "Service is not ready for API calls";
	/**
	 * Guards only getStatus, requestStatus and getVersion, so those three run one at a time
	 * against each other; the proxy-forwarding methods don't take this lock.
	 */
	private final Object resultLock = new Object();
	/**
	 * Set once by the constructor; every method dereferences it, so the stub must be constructed
	 * with a non-null service.
	 */
	private FRService mService = null;

	public FRServiceAPIStub(FRService service) {
		mService = service;
	}
	
	/**
	 * Returns the method name at a fixed index of the current thread's stack array. The index
	 * counts frames from the top, so the name is only right when this is reached through exactly
	 * the same number of calls as now (API method, then logMethodCall or isEngineAvailable, then
	 * this); adding or removing a helper layer logs the wrong frame, and a stack shorter than
	 * depth+1 frames throws ArrayIndexOutOfBoundsException.
	 */
	private String getMethodNameFromStack(int depth) {
		StackTraceElement[] stacktrace = Thread.currentThread()
				.getStackTrace();
		StackTraceElement e = stacktrace[depth];
		return e.getMethodName();
	}

	private boolean isEngineAvailable(){	
		boolean result = true;
		// Statuses are compared numerically, so any status value below STATUS_READY counts as not
		// ready; the message is logged under the calling API method's name before the caller
		// throws.
		if(mService.getServiceStatus() < FRServiceInterface.STATUS_READY) {
			mService.log(getMethodNameFromStack(4) + ": " + SERVICE_NOT_READY_MESSAGE);
			result = false;
		}
		return result;
	}
	
	/**
	 * Builds a short log form of one argument: arrays of String, Long or Integer show only their
	 * type and length, boxed scalars show type and value, null shows "null", and anything else
	 * uses its own toString.
	 */
	private String getObjectString(Object obj) {
		String result;
		if(obj==null) {
			result = "null";
		} else if (obj instanceof String[]) {
			String[] array = (String[])obj;
			result = "String[" + array.length + "]";
		} else if (obj instanceof String) {
			String value = (String)obj;
			result = "String=" + value;
		} else if (obj instanceof Long) {
			Long value = (Long)obj;
			result = "Long=" + value;
		} else if (obj instanceof Long[]) {
			Long[] array = (Long[])obj;
			result = "Long[" + array.length + "]";
		} else if (obj instanceof Integer) {
			Integer value = (Integer)obj;
			result = "Integer=" + value;
		} else if (obj instanceof Integer[]) {
			Integer[] array = (Integer[])obj;
			result = "Integer[" + array.length + "]";
		} else if (obj instanceof Boolean) {
			Boolean value = (Boolean)obj;
			result = "Boolean=" + value;
		} else {
			result = obj.toString();
		}
		return result;
	}


	
	/**
	 * Joins the described arguments into one "API: <method> ..." log line; a null array logs just
	 * the method name.
	 */
	private void logMethodCall(Object[] parameters) {
		String msg = "";
		if(parameters != null) {
			for(Object obj : parameters) {
				// Each entry is followed by ", ", including the last, so {files, 3} with two files
				// gives "String[2], Integer=3, ".
				msg += getObjectString(obj) + ", ";
			}
		}
		// Must be called directly from the API method: the depth passed to getMethodNameFromStack
		// assumes exactly this nesting.
		mService.log("API: " + getMethodNameFromStack(4) + " " + msg );
	}

	/*
	 * ############################################# API #######################
	 * ##################################### #######################################
	 * #######################################
	 */
	
	@Override
	public int getStatus() throws RemoteException {
		logMethodCall(null);
		// Holding resultLock here keeps the status read from overlapping requestStatus or
		// getVersion on another binder thread.
		synchronized (resultLock) {
			return mService.getServiceStatus();
		}
	}

	@Override
	public void requestStatus() throws RemoteException {
		logMethodCall(null);
		synchronized (resultLock) {
			// Asks the service to push a status notification; the result reaches callers through
			// their registered listeners, not through a return value.
			mService.sendStatusNotification();
		}
	}

	@Override
	public String getVersion() throws RemoteException {
		logMethodCall(null);
		synchronized (resultLock) {
			return mService.getServiceVersion();
		}
	}


	@Override
	public void processFiles(final String[] files, final int priority)
			throws RemoteException {
		// Logged before the thread starts, so the log line appears even if the processing thread
		// later fails.
		logMethodCall(new Object[]{files, priority});
		// The binder call returns at once while a new thread named "processFiles" runs the proxy
		// call, so the client is not blocked for the length of processing; no readiness check is
		// done before the work is handed off.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mService.getServiceProxy().processFiles(files, priority);
			}
		}, "processFiles").start();
	}


	/*
	 * ####################################### Listeners
	 * #############################################
	 * ##############################################
	 * .##############################################
	 */

	@Override
	public void addListener(FRServiceListener listener) throws RemoteException {
		logMethodCall(new Object[]{listener});
		// Locks the listener collection object itself, so any service code that also synchronizes
		// on statusListeners is serialized with registration.
		synchronized (mService.statusListeners) {
			mService.statusListeners.register(listener);
		}
	}

	@Override
	public void removeListener(FRServiceListener listener)
			throws RemoteException {
		logMethodCall(new Object[]{listener});
		synchronized (mService.statusListeners) {
			mService.statusListeners.unregister(listener);
		}
	}

	@Override
	public void addProcessingListener(FRServiceProcessingListener listener)
			throws RemoteException {
		logMethodCall(new Object[] { listener });
		// Same pattern as status listeners, but for the separate processing listener collection.
		synchronized (mService.processingListeners) {
			mService.processingListeners.register(listener);
		}
	}

	@Override
	public void removeProcessingListener(FRServiceProcessingListener listener)
			throws RemoteException {
		logMethodCall(new Object[] { listener });
		synchronized (mService.processingListeners) {
			mService.processingListeners.unregister(listener);
		}
	}

	@Override
	public void addHighlightReelListener(FRServiceHighlightReelListener listener)
			throws RemoteException {
		logMethodCall(new Object[] { listener });
		// Highlight-reel listeners live in a third collection with its own lock, independent of
		// the other two.
		synchronized(mService.highlightReelListeners) {
			mService.highlightReelListeners.register(listener);
		}
	}


	@Override
	public void removeHighlightReelListener(
			FRServiceHighlightReelListener listener) throws RemoteException {
		logMethodCall(new Object[] { listener });
		synchronized(mService.highlightReelListeners) {
			mService.highlightReelListeners.unregister(listener);
		}
	}
	

	/*
	 * ###############################################################
	 * ########## API proxy ########################################
	 * ##################################################### ### 
	 */
	@Override
	public FRMedia[] getMediaList() throws RemoteException {
		logMethodCall(null);
		// The common guard for engine-backed calls: a not-ready service is reported to the remote
		// caller as a RemoteException carrying SERVICE_NOT_READY_MESSAGE, and the proxy is never
		// touched.
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// toFRMedias turns a null engine result into an empty array, so remote callers get a
		// zero-length list rather than null.
		return toFRMedias(mService.getServiceProxy().getMediaList());
	}

	@Override
	public FRMedia[] getMediaListByType(int mediaType) throws RemoteException {
		logMethodCall(new Object[]{mediaType});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// The interface passes an int but the proxy takes a short; values outside the short range
		// wrap, so 65537 becomes 1.
		return toFRMedias(mService.getServiceProxy().getMediaListByType((short)mediaType));
	}

	@Override
	public FRMedia[] getMediaListByIds(long[] mediaIds) throws RemoteException {
		logMethodCall(new Object[]{mediaIds});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRMedias(mService.getServiceProxy().getMediaListByIds(mediaIds));
	}

	@Override
	public FRMedia[] getUntaggedMediaList() throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRMedias(mService.getServiceProxy().getUntaggedMediaList());
	}

	@Override
	public FRMedia[] getMediaListByPersonId(long personId)
			throws RemoteException {
		logMethodCall(new Object[]{personId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// Delegates to the proxy's getMediaForPersonId; the two-argument form below adds the media
		// type filter.
		return toFRMedias(mService.getServiceProxy().getMediaForPersonId(personId));
	}

	@Override
	public FRMedia[] getMediaListByPersonIdAndType(long personId, int mediaType)
			throws RemoteException {
		logMethodCall(new Object[] { personId, mediaType });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRMedias(mService.getServiceProxy().getMediaForPersonId(personId, (short)mediaType));
	}

	@Override
	public FRMedia getMediaById(long mediaId) throws RemoteException {
		logMethodCall(new Object[]{mediaId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// A missing media comes back as null because toFRMedia maps a null engine object to null.
		return toFRMedia(mService.getServiceProxy().getMediaById(mediaId));
	}

	@Override
	public FRMedia getMediaByPath(String path) throws RemoteException {
		logMethodCall(new Object[]{path});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRMedia(mService.getServiceProxy().getMediaByPath(path));
	}

	@Override
	public void removeMedia(long mediaId) throws RemoteException {
		logMethodCall(new Object[]{mediaId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().removeMedia(mediaId);
	}

	@Override
	public void removeMedias(long[] mediaIds) throws RemoteException {
		logMethodCall(new Object[]{mediaIds});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// The array overload of removeMedia on the proxy handles the batch in one call.
		mService.getServiceProxy().removeMedia(mediaIds);
	}

	@Override
	public boolean isFileProcessed(String filePath) throws RemoteException {
		logMethodCall(new Object[]{filePath});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().isFileProcessed(filePath);
	}

	@Override
	public Bitmap getMediaThumbnail(long mediaId) throws RemoteException {
		logMethodCall(new Object[]{mediaId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getMediaThumbnail(mediaId);
	}
	
	@Override
	public byte[] getMediaThumbnailAsJpeg(long mediaId) throws RemoteException {
		logMethodCall(new Object[]{mediaId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getMediaThumbnailAsJpeg(mediaId);
	}

	@Override
	public FRPerson[] getPersonsList() throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// toFRPersons drops persons with an empty or null name, so this list can be shorter than
		// what the engine returned.
		return toFRPersons(mService.getServiceProxy().getPersonsList());
	}

	@Override
	public FRPerson[] getTaggedPersonsList() throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPersons(mService.getServiceProxy().getTaggedPersonList());
	}

	@Override
	public FRPerson[] getPersonsListByMediaId(long mediaId)
			throws RemoteException {
		logMethodCall(new Object[] { mediaId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPersons(mService.getServiceProxy().getPersonsListByMediaId(mediaId));
	}

	@Override
	public FRPerson[] getPersonsListByMediaIds(long[] mediaIds)
			throws RemoteException {
		logMethodCall(new Object[]{mediaIds});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPersons(mService.getServiceProxy().getPersonsListByMediaIds(mediaIds));
	}

	@Override
	public FRPerson getPersonById(long personId) throws RemoteException {
		logMethodCall(new Object[]{personId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPerson(mService.getServiceProxy().getPersonById(personId));
	}

	@Override
	public FRPerson getPersonByContactId(long contactId) throws RemoteException {
		logMethodCall(new Object[]{contactId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPerson(mService.getServiceProxy().getPersonByContactId(contactId));
	}

	@Override
	public FRPerson getPersonByName(String personName) throws RemoteException {
		logMethodCall(new Object[]{personName});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// The single-person lookups return null when the engine finds nothing, without the name
		// filter applied to the list methods.
		return toFRPerson(mService.getServiceProxy().getPersonByName(personName));
	}

	@Override
	public FRPerson getPersonByClusterId(long clusterId)
			throws RemoteException {
		logMethodCall(new Object[]{clusterId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPerson(mService.getServiceProxy().getPersonByClusterId(clusterId));
	}

	@Override
	public Bitmap getPersonThumbnail(long personId) throws RemoteException {
		logMethodCall(new Object[]{personId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getPersonThumbnail(personId);
	}

	@Override
	public FRPerson addPerson(String name) throws RemoteException {
		logMethodCall(new Object[]{name});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPerson(mService.getServiceProxy().addNewPerson(name));
	}

	/*
	 * ############################## CLUSTERS ##############################
	 * ###############################################################
	 * #############################################
	 */
	@Override
	public FRCluster[] getClustersListForMediaId(long mediaId)
			throws RemoteException {
		logMethodCall(new Object[] { mediaId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRClusters(mService.getServiceProxy().getClustersListForMedia(mediaId));
	}

	@Override
	public FRCluster[] getClustersListForMediaIds(long[] mediaIds)
			throws RemoteException {
		logMethodCall(new Object[] { mediaIds });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRClusters(mService.getServiceProxy().getClustersListForMediaIds(
				mediaIds));
	}

	@Override
	public FRCluster[] getClustersListForPersonId(long personId)
			throws RemoteException {
		logMethodCall(new Object[] { personId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRClusters(mService.getServiceProxy().getClustersListForPersonId(
				personId));
	}

	@Override
	public long[] getClustersIdsForMediaId(long mediaId)
			throws RemoteException {
		logMethodCall(new Object[] { mediaId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// The proxy returns a collection here, converted by EngineProxy.List2Array into the long[]
		// the interface declares.
		return EngineProxy.List2Array(mService.getServiceProxy().getClustersIdsForMediaId(
				mediaId));
	}

	@Override
	public long[] getClustersIdsForMediaIds(long[] mediaIds)
			throws RemoteException {
		logMethodCall(new Object[] { mediaIds });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return EngineProxy.List2Array(mService.getServiceProxy().getClustersIdsForMediaIds(
				mediaIds));
	}

	@Override
	public long[] getClustersIdsForPersonId(long personId)
			throws RemoteException {
		logMethodCall(new Object[] { personId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		
		// Unlike the other two id lookups, this proxy call already yields a long[] and is returned
		// unchanged.
		return mService.getServiceProxy().getPersonClusterIds(personId);
	}

	@Override
	public FRCluster[] getClustersListByIds(long[] clusterIds)
			throws RemoteException {
		logMethodCall(new Object[] { clusterIds });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRClusters(mService.getServiceProxy().getClustersListForIds(
				clusterIds));
	}

	@Override
	public FRCluster[] getSimilarClusters(long[] clusterIds)
			throws RemoteException {
		logMethodCall(new Object[] { clusterIds });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRClusters(mService.getServiceProxy().getSimilarClusters(
				clusterIds));
	}
	
	@Override
	public FRCluster[] getSimilarClustersByParameters(long[] clusterIds, int maxHops, int threshold) 
			throws RemoteException {
		logMethodCall(new Object[]{clusterIds, maxHops, threshold});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// A fixed fourth argument of 0 is passed, so callers of this method can set maxHops and
		// threshold but not that value.
		return toFRClusters(mService.getServiceProxy().getSimilarClusters(
				clusterIds, maxHops, threshold, 0));
	}

	@Override
	public boolean similarClustersExist(long clusterId) throws RemoteException {
		logMethodCall(new Object[] { clusterId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().similarClustersExist(clusterId);
	}

	@Override
	public FRCluster getClusterById(long clusterId) throws RemoteException {
		logMethodCall(new Object[] { clusterId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRCluster(mService.getServiceProxy().getCluster(clusterId));
	}

	@Override
	public Bitmap getClusterThumbnail(long clusterId) throws RemoteException {
		logMethodCall(new Object[] { clusterId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getClusterThumbnail(clusterId);
	}

	@Override
	public long[] getFaceIdsByClusterId(long clusterId) throws RemoteException {
		logMethodCall(new Object[] { clusterId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// Wraps the single id in a one-element array to reuse the batch proxy call.
		return mService.getServiceProxy().getFaceIdsByClusterIds(new long[] {
				clusterId });
	}

	@Override
	public long[] getFaceIdsByClusterIds(long[] clusterIds)
			throws RemoteException {
		logMethodCall(new Object[]{clusterIds});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getFaceIdsByClusterIds(clusterIds);
	}

	@Override
	public Bitmap getFaceThumbnail(long faceId) throws RemoteException {
		logMethodCall(new Object[]{faceId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getFaceThumbnail(faceId);
	}

	@Override
	public FRFacePosition[] getFaceIndex(long mediaId) throws RemoteException {
		logMethodCall(new Object[]{mediaId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// toFRFacePositions maps null to an empty array and keeps null entries in place.
		return toFRFacePositions(mService.getServiceProxy().getFaceIndex(mediaId));
	}
	
	@Override
	public void removeFace(long faceId) throws RemoteException {
		logMethodCall(new Object[]{faceId});
		if (!isEngineAvailable()){
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().removeFace(faceId);
	}

	@Override
	public void tagClustersByPersonId(long[] clusterIdList, long personId)
			throws RemoteException {
		logMethodCall(new Object[]{clusterIdList, personId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().tagClustersByPersonId(clusterIdList, personId);
	}

	@Override
	public void tagClustersByContactId(long[] clusterIdList, long contactId)
			throws RemoteException {
		logMethodCall(new Object[]{clusterIdList, contactId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().tagClustersByContactId(clusterIdList, contactId);
	}

	@Override
	public FRPerson addContact(String contactName) throws RemoteException {
		logMethodCall(new Object[] {contactName});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRPerson(mService.getServiceProxy().addNewContact(contactName));
	}
	
	@Override
	public void tagClustersByContactName(long[] clusterIdList, String contactName)
			throws RemoteException {
		logMethodCall(new Object[]{clusterIdList, contactName});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().tagClustersByContactName(clusterIdList, contactName);
		
	}

	@Override
	public void untagClusters(long[] clusterIdList) throws RemoteException {
		logMethodCall(new Object[]{clusterIdList});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().untagClusters(clusterIdList);
	}

	@Override
	public FRPerson[] getSuggestions(long[] clusterIds) throws RemoteException {
		logMethodCall(new Object[]{clusterIds});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// Suggestions pass through the same name filter as the person lists, so unnamed candidates
		// are omitted.
		return 	toFRPersons(mService.getServiceProxy().getPersonsSuggestions(clusterIds));
	}

	@Override
	public void clearDatabase() throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().clearDatabase();
	}
	
	@Override
	public FRSimilarity[] getSimilarityForClusters(long[] clusterIds, int maxHops, int threshold, int generation)
			throws RemoteException {
		logMethodCall(new Object[] { clusterIds, maxHops, threshold, generation });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// toFRSimilarityArray returns null for a null engine result, unlike the media, person and
		// cluster converters, which return empty arrays.
		return toFRSimilarityArray(mService.getServiceProxy().getSimilarityForClusters(clusterIds, maxHops, threshold, generation));
	}

	/**
	 * 
	 * ###################################### CONVERSION TO AIDL WRAPPER CLASSES 
	 * ###################################### 
	 *
	 */
	
	private FRMedia toFRMedia(Media _media){
		// Copies the engine media's fields into the constructor in the order FRMedia expects; null
		// maps to null.
		return _media == null ? null : new FRMedia(_media.getId(), _media.getExternalId(), _media.getSource(), _media.getDimension(), _media.getType(), _media.getDuration(), _media.getExternalKey());
	}
	
	private FRMedia[] toFRMedias(Media[] _medias) {
		// A null input gives a zero-length array; null entries inside a non-null array stay as
		// null slots in the output.
		FRMedia[] frmedias = new FRMedia[_medias != null ? _medias.length : 0];
		int size = frmedias.length; 
		for(int i = 0 ; i < size; i++){
			frmedias[i] = toFRMedia(_medias[i]);
		}
		return frmedias;
	}
	
	private FRPerson toFRPerson(Composite _person){
		return _person == null ? null : new FRPerson(_person.getId(), _person.getName(), _person.getRepresentativeId());
	}
	
	/**
	 * Filters as it converts: an entry is kept only if it converts to a non-null person whose name
	 * is non-empty. Three composites named "Ann", "" and null give a one-element array.
	 */
	private FRPerson[] toFRPersons(Composite[] list){
		int size = list != null ? list.length : 0;
		List<FRPerson> frpersons = new ArrayList<FRPerson>();
		for(int i = 0 ; i < size; i++){
			FRPerson person = toFRPerson(list[i]);
			// TextUtils.isEmpty is true for both null and a zero-length name, so both kinds are
			// skipped.
			if (person != null && !TextUtils.isEmpty(person.getName())){
				frpersons.add(person);
			}
		}
		return frpersons.toArray(new FRPerson[frpersons.size()]);
	}
	
	private FRCluster toFRCluster(Composite _cluster) {
		// Clusters take the media id, presence rate and representative id from the same Composite
		// type used for persons.
		return _cluster == null ? null : new FRCluster(_cluster.getId(), _cluster.getMediaId(), _cluster.getPresenceRate(), _cluster.getRepresentativeId());
	}
	
	private FRCluster[] toFRClusters(Composite[] composites) {
		int size = composites != null ? composites.length : 0;
		FRCluster[] frclusters = new FRCluster[size];
		for(int i = 0; i < size; i++) {
			frclusters[i] = toFRCluster(composites[i]);
		}
		return frclusters;
	}
	
	/**
	 * List overload of the array converter above, with the same null-to-empty behaviour.
	 */
	private FRCluster[] toFRClusters(List<Composite> composites) {
		int size = composites != null ? composites.size() : 0;
		FRCluster[] frclusters = new FRCluster[size];
		for(int i = 0; i < size; i++) {
			frclusters[i] = toFRCluster(composites.get(i));
		}
		return frclusters;
	}
	
	private FRCloud toFRCloud(Cloud cloud) {
		return cloud == null ? null : new FRCloud(cloud.getRepresentativeFaceId(), cloud.getClusterIds(), cloud.getPersonId(), cloud.getRate());
	}
	
	/**
	 * The reverse direction, wrapper to engine Cloud; the cluster ids go through
	 * Primitives.asArray to fit the Cloud constructor.
	 */
	private Cloud toCloud(FRCloud frcloud) {
		return frcloud == null? null : new Cloud(frcloud.getRepresentativeFaceId(), Primitives.asArray(frcloud.getClusterIds()), frcloud.getPersonId(), frcloud.getRate());
	}

	/**
	 * Used by updateHighlightReelPersons; a null input array gives an empty Cloud array, not null.
	 */
	private Cloud[] toClouds(FRCloud[] frclouds) {
		int size = frclouds != null ? frclouds.length : 0;
		Cloud[] clouds = new Cloud[size];
		for(int i = 0 ; i < size; i++) {
			clouds[i] = toCloud(frclouds[i]);
		}
		return clouds;
	}
	
	private FRCloud[] toFRClouds(Cloud[] clouds) {
		int size = clouds != null ? clouds.length : 0;
		FRCloud[] frclouds = new FRCloud[size];
		for(int i = 0 ; i < size; i++) {
			frclouds[i] = toFRCloud(clouds[i]);
		}
		return frclouds;
	}
	
	private FRCloud[] toFRClouds(List<Cloud> clouds) {
		int size = clouds != null ? clouds.size() : 0;
		FRCloud[] frclouds = new FRCloud[size];
		for(int i = 0 ; i < size; i++) {
			frclouds[i] = toFRCloud(clouds.get(i));
		}
		return frclouds;
	}
	
	private FRFacePosition toFRFacePosition(FacePosition item) {
		return item == null ? null : new FRFacePosition(item.getFaceId(), item.getClusterId(), item.getRect(), item.getTimeStamp());
	}

	private FRFacePosition[] toFRFacePositions(FacePosition[] items) {
		int size = items != null ? items.length : 0;
		FRFacePosition[] fritems = new FRFacePosition[size];
		for (int i = 0; i < size; i++) {
			fritems[i] = toFRFacePosition(items[i]);
		}
		return fritems;
	}
	
	/**
	 * Static so other code can convert an index without a stub instance; each item is converted in
	 * the order getItems yields it.
	 */
	protected static FRHighlightReelIndex toFRHighlightReelIndex(HighlightReelIndex _index) {
		if(_index == null) 
			return null;
		FRHighlightReelIndex index = new FRHighlightReelIndex();
		for(HighlightReelIndexItem item : _index.getItems()) {
			index.addItem(toFRHighlightReelIndexItem(item));
		}
		return index;
	}
	
	
	protected static FRHighlightReelIndexItem toFRHighlightReelIndexItem(HighlightReelIndexItem _item) {
		return _item == null ? null : new FRHighlightReelIndexItem(_item.mediaId, _item.mediaPath, _item.isVideo, _item.startTime, _item.endTime, _item.focusType, _item.focusRect, _item.transitionTime);
	}
	
	/**
	 * Copies the three duration fields and the person appearances, then converts each engine media
	 * group back to paths through toFRHighlightReelMediaList, which queries the proxy once per
	 * media id.
	 */
	protected FRHighlightReelParameters toFRHighlightReelParameters(HighlightReelParameters _parameters) {
		if(_parameters == null) 
			return null;
		FRHighlightReelParameters parameters = new FRHighlightReelParameters();
		parameters.setDuration(_parameters.reelLengthSeconds);
		parameters.setMaxDuration(_parameters.reelLengthSecondsMax);
		parameters.setMinDuration(_parameters.reelLengthSecondsMin);
		parameters.setAppearanceList(toFRClouds(_parameters.personAppearance));
		for(HighlightReelMedias item : _parameters.getMediaList()) {
			parameters.addMediaList(toFRHighlightReelMediaList(item));
		}
		return parameters;
	}
	
	/**
	 * Converts client path groups into engine media-id groups, resolving every path through the
	 * proxy. Type 0 groups are split into one group per photo or video; any other type becomes one
	 * group holding all resolved ids. Paths the engine doesn't know are dropped. A type 0 list of
	 * three paths with one unknown gives two one-id groups; the same paths with type 1 give one
	 * group of two ids.
	 */
	protected HighlightReelMedias[] toHighlightReelMediasList(FRHighlightReelMediaList[] items) {
		if(items == null) 
			return null;
		List<HighlightReelMedias> list = new ArrayList<HighlightReelMedias>();
		for(int i = 0 ; i <items.length; i++) {
			FRHighlightReelMediaList item = items[i];
			// media type 0: each photo or video becomes an entry of its own
			if(item.getMediaType() == 0) {
				for(String path : item.getMediaPaths()) {
					Media media = mService.getServiceProxy().getMediaByPath(path);
					// Besides unknown paths, type 0 also skips media whose type is neither photo
					// nor video, so those never produce a group.
					if((media != null) && ((media.getType() == Media.MEDIA_TYPE_PHOTO) || (media.getType() == Media.MEDIA_TYPE_VIDEO))) {
						HighlightReelMedias medias = new HighlightReelMedias();
						medias.setMediaType(item.getMediaType());
						medias.addMediaId(media.getId());
						list.add(medias);
					}
				}
			} else {
				// Non-zero types always add a group, even when no path resolves and it holds no
				// ids.
				HighlightReelMedias medias = new HighlightReelMedias();
				medias.setMediaType(item.getMediaType());
				for(String path : item.getMediaPaths()) {
					Media media = mService.getServiceProxy().getMediaByPath(path);
					if(media != null)
						medias.addMediaId(media.getId());
				}
				list.add(medias);
			}
		}
		return list.toArray(new HighlightReelMedias[list.size()]);
	}
	
	/**
	 * Single-group form of the non-zero branch above: no splitting by media type, unknown paths
	 * skipped.
	 */
	protected HighlightReelMedias toHighlightReelMedias(FRHighlightReelMediaList item) {
		if(item == null) {
			return null;
		} else {
			HighlightReelMedias medias = new HighlightReelMedias();
			medias.setMediaType(item.getMediaType());
			for(String path : item.getMediaPaths()) {
				Media media = mService.getServiceProxy().getMediaByPath(path);
				if(media != null)
					medias.addMediaId(media.getId());
			}
			return medias;
		}
	}
	
	/**
	 * Maps each media id back to its source path via getMediaById; ids that no longer resolve are
	 * left out, so the list may be shorter than the id set.
	 */
	protected FRHighlightReelMediaList toFRHighlightReelMediaList(HighlightReelMedias item) {
		if(item == null) {
			return null;
		} else {
			FRHighlightReelMediaList list = new FRHighlightReelMediaList();
			list.setMediaType(item.getMediaType());
			for(long mediaId : item.getMediaIds()) {
				Media media = mService.getServiceProxy().getMediaById(mediaId);
				if(media != null)
					list.addMedia(media.getSource());
			}
			return list;
		}
	}
	
	/**
	 * A null input yields a default HighlightReelParameters rather than null, so callers always
	 * get an object to pass on.
	 */
	protected HighlightReelParameters toHighlightReelParameters(FRHighlightReelParameters _parameters) {
		HighlightReelParameters parameters = new HighlightReelParameters();
		if(_parameters == null) 
			return parameters;
		parameters.reelLengthSeconds = _parameters.getDuration();
		parameters.reelLengthSecondsMax = _parameters.getMaxDuration();
		parameters.reelLengthSecondsMin = _parameters.getMinDuration();
		// getMediaList is read twice, once for its size and once for its contents, and the
		// resulting array goes through the same path resolution as createHighlightReel.
		parameters.setMedia(toHighlightReelMediasList(_parameters.getMediaList().toArray(new FRHighlightReelMediaList[_parameters.getMediaList().size()])));
		return parameters;
	}
	
	private FRSimilarity[] toFRSimilarityArray(Similarity[] _items) {
		// Null in gives null out here, unlike the other array converters in this class.
		if(_items == null) 
			return null;
		FRSimilarity[] items;
		items = new FRSimilarity[_items.length];
		for(int i=0; i<_items.length; i++) {
			items[i] = toFRSimilarity(_items[i]);
		}
		return items;
	}
	
	/**
	 * Both cluster ids and both person ids come from the two nodes of the similarity, so getNode
	 * and getSimilarNode must be non-null for any non-null item.
	 */
	private FRSimilarity toFRSimilarity(Similarity _item) {
		return  _item == null ? null : new FRSimilarity(_item.getId(), _item.getNode().getClusterId(), _item.getSimilarNode().getClusterId(), _item.getDistance(), 
				_item.getNormalizedDistance(), _item.getGeneration(), _item.getHop(), _item.getComparator(), _item.getNode().getPersonId(), _item.getSimilarNode().getPersonId());
	}

	@Override
	public Bitmap getMediaThumbnailCropped(long mediaId, int width, int height) throws RemoteException {
		logMethodCall(new Object[] { mediaId, width, height });

		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// The proxy's thumbnail goes straight into getCropImage, which recycles that bitmap once
		// it has derived the result.
		return getCropImage(
				mService.getServiceProxy().getMediaThumbnail(mediaId),
				width, height);
	}

	@Override
	public Bitmap getPersonThumbnailCropped(long personId, int width, int height) throws RemoteException {
		logMethodCall(new Object[]{personId, width, height});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return getCropImage(mService.getServiceProxy().getPersonThumbnail(personId), width, height);
	}

	@Override
	public Bitmap getClusterThumbnailCropped(long clusterId, int width, int height) throws RemoteException {
		logMethodCall(new Object[] { clusterId, width, height });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return getCropImage(
				mService.getServiceProxy().getClusterThumbnail(clusterId),
				width, height);
	}
	
	@Override
	public Bitmap getFaceThumbnailCropped(long faceId, int width, int height) throws RemoteException {
		logMethodCall(new Object[] { faceId, width, height });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return getCropImage(mService.getServiceProxy().getFaceThumbnail(faceId), width, height);
	}
	
	/**
	 * Center-crops the source to the target aspect ratio and then scales to width by height. For a
	 * 400x300 source and a 100x100 target, mx is 4 and my is 3, the smaller scale 3 gives a
	 * 300x300 crop starting at x 50, y 0, and that crop is scaled down to 100x100. Returns null
	 * for a null source, a zero target side or any exception.
	 */
	public static Bitmap getCropImage(final Bitmap srcImage,
			final int width, final int height) {
		Bitmap image = null;
		// A zero width or height is rejected here because it would be a divisor in the ratio
		// computation below.
		if ((srcImage != null) && (width != 0) && (height != 0)) {
			try {
				final int imageWidth = srcImage.getWidth();
				final int imageHeight = srcImage.getHeight();

				// mx and my are how many source pixels fit each target pixel along each axis;
				// equal values mean the aspect ratios already match and no crop is needed.
				final float mx = (float) imageWidth / (float) width;
				final float my = (float) imageHeight / (float) height;

				Bitmap cropImage;
				if (mx != my) {
					// Using the smaller ratio makes the crop as large as possible while staying
					// inside the source on both axes.
					final float scale = mx > my ? my : mx;
					final int resWidth = (int) (width * scale);
					// The float products are truncated to int, so the crop can be a pixel smaller
					// than the exact aspect would give.
					final int resHeight = (int) (height * scale);
					// Halving the leftover width and height centers the crop window in the source.
					final int srcX = (imageWidth - resWidth) / 2;
					final int srcY = (imageHeight - resHeight) / 2;
					cropImage = Bitmap.createBitmap(srcImage, srcX, srcY,
							resWidth, resHeight);
					// The source bitmap is recycled once the crop exists, so the caller's srcImage
					// must not be drawn or read afterwards.
					srcImage.recycle();
				} else {
					cropImage = srcImage;
				}

				// Only the width is compared; after the crop the aspect ratio matches the target,
				// so a matching width is taken to mean no scaling is needed.
				if (cropImage.getWidth() != width) {
					image = Bitmap.createScaledBitmap(cropImage, width, height,
							false);
					// The intermediate crop is recycled after scaling; when no crop was made this
					// is the source bitmap itself.
					cropImage.recycle();
				} else {
					image = cropImage;
				}
			} catch (Exception e) {
				// Any failure in cropping or scaling is only printed, and the method returns null
				// because image is assigned only at the end of the success paths.
				e.printStackTrace();
			}
		}
		return image;
	}

	@Override
	public void cancelProcessing() throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().cancelProcessing();
	}

	@Override
	public void untagMedia(long mediaId) throws RemoteException {
		logMethodCall(new Object[]{mediaId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().untagMedia(mediaId);
	}
	
	@Override
	public int getSuggestThresholdEstimation(float expectedErrorPercentage) throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getSuggestThresholdEstimation(expectedErrorPercentage);
	}

	@Override
	public int createHighlightReel(List<FRHighlightReelMediaList> sourceMediaList, long highlightReelId) throws RemoteException {
		logMethodCall(new Object[]{sourceMediaList, highlightReelId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// A null list becomes an empty one so the array conversion below always has a list to
		// read.
		if(sourceMediaList == null)
			sourceMediaList = new ArrayList<FRHighlightReelMediaList>();
		// The media groups go through toHighlightReelMediasList, so paths are resolved to engine
		// ids and type 0 groups are split before the highlight-reel proxy sees them.
		return mService.getHighlightReelProxy().createHighlightReel(toHighlightReelMediasList(sourceMediaList.toArray(new FRHighlightReelMediaList[sourceMediaList.size()])), highlightReelId);
	}

	@Override
	public void saveHighlightReel(int sessionId, long highlightReelId) throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getHighlightReelProxy().saveHighlightReel(sessionId, highlightReelId);
	}

	@Override
	public void cancelHighlightReel(int sessionId) throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getHighlightReelProxy().cancelHighlightReel(sessionId);
		
	}

	@Override
	public FRHighlightReelIndex getHighlightReelIndex(int sessionId) throws RemoteException {
		logMethodCall(null);
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return toFRHighlightReelIndex(mService.getHighlightReelProxy().getHighlightReelIndex(sessionId));
	}

	@Override
	public long addHighlightReelFile(String mediaPath, int sessionId) throws RemoteException {
		logMethodCall(new Object[]{mediaPath});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		
		// Forwards the path and session id as given; path resolution here is left to the
		// highlight-reel proxy.
		return mService.getHighlightReelProxy().addHighlightReelFile(mediaPath, sessionId);
	}
	
	@Override
	public void updateHighlightReelDuration(int sessionId, int duration) throws RemoteException {
		logMethodCall(new Object[] {sessionId, duration});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getHighlightReelProxy().updateHighlightReelDuration(sessionId, duration);
	}
	
	@Override
	public void updateHighlightReelMediaIds(int sessionId, long[] mediaIds) throws RemoteException {
		logMethodCall(new Object[] {sessionId, mediaIds});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getHighlightReelProxy().updateHighlightReelMediaIds(sessionId, mediaIds);
	}
	
	@Override
	public void updateHighlightReelPersons(int sessionId, FRCloud[] personClouds) throws RemoteException {
		logMethodCall(new Object[] {sessionId, personClouds});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// Client clouds are converted back to engine Cloud objects; a null array reaches the proxy
		// as an empty array.
		mService.getHighlightReelProxy().updateHighlightReelPersons(sessionId, toClouds(personClouds));
	}
	
	@Override
	public float getMediaQuality(long mediaId) throws RemoteException {
		logMethodCall(new Object[]{mediaId});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		return mService.getServiceProxy().getMediaQuality(mediaId);
	}

	@Override
	public String[] selectBestMedia(String[] mediaList, int count, String resultFolderPath)
			throws RemoteException {
		logMethodCall(new Object[]{mediaList, count, resultFolderPath});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// The path list is passed unchanged to the proxy, together with the count and the result
		// folder.
		return mService.getServiceProxy().selectBestMedia(mediaList, count, resultFolderPath);
	}
	
	@Override
	public FRCloud[] getPeopleClouds(int approximationRate)
			throws RemoteException {
		logMethodCall(new Object[] { approximationRate });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// The list overload of toFRClouds is used, so a null engine list gives an empty array.
		return toFRClouds(mService.getServiceProxy().getPeopleClouds(approximationRate));
	}

	@Override
	public void removePerson(long personId) throws RemoteException {
		logMethodCall(new Object[] { personId });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		mService.getServiceProxy().removePerson(personId);
	}
	
	@Override
   	public void renamePerson(long personId, String name) throws RemoteException {
		logMethodCall(new Object[] { personId, name });
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// Passes the new name through without the empty-name check that the person list
		// conversions apply.
		mService.getServiceProxy().renamePerson(personId, name);
	}
	
	@Override
	public void updateMediaPath(long mediaId, String newPath)
			throws RemoteException {
		logMethodCall(new Object[]{mediaId, newPath});
		if (!isEngineAvailable()) {
			throw new RemoteException(SERVICE_NOT_READY_MESSAGE);
		}
		// Only the media's stored path is updated through the proxy; no file on disk is touched by
		// this stub.
		mService.getServiceProxy().updateMediaPath(mediaId, newPath);
	}
}
