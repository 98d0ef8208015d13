/*
 * Runs highlight-reel requests against MobileEngine on one background thread and keeps a local
 * session for each reel. Public calls wrap their inputs in a HighlightReelAction and queue it. The
 * worker then looks up the session, replays its saved history when no engine session is open, runs
 * the new action, saves the sessions and reports start and finish through the listener. The
 * session list and the id counter are shared under the HighlightReelSession class lock. Each
 * session's own lock keeps engine work on that session from overlapping with its cancellation.
 * Sessions are kept in a private file and reloaded in the constructor.
 */
package com.sydatra.vbe;

import static com.sydatra.vbe.HighlightReelSession.HighlightReelActionType.HLR_ACTION_CREATE;
import static com.sydatra.vbe.HighlightReelSession.HighlightReelActionType.HLR_ACTION_UPDATE_DURATION;
import static com.sydatra.vbe.HighlightReelSession.HighlightReelActionType.HLR_ACTION_UPDATE_MEDIAS;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.sydatra.vbe.HighlightReelSession.HighlightReelAction;
import com.sydatra.vbe.bfg.Cloud;
import com.sydatra.vbe.bfg.HighlightReelIndex;
import com.sydatra.vbe.bfg.HighlightReelIndexItem;
import com.sydatra.vbe.bfg.HighlightReelMedias;
import com.sydatra.vbe.bfg.HighlightReelParameters;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HighlightReelProxy {
	
	private static final String TAG = "FRService";
    
	private final HighlightReelProjectsManager mHighlightReelProjectsManager;
	private final Context mContext;
	/**
	 * A single worker thread, so queued actions run one at a time, in submission order, across all
	 * sessions.
	 */
	private final ExecutorService mExecutorService;
	/**
	 * Called from the worker thread while it holds the session's lock; when null, no callbacks are
	 * made.
	 */
	private HighlightReelListener m_onHighlightReelListener;
	
	private static final String mSessionsStorageFile = "HighlightReelSession.dat";
	
	/**
	 * Only this many of the newest sessions, taken from the tail of mSessions, are written to
	 * storage.
	 */
	private final static int MAX_SESSIONS = 3;
	/**
	 * Static and only ever increased, under the class lock; loading raises it to the highest
	 * restored id, so new ids come after every restored one.
	 */
	private static int mSessionCurrentId = 0;
	/**
	 * Kept in insertion order and guarded by the HighlightReelSession class lock.
	 */
	private final List<HighlightReelSession> mSessions = new ArrayList<HighlightReelSession>();
	
    public HighlightReelProxy(Context context) {
    	mContext = context;
    	mHighlightReelProjectsManager = new HighlightReelProjectsManager(context);
    	mExecutorService = Executors.newFixedThreadPool(1);
    	// Runs on the calling thread, so restored sessions are in the list before any action can
    	// be queued.
    	loadHighlightReelSessions();
    }
	
    public void release() {
    	// Stops the executor from accepting new actions; actions already queued still run, and
    	// later submissions are rejected by the executor.
    	mExecutorService.shutdown();
    }

	public static interface HighlightReelListener {
	    public void onGenerationStarted(int sessionId);
	    public void onGenerationFinished(int sessionId, HighlightReelParameters params, HighlightReelIndex tracks);
	}
	
	public void setHighlightReelListener(HighlightReelListener highlightReelListener) {
		m_onHighlightReelListener = highlightReelListener;
	}
	
	/**
	 * Passes the live session object for sessionId to the projects manager under id; if no session
	 * has that id, null is passed.
	 */
	public void saveHighlightReel(int sessionId, long id) {
		mHighlightReelProjectsManager.saveSession(id, getHighlightReelSession(sessionId));
	}
    
    /**
     * Returns the new local session id at once, while the engine work happens later on the worker.
     * If a project was stored under id, its person list is carried into the CREATE, so the rebuilt
     * reel keeps those persons.
     */
    public int createHighlightReel(HighlightReelMedias[] medias, long id) {
    	HighlightReelSession session = createHighlightReelSession(id);
    	HighlightReelParameters inparams = new HighlightReelParameters();
    	inparams.setMedia(medias);
    	inparams.setPersonAppearance(session.getParameters().getPersonAppearanceList());
    	HighlightReelAction action = new HighlightReelAction(HLR_ACTION_CREATE, inparams);
    	startHighlightReelAction(session.getId(), action);
		return session.getId();
    }

	public void updateHighlightReelDuration(int sessionId, int duration) {
    	HighlightReelParameters inparams = new HighlightReelParameters();
    	// Only the duration is set; the worker hands it to the engine as reelLengthSeconds.
    	inparams.reelLengthSeconds = duration;
    	HighlightReelAction action = new HighlightReelAction(HLR_ACTION_UPDATE_DURATION, inparams);
		startHighlightReelAction(sessionId, action);
    }
    
    public void updateHighlightReelMediaIds(int sessionId, long[] userMediaIds) {
    	HighlightReelParameters inparams = new HighlightReelParameters();
    	inparams.setUserMediaIds(userMediaIds);
    	HighlightReelAction action = new HighlightReelAction(HLR_ACTION_UPDATE_MEDIAS, inparams);
		startHighlightReelAction(sessionId, action);
    }
    
    /**
     * Changing persons rebuilds the reel with a CREATE made from the given clouds plus the
     * session's current media list. A null array gives an empty person list. An unknown session
     * gets no medias, and the worker then drops the action anyway.
     */
    public void updateHighlightReelPersons(int sessionId, Cloud[] personClouds) {
    	
    	HighlightReelSession session = getHighlightReelSession(sessionId);
    	
    	// reel will be re-built, so set existing medias
    	HighlightReelParameters inparamsP = new HighlightReelParameters();
    	if (personClouds != null) {
	    	for (Cloud cloud : personClouds)
	    		inparamsP.addPersonCloud(cloud);
    	}
    	if (session != null)
	    	inparamsP.setMedia(session.getParameters().getMediaList());
    	
    	HighlightReelAction actionP = new HighlightReelAction(HLR_ACTION_CREATE, inparamsP);
		startHighlightReelAction(sessionId, actionP);
    }
    
    
    public void cancelHighlightReel(int sessionId) {
    	
    	Log.d(TAG, "HLR#" + sessionId + ": cancelHighlightReel");
    	HighlightReelSession session = getHighlightReelSession(sessionId);
    	
    	if (session == null) {
    		Log.d(TAG, "HLR#" + sessionId + ": session not found");
    		return;
    	}

		// Removed before the engine session is closed, so any action still queued for this id
		// finds no session and returns without touching the engine.
		removeHighlightReelSession(sessionId);

		Log.d(TAG, "HLR#" + sessionId + ": calling cancelHighlightReel for engine session " + session.getEngineId());
		// Taking the session lock waits for an action already running on this session to finish
		// before its engine session is closed.
		synchronized (session) {
			MobileEngine.closeHighlightReelSession(session.getEngineId());
		}
		
    	// Rewrites the store so the cancelled session is not restored on the next launch.
    	saveHighlightReelSessions();
    }
    
    // Get final composition structure (highlight reel index)
    public HighlightReelIndex getHighlightReelIndex(int sessionId) {
    	HighlightReelSession session = getHighlightReelSession(sessionId);
    	return (session == null)? null : session.getHighlightReelIndex();
    }
    
    // Retrieve single media metadata for highlight reel generator
    public long addHighlightReelFile(String fileName, int sessionId) {
    	// Registers the file with the engine using an empty person list and returns the engine's
    	// media id; sessionId has no effect on the result.
    	Log.d(TAG, "addHighlightReelFile " + fileName);
    	long[] persons = {};
    	HighlightReelSession session = getHighlightReelSession(sessionId);
    	
    	if (persons != null) {
	    	for (long person : persons)
	    		Log.d(TAG, "addHighlightReelFile " + fileName + " with person: " + person);
    	}
    	long mediaId = MobileEngine.addHighlightReelFile(fileName, persons);
    	Log.d(TAG, "addHighlightReelFile " + fileName + " new mediaId = : " + mediaId);
    	return mediaId;
    }
    
    
    // Internal implementation
    
    private HighlightReelSession createHighlightReelSession(long id) {
    	// Uses the project stored under id when the manager has one, otherwise a new session. A
    	// reused project gets a new local id and its engine id reset, so the worker will replay
    	// its history into a new engine session.
    	synchronized (HighlightReelSession.class) {
    		HighlightReelSession session = mHighlightReelProjectsManager.loadSession(id);
			Log.d(TAG, "createHighlightReelSession for ID " + id + " returned " + session);
    		if (session == null) {
    			session = new HighlightReelSession(++mSessionCurrentId);
    		} else {
        		session.setEngineId(EMPTY_HAIL_SESSION);
        		session.setId(++mSessionCurrentId);
    		}
            
	        mSessions.add(session);
			return session;
    	}
    }

	private HighlightReelSession getHighlightReelSession(int sessionId) {
    	// Linear search by local id that returns null when nothing matches; the lock is reentrant,
    	// so callers that already hold it can call this.
    	synchronized (HighlightReelSession.class) {
	        for (HighlightReelSession session : mSessions) {
	            if (session.getId() == sessionId)
	    	        return session;
	        }
	        return null;
    	}
    }

	private void removeHighlightReelSession(int sessionId) {
    	synchronized (HighlightReelSession.class) {
	    	HighlightReelSession session = getHighlightReelSession(sessionId);
	    	if (session != null)
	    		mSessions.remove(session);
    	}
    }
    	

	/**
	 * Logs the duration range, persons, medias and index items; null parameters produce a single
	 * log line.
	 */
	private void dumpHighlightReelParameters(String prefix, HighlightReelParameters inparams) {
		
		if (inparams == null) {
			Log.d(TAG, prefix + ": parameters = null");
			return;
		}

		Log.d(TAG, prefix + ": duration = " + inparams.reelLengthSeconds + ", min = " + inparams.reelLengthSecondsMin + ", max = " + inparams.reelLengthSecondsMax);
		
		for (Cloud cloud : inparams.getPersonAppearanceList())
			Log.d(TAG, prefix + ": requested person " + cloud.toString());
		
        for (HighlightReelMedias medias : inparams.getMediaList())
			Log.d(TAG, prefix + ": HighlightReelMedias  " + medias.toString());
        
        for (HighlightReelIndexItem indexItem : inparams.getHighlightReelIndex().getItems())
			Log.d(TAG, prefix + ": index item " + indexItem.mediaId + " start=" + indexItem.startTime + " end=" + indexItem.endTime);
	}

    /**
     * Marks a session with no open engine session; restored and reused sessions are reset to this
     * value.
     */
    private final static int EMPTY_HAIL_SESSION = -1;
	/**
	 * Replays the whole history in order to rebuild the engine state and returns the last action's
	 * output, with its persons replaced by the latest non-empty person list seen. For example,
	 * CREATE(persons A,B) followed by UPDATE_DURATION with no persons returns the duration output
	 * carrying A,B. Called only when the session has history; a null session returns null.
	 */
	private HighlightReelParameters restoreHighlightReelEngineSession(HighlightReelSession session) {
		
		List<Cloud> resultPersons = new ArrayList<Cloud>();
		HighlightReelParameters result = null;

		if (session != null) {
		
			final List<HighlightReelAction> history = session.getHistory();
	        Log.d(TAG, "restoreHighlightReelEngineSession for session " + session.getId() + ", history size = " + history.size());
	        
	        long millis = SystemClock.elapsedRealtime();
	        for (HighlightReelAction action : history) {
	        	result = executeEngineAction(session, action);
	        	if (!result.getPersonAppearanceList().isEmpty()) {
	        		resultPersons.clear();
	        		resultPersons.addAll(result.getPersonAppearanceList());
	        	}
	        }
	        result.setPersonAppearance(resultPersons);
	        millis = SystemClock.elapsedRealtime() - millis;
	        Log.d(TAG, "restoreHighlightReelEngineSession executed in " + millis + "ms");
		}
        
        return result;
    }

	private void startHighlightReelAction(final int sessionId, final HighlightReelAction action) {

		// The session is looked up when the task runs, not when it is queued, so a session
		// cancelled in between is skipped.
		mExecutorService.submit(new Runnable() {
			@Override public void run() {
			
				HighlightReelSession session = getHighlightReelSession(sessionId);
				if (session == null || action == null) {
					Log.d(TAG, "session doesn't exist  #" + sessionId);
					return;
				}

				// Holds the session lock for the whole run so cancellation cannot overlap this
				// engine work; listener callbacks also run inside this lock, on the worker thread.
				synchronized (session) {

					Log.d(TAG, "onGenerationStarted sessionId =  " + sessionId);
					if (m_onHighlightReelListener != null)
						m_onHighlightReelListener.onGenerationStarted(sessionId);
					
					HighlightReelParameters outparams = null;
					
					// try to restore engine session from history
		        	if (session.getEngineId() == EMPTY_HAIL_SESSION && session.hasHistory())
		        	{
		        		Log.d(TAG, "Session has history, trying to restore");
					        outparams = restoreHighlightReelEngineSession(session);
		        	}
					
		           // run the action unless a restored session already covers a create action of the
		           // same persons and medias
		           if (outparams == null || action.getType() != HLR_ACTION_CREATE
		               || !action.getParameters().personAppearanceEqual(session.getParameters())
		               || !action.getParameters().mediaListEqual(session.getParameters())) {
		            	// Recorded before it runs, so a later restore replays it even if the
		            	// engine returns nothing; a CREATE also wipes the earlier history.
		            	session.addActionToHistory(action);
			        	outparams = executeEngineAction(session, action);
		           }
			        
		           // Saved after every request, whether or not the action ran, so the stored
		           // history stays current.
		           saveHighlightReelSessions();
		           
		        	// Guarantees the listener always gets non-null parameters.
		        	if (outparams == null)
		        		outparams = new HighlightReelParameters();
		           
					Log.d(TAG, "onGenerationFinished sessionId =  " + sessionId + ", duration = " + outparams.reelLengthSeconds + ", range = " + outparams.reelLengthSecondsMin + ";" + outparams.reelLengthSecondsMax);
					if (m_onHighlightReelListener != null)
						m_onHighlightReelListener.onGenerationFinished(sessionId, outparams, outparams.getHighlightReelIndex());
				}
			}
		});
	}

	/**
	 * Opens an engine session lazily when the session has none, applies the action and copies its
	 * inputs into the session parameters. Never returns null: a null engine result or an unknown
	 * type gives empty parameters.
	 */
	private HighlightReelParameters executeEngineAction(HighlightReelSession session, HighlightReelAction action) {
        
		HighlightReelParameters outparams;
		if (session == null || action == null)
			return new HighlightReelParameters();
		
		if (session.getEngineId() == EMPTY_HAIL_SESSION)
			session.setEngineId(MobileEngine.openHighlightReelSession());
		Log.d(TAG, "executeHighlightReelAction " + action.getType() + " sessionId=" + session.getId() + ", engineSessionId=" + session.getEngineId());
		dumpHighlightReelParameters("executeHighlightReelAction " + action.getType(), action.getParameters());
		switch (action.getType()) {
		case HLR_ACTION_CREATE:
			// The session parameters are overwritten first, so the engine builds from the action's
			// medias and persons.
			session.getParameters().setMedia(action.getParameters().getMediaList());
			session.getParameters().setPersonAppearance(action.getParameters().getPersonAppearanceList());
			outparams = MobileEngine.createHighlightReel(session.getEngineId(), session.getParameters());
			if (outparams == null)
				outparams = new HighlightReelParameters();
			outparams.setMedia(session.getParameters().getMediaList());
			// Keeps the requested persons in the output when the engine reports none.
			if (!action.getParameters().getPersonAppearanceList().isEmpty() && outparams.getPersonAppearanceList().isEmpty())
				outparams.setPersonAppearance(action.getParameters().getPersonAppearanceList());
			// The session takes the engine session id reported by the create, and later updates
			// use that id.
			session.setEngineId(outparams.getSessionId());
			break;

		case HLR_ACTION_UPDATE_DURATION:
			outparams = MobileEngine.updateHighlightReelDuration(session.getEngineId(), action.getParameters().reelLengthSeconds);
			if (outparams == null)
				outparams = new HighlightReelParameters();
			// A duration change clears any user media selection stored on the session.
			session.getParameters().setUserMediaIds(null);
			break;

		case HLR_ACTION_UPDATE_MEDIAS:
			outparams = MobileEngine.updateHighlightReelMedia(session.getEngineId(), action.getParameters().getUserMediaIds());
			if (outparams == null)
				outparams = new HighlightReelParameters();
			session.getParameters().setUserMediaIds(action.getParameters().getUserMediaIds());
			break;
			
		default:
			outparams = new HighlightReelParameters();
			break;
		}
		
        dumpHighlightReelParameters("executeHighlightReelAction " + action.getType() + " result:", outparams);
        return outparams;
	}
	
	private void saveHighlightReelSessions() {
		try {
			FileOutputStream fos = mContext.openFileOutput(mSessionsStorageFile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			synchronized (HighlightReelSession.class) {
				// Keeps only the tail: with 5 sessions fromIndex is 2 and indices 2 to 4 are
				// written; with 2 sessions fromIndex is 0 and both are written.
				int fromIndex = Math.max(0, mSessions.size() - MAX_SESSIONS);
				// Copied into a new ArrayList, so a standalone list is serialized rather than a
				// view of mSessions.
				ArrayList<HighlightReelSession> saveSessions = new ArrayList<HighlightReelSession>(mSessions.subList(fromIndex, mSessions.size()));
				os.writeObject(saveSessions);
			}
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadHighlightReelSessions() {
		if (mContext.getFileStreamPath(mSessionsStorageFile).exists()) {
			FileInputStream fis = null;
			ObjectInputStream is = null;
			try {
				fis = mContext.openFileInput(mSessionsStorageFile);
				is = new ObjectInputStream(fis);
				synchronized (HighlightReelSession.class) {
					mSessions.clear();
					List<HighlightReelSession> loadSessions = (List<HighlightReelSession>) is.readObject();
					for (HighlightReelSession session : loadSessions) {
						// cleanup EngineIDs from previous execution
						session.setEngineId(EMPTY_HAIL_SESSION);
						// Sessions not changed for more than a day are dropped instead of
						// restored.
						if (!session.isOutdated()) {
							mSessions.add(session);
							if (session.getId() > mSessionCurrentId)
								mSessionCurrentId = session.getId();
						}
					}
				}
				is.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (fis != null)
						fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Collects the media ids of every live session; the HashSet keeps a single copy of ids shared
	 * by several sessions.
	 */
	public Set<Long> getCurrentlyUsedHighlightReelMediaIds() {
		Set<Long> currentMedia = new HashSet<Long>();
		synchronized (HighlightReelSession.class) {
    	for (HighlightReelSession session : mSessions) {
    		if (session != null) {
				for (long mediaId : session.getParameters().getMediaIds()) {
					currentMedia.add(mediaId);
				}
    		}
		}
		}
		return currentMedia;
	}
}
