/*
 * Runs face recognition and highlight reel engines inside an Android service that clients can bind
 * to or start. onCreate builds the engine proxies and the binder stub, then initializes the
 * engines on a background thread. That initialization registers callbacks which fan engine events
 * out to the remote listener lists. Status changes drive a logging timer and a deferred self-stop
 * check, which stops the service once it has no bound clients, is not processing and has no queue.
 * Camera intents resolve a media URI to a file path and queue it for processing. onDestroy
 * releases both engines on another thread under the same class-wide lock used by initialization.
 */
package com.sydatra.frservice;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.android.gallery3d.util.MediaSetUtils;
import com.motorola.highlightreel.HLRUtils;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelParameters;
import com.sydatra.frserviceinterface.FRServiceHighlightReelListener;
import com.sydatra.frserviceinterface.FRServiceInterface;
import com.sydatra.frserviceinterface.FRServiceListener;
import com.sydatra.frserviceinterface.FRServiceProcessingListener;
import com.sydatra.vbe.EngineProxy;
import com.sydatra.vbe.FRResources;
import com.sydatra.vbe.HighlightReelProxy;
import com.sydatra.vbe.bfg.HighlightReelIndex;
import com.sydatra.vbe.bfg.HighlightReelParameters;

import java.util.Timer;
import java.util.TimerTask;

public class FRService extends Service {
	public static final String ACTION_NEW_ITEMS_PROCESSED_PERMISSION = "com.sydatra.frservice.ACTION_NEW_ITEMS_PROCESSED";
	public static final String BROADCAST_ACTION_NEW_ITEMS_PROCESSED = "FRService.ACTION_NEW_ITEMS_PROCESSED";
	/**
	 * Period of the awake-log timer in milliseconds; 10 * 1000 gives one log line every 10 seconds
	 * while processing runs.
	 */
	private static final int ALIVE_TIMER_TIMEOUT = 10 * 1000; /* 10 sec */
	private static final int HANDLER_THREAD_PRIORITY = -2;

	private EngineProxy mEngineProxy;
	EngineProxy getServiceProxy() {
		return mEngineProxy;
	}
	/**
	 * Remote client callbacks grouped by event kind. Each broadcast below is wrapped in a
	 * synchronized block on its list, because RemoteCallbackList rejects a second beginBroadcast
	 * before finishBroadcast.
	 */
	protected final RemoteCallbackList<FRServiceListener> statusListeners = new RemoteCallbackList<FRServiceListener>();
	protected final RemoteCallbackList<FRServiceProcessingListener> processingListeners = new RemoteCallbackList<FRServiceProcessingListener>();
	protected final RemoteCallbackList<FRServiceHighlightReelListener> highlightReelListeners = new RemoteCallbackList<FRServiceHighlightReelListener>();
	
	private FRServiceAPIStub apiEndpoint = null;
	private HighlightReelProxy mHighlightReelProxy = null;
	HighlightReelProxy getHighlightReelProxy() {
		return mHighlightReelProxy;
	}
	// service status: 1 stopped, 2 initializing, 3 idle, 4 processing
	private Integer mStatus = FRServiceInterface.STATUS_STOPPED;
	/**
	 * Non-null only while status is processing; created by startAwakeTimer and cleared by
	 * stopAwakeTimer.
	 */
	private Timer mAwakeTimer = null;
	/**
	 * Number of live client bindings, raised by onBind and onRebind and lowered by onUnbind; the
	 * self-stop check requires it to be zero.
	 */
	private Integer mBindConnections = 0;
	/**
	 * Created when the service object is constructed, so posted runnables run on that thread's
	 * looper.
	 */
	private Handler mHander = new Handler();
	
	@Override
	public void onCreate() {
		/*
		 * do not run the service on phones without HLR engine
		 */
		if (!HLRUtils.isHLRSupported(getApplicationContext())) {
			// Returning here leaves the proxies and apiEndpoint null, so onBind hands back null
			// and onDestroy's null checks skip releasing the engines.
			stopSelf();
			return;
		}

		log("FRService::onCreate >> ");
		setServiceStatus(FRServiceInterface.STATUS_STARTING);

		// Highlight Reel engine
		mHighlightReelProxy = new HighlightReelProxy(getApplicationContext());

		// Face Recognition engine
		mEngineProxy = new EngineProxy(getApplicationContext(), mHighlightReelProxy);

		apiEndpoint = new FRServiceAPIStub(this);

		// Changes the priority of the thread running onCreate; the init thread is started
		// afterwards.
		Process.setThreadPriority(Process.myTid(), HANDLER_THREAD_PRIORITY);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The class lock serializes engine init with the release in onDestroy and with
				// stopIfNotInUse, so a stop check waits until init has finished.
				synchronized (FRService.class) {
					initEngine();
					setServiceStatus(FRServiceInterface.STATUS_READY);
				}
			}
		}, "initEngine").start();

		log("FRService::onCreate << ");
	}

	private void initEngine() {
		/*
		 * initialize Face Recognition engine 
		 */
		if (!mEngineProxy.init()) {
			// A failed engine init ends the whole process rather than leaving the service in the
			// starting state.
			System.exit(-1);
		}

		/*
		 * initialize Highlight Reel engine 
		 */
		mHighlightReelProxy.setHighlightReelListener(new HighlightReelProxy.HighlightReelListener() {
			@Override
			public void onGenerationStarted(int jobId) {
				synchronized (highlightReelListeners) {
					log("API: HighlightReelListener.onGenerationStarted");
					final int N = highlightReelListeners.beginBroadcast();
					// The loop walks the broadcast snapshot from the last index to 0; a listener
					// that throws is logged and skipped, so the others are still notified.
					for (int i = N - 1; i >= 0; i--) {
						try {
							highlightReelListeners.getBroadcastItem(i).onGenerationStarted(jobId);
						} catch (Exception e) {
							log("Failed to notify listener onPreparationStarted: " + e.getMessage());
						}
					}
					highlightReelListeners.finishBroadcast();
				}
			}
			@Override
			public void onGenerationFinished(int jobId, HighlightReelParameters hlrParams, HighlightReelIndex hlrIndex) {
				synchronized (highlightReelListeners) {
					log("API: HighlightReelListener.onGenerationFinished");
					
					// Both engine results are converted once, before the loop, so every listener
					// receives the same converted objects.
					FRHighlightReelParameters frParams = apiEndpoint.toFRHighlightReelParameters(hlrParams);
					FRHighlightReelIndex frIndex = FRServiceAPIStub.toFRHighlightReelIndex(hlrIndex);
				
					log("API: HighlightReelListener.onGenerationFinished ->");
					final int N = highlightReelListeners.beginBroadcast();
					for (int i = N - 1; i >= 0; i--) {
						try {
							highlightReelListeners.getBroadcastItem(i).onGenerationFinished(jobId, frParams, frIndex);
						} catch (Exception e) {
							log("Failed to notify listener onGenerationFinished: " + e.getMessage());
						}
					}
					log("API: HighlightReelListener.onGenerationFinished <-");
					highlightReelListeners.finishBroadcast();
				}
			}
		});

		/*
		 * register listener for processing events 
		 */
		EngineProxy.setProcessingListener(new EngineProxy.ProcessingListener() {
			@Override
			public void onProcessingProgress(String itemPath, double itemProgress, double processingSpeed) {
				synchronized (processingListeners) {
					log("API: ProcessingListener.onProcessingProgress " + itemPath + " " + itemProgress + "% " + processingSpeed + "fps");
					final int N = processingListeners.beginBroadcast();
					for (int i = N - 1; i >= 0; i--) {
						try {
							processingListeners.getBroadcastItem(i).onProcessingProgress(itemPath, itemProgress, processingSpeed);
						} catch (Exception e) {
							log("Failed to notify listener onProcessingProgress: " + e.getMessage());
						}
					}
					processingListeners.finishBroadcast();
				}
			}
			@Override
			public void onItemProcessed(long mediaId, String itemPath) {
				synchronized (processingListeners) {
					log("API: ProcessingListener.onItemProcessed #" + mediaId + " " + itemPath);
					final int N = processingListeners.beginBroadcast();
					for (int i = N - 1; i >= 0; i--) {
						try {
							processingListeners.getBroadcastItem(i).onItemProcessed(mediaId, itemPath);
						} catch (Exception e) {
							log("Failed to notify listener onItemProcessed: " + e.getMessage());
						}
					}
					processingListeners.finishBroadcast();
				}
			}
			@Override
			public void onClustersTagged(long[] clusterIDs, long contactID) {
				synchronized (processingListeners) {
					log("API: ProcessingListener.onClustersTagged");
					final int N = processingListeners.beginBroadcast();
					for (int i = N - 1; i >= 0; i--) {
						try {
							processingListeners.getBroadcastItem(i).onClustersTagChanged(clusterIDs, contactID);
						} catch (Exception e) {
							log("Failed to notify listener onClustersTagged: " + e.getMessage());
						}
					}
					processingListeners.finishBroadcast();
				}
			}
			@Override
			public void onProcessingStopped() {
				log("API: ProcessingListener.onProcessingStopped");
				
				// Status is set to ready before listeners are told, so a listener that queries
				// status sees ready. setServiceStatus(READY) also queues a stop check.
				setServiceStatus(FRServiceInterface.STATUS_READY);
				
				synchronized (processingListeners) {
					final int N = processingListeners.beginBroadcast();
					for (int i = N - 1; i >= 0; i--) {
						try {
							processingListeners.getBroadcastItem(i).onProcessingStopped();
						} catch (Exception e) {
							log("Failed to notify listener onProcessingStopped: " + e.getMessage());
						}
					}
					processingListeners.finishBroadcast();
				}
				
				// Only receivers holding the named permission get this broadcast.
				sendBroadcast(new Intent(BROADCAST_ACTION_NEW_ITEMS_PROCESSED), ACTION_NEW_ITEMS_PROCESSED_PERMISSION);
			
				// True only if the status rose above ready again after the set a few lines
				// earlier, for example when a new run has started; in that case another stop check
				// is queued.
				if (getServiceStatus() > FRServiceInterface.STATUS_READY) {
					stopIfNotInUse();
				}
			}
			@Override
			public void onItemProcessingError(String itemPath) {
				synchronized (processingListeners) {
					log("API: ProcessingListener.onItemProcessingError " + itemPath);
					final int N = processingListeners.beginBroadcast();
					for (int i = N - 1; i >= 0; i--) {
						try {
							processingListeners.getBroadcastItem(i).onItemProcessingError(itemPath);
						} catch (Exception e) {
							log("Failed to notify listener onItemProcessingError: " + e.getMessage());
						}
					}
					processingListeners.finishBroadcast();
				}
			}
			@Override
			public void onProcessingStarted() {
				synchronized (processingListeners) {
					log("API: ProcessingListener.onProcessingStarted");
					
					// Entering the processing state also starts the awake timer through
					// setServiceStatus.
					setServiceStatus(FRServiceInterface.STATUS_PROCESSING_RUNNING);
					
					final int N = processingListeners.beginBroadcast();
					for (int i = N - 1; i >= 0; i--) {
						try {
							processingListeners.getBroadcastItem(i).onProcessingStarted();
						} catch (Exception e) {
							log("Failed to notify listener onProcessingStarted: " + e.getMessage());
						}
					}
					processingListeners.finishBroadcast();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("FRService::onDestroy");

		// Engine release runs off the calling thread under the class lock, so it cannot overlap a
		// running init. Meanwhile the status change and timer stop below happen at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (FRService.class) {
					
					/*
					 * deinit Highlight Reel engine 
					 */
					if (mHighlightReelProxy != null) {
						mHighlightReelProxy.release();
					}
					
					/*
					 * de-initialize Face Recognition engine
					 */
					if (mEngineProxy != null) {
						mEngineProxy.release();
					}
				}
			}
		}, "FRService.onDestroy").start();
		setServiceStatus(FRServiceInterface.STATUS_STOPPED);
		stopAwakeTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("FRService::onStartCommand");
		handleIntentAction(intent);
		// The system will not recreate the service after killing it just to redeliver start
		// commands.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		log("FRService::onBind");
		addBindConnection();
		return apiEndpoint;
	}
	
	@Override
	public void onRebind(Intent intent) {
		log("FRService::onRebind");
		addBindConnection();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		log("FRService::onUnbind");

		/*
		 * do not run the service on phones without HLR engine
		 */
		if (!HLRUtils.isHLRSupported(getApplicationContext())) {
			stopSelf();
		} else {
			removeBindConnection();
			stopIfNotInUse();
		}

		// Returning true asks the system to call onRebind on later binds, which keeps the
		// connection count balanced.
		return true;
	}

	private void stopIfNotInUse() {
		// The check is posted to the handler rather than run inline, so it happens after the
		// current callback returns. It then reads the count, the status and the queue under the
		// class lock.
		mHander.post(new Runnable() {
			public void run() {
				log("stopIfNotInUse");
				synchronized (FRService.class) {
					// All three conditions must hold: no bound clients, status at or below ready
					// (stopped, starting or idle), and nothing queued in the engine.
					if ((getBindConnectionsCount() == 0) && 
								(getServiceStatus() <= FRServiceInterface.STATUS_READY) &&
								(!mEngineProxy.hasProcessingQueue())) {
						log("stopSelf");
						stopSelf();
					}
				}
			}
		});
	}

	private void addBindConnection() {
		synchronized (mBindConnections) {
			mBindConnections++;
		}
	}

	private void removeBindConnection() {
		synchronized (mBindConnections) {
			mBindConnections--;
		}
	}

	private int getBindConnectionsCount() {
		synchronized (mBindConnections) {
			return mBindConnections;
		}
	}

	void log(String msg) {
		Log.d("FRService", msg);
	}

	protected int getServiceStatus() {
		synchronized (mStatus) {
			return mStatus.intValue();
		}
	}

	private void setServiceStatus(int status) {
		// The log shows the old and new value, for example 3 -> 4 when processing starts.
		log("setServiceStatus " + mStatus + " -> " + status);
		synchronized (mStatus) {
			mStatus = status;
		}
		// Listeners are notified after the field is updated, so getServiceStatus inside the
		// broadcast returns the new value.
		sendStatusNotification();
		
		/*
		 * run the awake timer while processing, stop it when idle
		 */
		if (status == 4) {
			startAwakeTimer();
		} else if (status == 3) {
			stopAwakeTimer();
			stopIfNotInUse();
		}
	}

	private synchronized void startAwakeTimer() {
		// The null check makes repeated processing-state entries start only one timer.
		if (mAwakeTimer == null) {
			log("Start awake timer");
			// The timer is a daemon thread, so it does not keep the process alive. Its task runs
			// at once and then every ALIVE_TIMER_TIMEOUT ms, only logging the bind count.
			mAwakeTimer = new Timer("FRServiceTimer", true); 
			mAwakeTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					log("I'm alive with " + getBindConnectionsCount() + " connections");
				}
			}, 0, ALIVE_TIMER_TIMEOUT);
		}
	}

	private synchronized void stopAwakeTimer() {
		if (mAwakeTimer != null) {
			log("Stop awake timer");
			// cancel stops future runs, purge drops the cancelled tasks, and nulling the field
			// lets the next startAwakeTimer create a fresh timer.
			mAwakeTimer.cancel();
			mAwakeTimer.purge();
			mAwakeTimer = null;
		}
	}
	
	protected String getServiceVersion() {
		// The result has the form app version followed by the engine revision in parentheses, for
		// example "X (Y)".
		return FRResources.getAppVersion(this) + " (" + mEngineProxy.getComponentsRevision() + ")";
	}

	void sendStatusNotification() {
		synchronized (statusListeners) {
			final int N = statusListeners.beginBroadcast();
			for (int i = N - 1; i >= 0; i--) {
				try {
					statusListeners.getBroadcastItem(i).onServiceStatus(getServiceStatus());
				} catch (Exception e) {
					log("Failed to notify listener onServiceStatus: " + e.getMessage());
				}
			}
			statusListeners.finishBroadcast();
		}
	}
	
	private void handleIntentAction(Intent intent) {
		// A null intent, or one with no action, does nothing.
		if (intent == null || intent.getAction() == null) {
			return;
		}
		log(intent.getAction());
		/*
		 * process new pictures and videos reported by the camera
		 */
		if (intent.getAction().equals("android.hardware.action.NEW_PICTURE") || intent.getAction().equals("android.hardware.action.NEW_VIDEO")) {			
			
			String contentPath = getRealPathFromURI(intent.getData());
			// Nothing is queued when the path cannot be resolved or the engine proxy was never
			// created.
			if (contentPath != null && getServiceProxy() != null) {
				getServiceProxy().processFiles(new String[]{ contentPath }, 2);
			}
		}
	}

	private String getRealPathFromURI(Uri contentUri) {
		if (contentUri.toString().contains("file://")) return contentUri.toString().replace("file://", "");
		
	    String[] proj = { MediaColumns.DATA };
	    Cursor cursor = null;
	    try {
	        // The selection excludes rows in the best-shot bucket, so such an item yields an empty
	        // cursor and a null path, and it is not processed.
	        cursor = getContentResolver().query(contentUri, proj,
	        		//don't add best shot images!
                    Images.Media.BUCKET_ID + " != ?" ,
                    new String[] { Integer.toString(MediaSetUtils.getBestshotsBucketId(getApplicationContext())) },
	        		null, null);
	        String res = null;
	        // Only the first matching row's data column is used; a null or empty cursor leaves the
	        // result null.
	        if((cursor != null) && (cursor.moveToFirst())) res = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
	        return res;
				
		} catch (Exception e) {
		    // Query failures are printed and fall through to return null, and the finally block
		    // still closes the cursor.
		    e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}

		return null;
	}
}
