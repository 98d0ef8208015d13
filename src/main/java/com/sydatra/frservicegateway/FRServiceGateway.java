/*
 * Connects app code to a face-recognition service in its own component over Android service
 * binding, and exposes its queries and edits as blocking calls. GetMe hands out one process-wide
 * instance. connect registers a status listener on a private background handler thread and binds
 * the service when the state is DISCONNECTED. The binding callback wraps the binder, registers
 * three remote callback stubs, and steps a four-state status machine to READY; status, processing
 * and highlight-reel events then reach local listeners on that same handler thread. When the last
 * status listener disconnects, a timer unbinds and tears the instance down after
 * SHUTDOWN_TIMEOUT_MS. The query and edit methods refuse the main thread, and fall back to null,
 * false, -1 or no action when no binder is held or a remote call fails.
 */
package com.sydatra.frservicegateway;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.sydatra.frservice.FRService;
import com.sydatra.frserviceinterface.FRCloud;
import com.sydatra.frserviceinterface.FRCluster;
import com.sydatra.frserviceinterface.FRFacePosition;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.frserviceinterface.FRHighlightReelParameters;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRPerson;
import com.sydatra.frserviceinterface.FRServiceAPI;
import com.sydatra.frserviceinterface.FRServiceHighlightReelListener;
import com.sydatra.frserviceinterface.FRServiceInterface;
import com.sydatra.frserviceinterface.FRServiceListener;
import com.sydatra.frserviceinterface.FRServiceProcessingListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class FRServiceGateway {

	private static final String TAG = FRServiceGateway.class.getName();
	/**
	 * Delay between the last disconnect and release(). A connect that runs within this window
	 * cancels the pending shutdown and keeps the existing binding.
	 */
	private static final int SHUTDOWN_TIMEOUT_MS = 10000;

	/**
	 * Assigned from the binder in onServiceConnected and read without locking by the data methods,
	 * each of which checks it for null before calling through it.
	 */
	private FRServiceAPI mFRServiceAPI = null;
	/**
	 * States in the order a connection moves through them. Only entering READY or DISCONNECTED
	 * notifies status listeners; the two waiting states are silent.
	 */
	private enum ServiceStatus {
		SERVICE_STATUS_DISCONNECTED,
		SERVICE_STATUS_ISBOUND_WAITING_FOR_CONNECTED,
		SERVICE_STATUS_CONNECTED_WAITING_FOR_READY,
		SERVICE_STATUS_READY
	}
	/**
	 * Read and written only while holding the ServiceStatus class lock, in setServiceStatus and
	 * getServiceStatus.
	 */
	private ServiceStatus mStatus = ServiceStatus.SERVICE_STATUS_DISCONNECTED;
	/**
	 * Guarded by the class lock in GetMe and cleared by release(), so the GetMe call after a
	 * shutdown builds a new instance.
	 */
	private static FRServiceGateway mSingleton = null;
	private Context mContext = null;
	/**
	 * Created lazily by connect and quit by release(). All connect and disconnect work and every
	 * listener callback runs on this one thread, so those steps never overlap.
	 */
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	/**
	 * Non-null only while a shutdown is scheduled. Its identity is compared inside the scheduled
	 * task to detect a cancelled or replaced timer.
	 */
	private Timer mShutDownTimer;
	/**
	 * Used as a concurrent set, and the value is always true. Keys are iterated on the handler
	 * thread while other threads may add or remove them.
	 */
	private final ConcurrentHashMap<ServiceStatusListener, Boolean> mStatusListeners = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<ProcessingListener, Boolean> mProcessingListeners = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<HighlightReelListener, Boolean> mHighlightReelListeners = new ConcurrentHashMap<>();

	/**
	 * Keeps the application context rather than the caller's, because the instance is static and
	 * the binding outlives any single component.
	 */
	private FRServiceGateway(Context context) {
		mContext = context.getApplicationContext();
	}
	
	/**
	 * The context is used only when the instance is first created; later calls ignore it and
	 * return the existing instance.
	 */
	public static FRServiceGateway GetMe(Context context) {
		synchronized (FRServiceGateway.class) {
			if (mSingleton == null) {
				mSingleton = new FRServiceGateway(context);				
			}
			return mSingleton;
		}
	}
	
	/**
	 * Applies a status change under the ServiceStatus lock and posts the matching listener
	 * notification. Two guards drop transitions. READY to READY is ignored so listeners are not
	 * told twice. The bound-waiting state is accepted only from DISCONNECTED, and that case then
	 * falls through to the default. Every other transition, DISCONNECTED to DISCONNECTED included,
	 * is applied and notified.
	 */
	private void setServiceStatus(ServiceStatus status) {
		synchronized (ServiceStatus.class) {
			switch(status) {
				case SERVICE_STATUS_READY:
					if (mStatus == status) {
						return;	//the same status - so no status change
					} 
					break;
				case SERVICE_STATUS_ISBOUND_WAITING_FOR_CONNECTED:
					if (mStatus != ServiceStatus.SERVICE_STATUS_DISCONNECTED) {
						return;	//SERVICE_STATUS_ISBOUND_WAITING_FOR_CONNECTED can only be set from SERVICE_STATUS_DISCONNECTED
					}
					//if status is SERVICE_STATUS_DISCONNECTED it's ok			
				default:
					break;
			}
			Log.d(TAG, "setServiceStatus " + mStatus + " -> " + status);
			mStatus = status;
			// The status has already changed by this point. Without a handler (before connect, or
			// after release) the change happens without any notification.
			if (mHandler == null) {
				Log.e(TAG, "setServiceStatus handler is null");
				return;	//if there is no handler there is no client for onServiceConnected() callbacks
			}
			switch(mStatus) {
				case SERVICE_STATUS_READY:
					// Posting rather than calling directly runs listeners on the handler thread,
					// outside the ServiceStatus lock, and after any connect work already queued.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							for (ServiceStatusListener listener : mStatusListeners.keySet()) {
								listener.onServiceConnected();
							}
						}});
					break;
				case SERVICE_STATUS_DISCONNECTED:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							for (ServiceStatusListener listener : mStatusListeners.keySet()) {
								listener.onServiceDisconnected();
							}
						}});
					break;
				default:
					break;
			}
		}
	}
	
	private ServiceStatus getServiceStatus() {
		synchronized(ServiceStatus.class) {
			return mStatus;
		}
	}

	/**
	 * A null listener is ignored, and adding the same listener twice keeps one entry, so it gets
	 * each event once. Events are delivered on the handler thread.
	 */
	public void addProcessingListener(ProcessingListener listener) {
		if(listener != null) {
			mProcessingListeners.put(listener, true);
		}
	}

	public void removeProcessingListener(ProcessingListener listener) {
		mProcessingListeners.remove(listener);
	}

	/**
	 * Same rules as processing listeners: null is ignored and duplicates collapse into one entry.
	 */
	public void addHighlightReelListener(HighlightReelListener listener) {
		if(listener != null) {
			synchronized(mHighlightReelListeners) {
				mHighlightReelListeners.put(listener, true);
			}
		}
	}

	public void removeHighlightReelListener(HighlightReelListener listener) {
		synchronized (mHighlightReelListeners) {
			mHighlightReelListeners.remove(listener);
		}
	}

	/**
	 * Returns before any binding happens; the real work is queued on the handler thread. The
	 * thread is created under the instance lock, so concurrent first calls create only one. A null
	 * listener is rejected later inside the queued task.
	 */
	public synchronized void connect(final ServiceStatusListener listener) {
		if (mHandler == null) {
			// Runs at background priority, so listener callbacks and bind work do not compete with
			// the UI thread.
			mHandlerThread = new HandlerThread(FRServiceGateway.class.getName(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "connect()");
				if (listener == null) {
					Log.e(TAG, "connect() with empty listener, ignored");
					return;
				}
				// Registered before the status is checked, so a READY transition posted later by
				// setServiceStatus also reaches this listener.
				mStatusListeners.put(listener, true);

				// Cancels a shutdown pending from an earlier last disconnect, so a quick reconnect
				// reuses the live binding.
				stopShutdownTimer();

				// READY notifies just this listener, because the others were already told.
				// DISCONNECTED starts a bind. The two waiting states need nothing more: the
				// listener is registered and will be notified when READY is set.
				switch (getServiceStatus()) {
					case SERVICE_STATUS_READY:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onServiceConnected();
								}
							}
						});
						break;
					case SERVICE_STATUS_DISCONNECTED:
						doBindService();
						break;
				}

				Log.d(TAG, "connections = " + mStatusListeners.size());
			}
		});
	}
	
	/**
	 * Does nothing if connect was never called, because no handler exists yet. Removing a listener
	 * that was never registered is only logged.
	 */
	public synchronized void disconnect(final ServiceStatusListener listener) {
		if (mHandler != null)
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "disconnect()");
					if (listener == null) {
						Log.e(TAG, "disconnect() with empty listener, ignored");
						return;
					}
					if (mStatusListeners.remove(listener) == null) {
						Log.e(TAG, "disconnect() this client is not registered: " + listener);
					}

					// Example: with two listeners connected, the first disconnect leaves a size of
					// 1 and starts no timer. The second leaves 0 and schedules release() for 10000
					// ms later, unless a connect runs first.
					if (mStatusListeners.isEmpty()) {
						startShutdownTimer();
					}

					Log.d(TAG, "connections = " + mStatusListeners.size());
				}
			});
	}

	/**
	 * Unbinding comes first, while mHandler is still set, so the DISCONNECTED notification can be
	 * posted. quitSafely then lets that already-queued message run before the looper stops.
	 * Clearing mSingleton makes the next GetMe create a new instance.
	 */
	private synchronized void release() {
		doUnbindService();
		mSingleton = null;

		if (mHandlerThread != null)
			mHandlerThread.quitSafely();

		mHandlerThread = null;
		mHandler = null;
	}

	/**
	 * Reuses an existing Timer if one is set. Each task captures the timer it was scheduled on and
	 * does nothing if mShutDownTimer no longer refers to it. That covers a stop followed by a new
	 * disconnect that created a different timer. The daemon timer thread does not keep the process
	 * alive on its own.
	 */
	private synchronized void startShutdownTimer() {
		if (mShutDownTimer == null) {
			mShutDownTimer = new Timer(true);
		}
		final Timer timer = mShutDownTimer;

		mShutDownTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						Log.d(TAG, "Executing shutdown by timer");

						// Uses the same monitor as stopShutdownTimer and connect/disconnect. A
						// concurrent stop therefore runs either fully before this block, so the
						// task returns, or after it, finding the field already null.
						synchronized (FRServiceGateway.this) {
							if (mShutDownTimer != timer) {
								return;
							}
							mShutDownTimer.cancel();
							mShutDownTimer = null;

							release();
						}
					}
				}, SHUTDOWN_TIMEOUT_MS);
	}

	/**
	 * Cancelling discards any scheduled shutdown task. Nulling the field makes a task already
	 * running see a mismatch and return.
	 */
	private synchronized void stopShutdownTimer() {
		if (mShutDownTimer != null) {
			mShutDownTimer.cancel();
			mShutDownTimer = null;
		}
	}

	/**
	 * Runs on the handler thread from connect. The state moves to bound-waiting only when
	 * bindService returns true. On false or an exception it stays DISCONNECTED, so the next
	 * connect tries to bind again.
	 */
	private void doBindService() {
		Log.d(TAG, "doBindService()");
		try {
			Intent intent = new Intent(mContext, FRService.class);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			if (mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
				setServiceStatus(ServiceStatus.SERVICE_STATUS_ISBOUND_WAITING_FOR_CONNECTED);
			}
		} catch (Exception e) {
			Log.d(TAG, "doBindService exception: " + e.getMessage());
		}					
	}
	
	/**
	 * Remote listeners are removed first, while the binder may still be usable. An unbind failure
	 * is printed and ignored, and the status still becomes DISCONNECTED, which notifies status
	 * listeners. Called from release() and from the binding's disconnect callback.
	 */
	private void doUnbindService() {
		Log.d(TAG, "doUnbindService()");
		unregisterServiceListeners();
		try {
			mContext.unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setServiceStatus(ServiceStatus.SERVICE_STATUS_DISCONNECTED);
	}
	
	/**
	 * A RemoteException stops registration at that call, so stubs registered before it stay
	 * registered; it is only logged.
	 */
	private void registerServiceListeners() {
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.addListener(mFRServiceListener);
				mFRServiceAPI.addProcessingListener(mFRProcessingListener);
				mFRServiceAPI.addHighlightReelListener(mFRHighlightReelListener);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Failed to register service listeners: " + e.getMessage());
		}
	}
	
	/**
	 * Catches any Exception, not just RemoteException, so teardown in doUnbindService always
	 * reaches the unbind and the status change.
	 */
	private void unregisterServiceListeners() {
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.removeListener(mFRServiceListener);
				mFRServiceAPI.removeProcessingListener(mFRProcessingListener);
				mFRServiceAPI.removeHighlightReelListener(mFRHighlightReelListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to unregister service listeners: " + e.getMessage());
		}
	}
	
	/**
	 * Remote status callback, run on a binder thread. It promotes to READY only from
	 * CONNECTED_WAITING_FOR_READY. Reports that arrive before onServiceConnected has set that
	 * state, or after READY, therefore change nothing.
	 */
	private final FRServiceListener.Stub mFRServiceListener = new FRServiceListener.Stub() {
        @Override
        public void onServiceStatus(int status) throws RemoteException {
        	// service status values from 3 on mean the service is ready
        	if (status >= FRServiceInterface.STATUS_READY) {
	    		if (getServiceStatus() == ServiceStatus.SERVICE_STATUS_CONNECTED_WAITING_FOR_READY) {
	    			setServiceStatus(ServiceStatus.SERVICE_STATUS_READY);
	    		}	    			
        	}
        }		
	};
	
	/**
	 * Forwards each remote processing event by posting it to the handler, so local listeners never
	 * run on binder threads. If no handler is set, the event is dropped.
	 */
	private final FRServiceProcessingListener.Stub mFRProcessingListener = new FRServiceProcessingListener.Stub() {
		@Override
		public void onProcessingStopped() throws RemoteException {
			// A local copy means the null check and the post use the same reference, even if
			// release() clears the field between them.
			final Handler handler = mHandler;
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						for(ProcessingListener listener : mProcessingListeners.keySet()) {
							listener.onProcessingStopped();
						}
					}
				});
			}
		}
		@Override
		public void onProcessingStarted() throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						for(ProcessingListener listener : mProcessingListeners.keySet()) {
							listener.onProcessingStarted();
						}
					}
				});
			}
		}
		@Override
		public void onProcessingProgress(final String path, final double percent, final double speed) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						for(ProcessingListener listener : mProcessingListeners.keySet()) {
							listener.onProcessingProgress(path, percent, speed);
						}
					}
				});
			}
		}
		@Override
		public void onItemProcessed(final long itemId, final String path) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						for(ProcessingListener listener : mProcessingListeners.keySet()) {
							listener.onItemProcessed(itemId, path);
						}
					}
				});				
			}
		}
		
		@Override
		public void onClustersTagChanged(final long[] clusterIds, final long personId) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						for(ProcessingListener listener : mProcessingListeners.keySet()) {
							listener.onClustersTagChanged(clusterIds, personId);
						}
					}
				});				
			}
		}
		@Override
		public void onItemProcessingError(final String path) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						for(ProcessingListener listener : mProcessingListeners.keySet()) {
							listener.onItemProcessingError(path);
						}
					}
				});
			}
		}
	};

	/**
	 * Forwards highlight-reel generation events to local listeners the same way, via the handler
	 * thread.
	 */
	private final FRServiceHighlightReelListener.Stub mFRHighlightReelListener = new FRServiceHighlightReelListener.Stub() {
		@Override
		public void onGenerationStarted(final int sessionID) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						for(HighlightReelListener listener : mHighlightReelListeners.keySet()) {
							listener.onGenerationStarted(sessionID);
						}
					}
				});
			}
		}

		@Override
		public void onGenerationFinished(final int sessionID, final FRHighlightReelParameters parameters, final FRHighlightReelIndex index) throws RemoteException {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						for(HighlightReelListener listener : mHighlightReelListeners.keySet()) {
							listener.onGenerationFinished(sessionID, parameters, index);
						}
					}
				});
			}
		}
	};

	/**
	 * Callbacks arrive on the app's main thread. They turn the raw binder into mFRServiceAPI and
	 * drive the status machine past the bound-waiting state.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected()");
			mFRServiceAPI = FRServiceAPI.Stub.asInterface(service);
			// Stubs are registered before the status changes, so events emitted once the service
			// is ready are already routed.
			registerServiceListeners();
			
			// The state is set to waiting-for-ready first, then the current status is asked for.
			// If the service is already ready, READY is set here; otherwise onServiceStatus will
			// set it. If both paths fire, the READY-to-READY guard suppresses the second
			// notification.
			setServiceStatus(ServiceStatus.SERVICE_STATUS_CONNECTED_WAITING_FOR_READY);
	        try {
	        	if (mFRServiceAPI.getStatus() >= FRServiceInterface.STATUS_READY) {
		    		setServiceStatus(ServiceStatus.SERVICE_STATUS_READY);	        		
	        	}
	        } catch (RemoteException e) {
				Log.e(TAG, "Failed to request service status: " + e.getMessage());
			}
		}

		// Unbinds fully and reports DISCONNECTED. Nothing rebinds here; the next connect call
		// binds again, since it binds only in the DISCONNECTED state.
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected()");
			doUnbindService();
		}
	};
	
	/**
	 * True only in READY, not while merely bound or waiting for the service to be ready.
	 */
	public boolean isServiceConnected() {
		return getServiceStatus() == ServiceStatus.SERVICE_STATUS_READY;
	}

	/**
	 * Returns the service's result, or -1 when no binder is held or the call throws.
	 */
	public int createHighlightReel(List<FRHighlightReelMediaList> mediaList, long highlightReelId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.createHighlightReel(mediaList, highlightReelId);
			}
		} catch (Exception e) {
			Log.e(TAG, "createHighlightReel() exception: ", e);
		}
		return -1;
	}

	public void updateHighlightReelDuration(int sessionID, int duration) {
		assertNonUIThread();
		try {

			if (mFRServiceAPI != null) {
				mFRServiceAPI.updateHighlightReelDuration(sessionID, duration);
			}
		} catch (Exception e) {
			Log.e(TAG, "updateHighlightReelDuration() exception: ", e);
		}
	}

	public void updateHighlightReelMediaIds(int sessionID, long[] mediaIds) {
		assertNonUIThread();
		try {

			if (mFRServiceAPI != null) {
				mFRServiceAPI.updateHighlightReelMediaIds(sessionID, mediaIds);
			}
		} catch (Exception e) {
			Log.e(TAG, "updateHighlightReelMediaIds() exception: ", e);
		}
	}

	/**
	 * The list is converted before the binder check, so a null list raises inside the try and is
	 * only logged.
	 */
	public void updateHighlightReelPersons(int sessionID, List<FRCloud> personFRClouds) {
		assertNonUIThread();
		try {
			FRCloud[] frClouds = personFRClouds.toArray(new FRCloud[personFRClouds.size()]);
			if (mFRServiceAPI != null) {
				mFRServiceAPI.updateHighlightReelPersons(sessionID, frClouds);
			}
		} catch (Exception e) {
			Log.e(TAG, "updateHighlightReelMediaIds() exception: ", e);
		}
	}

	public void saveHighlightReel(int sessionID, long destMediaID) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.saveHighlightReel(sessionID, destMediaID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelHighlightReel(int sessionID) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.cancelHighlightReel(sessionID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The remote call takes the file path first and the session id second, the reverse of this
	 * method's parameters.
	 */
	public void addHighlightReelFile(int sessionID, String filePath) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.addHighlightReelFile(filePath, sessionID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null result can also mean no binder or a failed call, so callers cannot tell those cases
	 * apart from a null returned by the service.
	 */
	public FRPerson[] getPersonsListByMediaId(long mediaId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getPersonsListByMediaId(mediaId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public FRPerson[] getPersonsListByMediaIds(long[] mediaIds) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getPersonsListByMediaIds(mediaIds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public FRPerson[] getTaggedPersonsList() {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getTaggedPersonsList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public FRPerson[] getPersonsList() {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getPersonsList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public FRPerson getPersonById(long id) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getPersonById(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public FRPerson getPersonByName(String name) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getPersonByName(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void removePerson(long personId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.removePerson(personId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void renamePerson(long personId, String personName) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.renamePerson(personId, personName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the person's uncropped thumbnail; the overload below asks for one bounded by the
	 * given width and height.
	 */
	public Bitmap getPersonBitmap(long personId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getPersonThumbnail(personId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The size bounds are passed through unchanged; any scaling or cropping is done by the
	 * service.
	 */
	public Bitmap getPersonBitmap(long personId, int desiredMaxWidth, int desiredMaxHeight) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getPersonThumbnailCropped(personId, desiredMaxWidth, desiredMaxHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public long[] getFaceIdsByClusterId(long clusterId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getFaceIdsByClusterId(clusterId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public long[] getFaceIdsByClusterIds(long[] clusterIds) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getFaceIdsByClusterIds(clusterIds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Bitmap getFaceBitmap(long faceId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getFaceThumbnail(faceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Bitmap getFaceBitmap(long faceId, int desiredMaxWidth, int desiredMaxHeight) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getFaceThumbnailCropped(faceId, desiredMaxWidth, desiredMaxHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	

	public Bitmap getClusterBitmap(long clusterId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getClusterThumbnail(clusterId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Bitmap getClusterBitmap(long clusterId, int desiredMaxWidth, int desiredMaxHeight) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getClusterThumbnailCropped(clusterId, desiredMaxWidth, desiredMaxHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A null or empty path returns null without contacting the service.
	 */
	public FRMedia getMediaByPath(String path) {
		FRMedia media = null;
		assertNonUIThread();
		if (path != null && !path.isEmpty())
		{
			try {
				if (mFRServiceAPI != null) {
					media = mFRServiceAPI.getMediaByPath(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return media;
	}

	public FRMedia getMediaById(long id) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				return mFRServiceAPI.getMediaById(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Catches only RemoteException, so other runtime exceptions reach the caller, unlike most
	 * methods here. It returns false when no binder is held.
	 */
	public boolean isFileProcessed(String path) {
		assertNonUIThread();
		boolean isProcessed = false;
		try {
			if (mFRServiceAPI != null) {
				isProcessed = mFRServiceAPI.isFileProcessed(path);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isProcessed;
	}
	
	/**
	 * As in isFileProcessed, only RemoteException is caught; paths and priority go to the service
	 * unchanged.
	 */
	public void processFiles(String[] paths, int priority) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.processFiles(paths, priority);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void cancelProcessing() {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.cancelProcessing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FRMedia[] getMediaList() {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getMediaList();
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return null;
	}
	
	public FRMedia[] getMediaListByType(short mediaType) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getMediaListByType(mediaType);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return null;
	}

	public FRMedia[] getMediaListByIds(long[] ids) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getMediaListByIds(ids);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return null;
	}
	
	public FRMedia[] getUntaggedMediaList() {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getUntaggedMediaList();
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return null;
	}

	public FRMedia[] getMediaListByPersonId(long personId) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getMediaListByPersonId(personId);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return null;
		
	}
	
	public void removeMedias(long[] mediaIds) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		mFRServiceAPI.removeMedias(mediaIds);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
	}
	
	public FRCloud[] getPeopleClouds(int scale) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getPeopleClouds(scale);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return null;
	}
	
	public void tagClustersByContactName(long[] clusterIdList, String contactName) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		mFRServiceAPI.tagClustersByContactName(clusterIdList, contactName);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
	}

	public void tagClustersByPersonId(long[] clusterIdList, long personId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.tagClustersByPersonId(clusterIdList, personId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes two remote calls, looking up the person's cluster ids and then untagging them. A null
	 * id list skips the second call. The pair is not atomic, so clusters tagged between the two
	 * calls are not untagged.
	 */
	public void untagPerson(long personId) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				long[] clusterIdList = mFRServiceAPI.getClustersIdsForPersonId(personId);
				if (clusterIdList != null) {
					mFRServiceAPI.untagClusters(clusterIdList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public long[] getClustersIdsForMediaId(long id) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getClustersIdsForMediaId(id);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return null;
	}

	public long[] getClustersIdsForMediaIds(long[] ids) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getClustersIdsForMediaIds(ids);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return null;
	}

	public long[] getClustersIdsForPersonId(long personId) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getClustersIdsForPersonId(personId);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return null;
	}
	
	public FRCluster[] getSimilarClusters(long[] clusterIds) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getSimilarClusters(clusterIds);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return null;
	}

	/**
	 * Returns false when no binder is held or the call fails, the same as when no similar clusters
	 * exist.
	 */
	public boolean similarClustersExist(long clusterId) {
		boolean exist = false;
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		exist = mFRServiceAPI.similarClustersExist(clusterId);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return exist;
	}

	public FRCluster getClusterById(long id) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getClusterById(id);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return null;
	}

	public FRFacePosition[] getFaceIndex(long id) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null) {
        		return mFRServiceAPI.getFaceIndex(id);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
		return null;
	}

	/**
	 * A null id list is filtered here and never reaches the service.
	 */
	public void untagClusters(long[] clusterIdList) {
		assertNonUIThread();
        try {
        	if (mFRServiceAPI != null && clusterIdList != null) {
        		mFRServiceAPI.untagClusters(clusterIdList);
        	}
        } catch (Exception e) {
			e.printStackTrace();
        }
	}

	/**
	 * Null cluster ids return null without a remote call.
	 */
	public FRPerson[] getSuggestions(long[] clusterIds) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null && clusterIds != null) {
					return mFRServiceAPI.getSuggestions(clusterIds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void updateMediaPath(long mediaId, String mediaPath) {
		assertNonUIThread();
		try {
			if (mFRServiceAPI != null) {
				mFRServiceAPI.updateMediaPath(mediaId, mediaPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binder calls block until the service answers, so all data methods call this first, before
	 * their try block. The AssertionError is an Error, so the catch(Exception) blocks would not
	 * swallow it anyway, and it reaches the caller.
	 */
	private static void assertNonUIThread() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new AssertionError("Must be run on non-UI thread");
		}
	}

	/**
	 * Callbacks run on the gateway's background handler thread, not the UI thread.
	 * onServiceConnected fires once per READY transition and onServiceDisconnected on each
	 * DISCONNECTED one.
	 */
	public interface ServiceStatusListener {
		public void onServiceConnected();
		public void onServiceDisconnected();
	}
	
	/**
	 * Called on the gateway's background handler thread, in the order the service sent the events.
	 * UI work must be moved to the main thread by the implementer.
	 */
	public interface ProcessingListener {
		public void onProcessingStarted();
		public void onProcessingStopped();
		public void onProcessingProgress(String path, double percent, double speed);
		public void onItemProcessed(long itemId, String path);
		public void onClustersTagChanged(long[] clusterIds, long personId);
		public void onItemProcessingError(String path);
	}

	/**
	 * Called on the gateway's background handler thread; the session id is the one the service
	 * reports for the generation.
	 */
	public interface HighlightReelListener {
		public void onGenerationFinished(int sessionID, FRHighlightReelParameters previewParameters, FRHighlightReelIndex highlightReelIndex);
		public void onGenerationStarted(int sessionID);
	}
}
