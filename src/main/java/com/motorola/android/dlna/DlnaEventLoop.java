package com.motorola.android.dlna;

import android.os.Handler;
import android.os.Message;

import com.motorola.android.dlna.utility.DlnaLog;

import java.util.HashMap;

/**
 * DlnaEventLoop performs the following functionality,
 *
 * 1. listen to all the events
 * 2. dispatch the event to the upper layer according the serviceID.
 *
 */

public class DlnaEventLoop {

	/**
	 * Created at class load, when sReference is still 0, so the constructor always allocates
	 * sHandlers.
	 */
	private static DlnaEventLoop sInstance = new DlnaEventLoop();
	private static HashMap<String, Handler> sHandlers;
	private static Thread sThread = null;
	private static volatile boolean sInterrupted = false;
	private static int sReference = 0;

	//shutdown state indicates the DlnaEventLoop may enter a
	//state which nobody receive the ShutDown Notification
	//that means there are some critical exception captured.
	private static boolean sShutDownState = true;

	private DlnaEventLoop() {
		if (sReference == 0) {
			sHandlers = new HashMap<String, Handler>();
		}
	}

	public static synchronized DlnaEventLoop getInstance() {
		return sInstance;
	}

	protected void finalize() throws Throwable {
		DlnaLog.info("Enter finalize()");
		super.finalize();
	}

	/**
	 * start dlna event loop to listen and handle events
	 *
	 * @param serviceId
	 * @param handler
	 */
	public synchronized void start(int serviceId, Handler handler) {
		// The handler is keyed by the service id as a decimal string, matching the lookup done for
		// each received event.
		DlnaLog.info("start(), mReference=" + sReference);

		// A null handler registers nothing and leaves the reference count unchanged.
		if (handler == null) {
			DlnaLog.info("start -- handler is null");
			return;
		}

		// A loop that has decided to exit is let finish first, so its cleanup does not clear this
		// handler; the loop thread takes this lock no more once sInterrupted is set.
		if (sThread != null && sInterrupted) {
			try {
				sThread.join();
			} catch (InterruptedException e) {
				DlnaLog.info("Interrupted waiting for Event Loop thread to join");
			}
		}

		sHandlers.put(Integer.toString(serviceId), handler);
		sReference++;

		if(sShutDownState) {
			DlnaLog.info("start -- DlnaEventLoop enters in working state" );
			sShutDownState = false;
		}

		// At most one loop thread exists. Later calls only add their handler to the running loop.
		if (sThread != null) {
			DlnaLog.info("mThread is not null, exit!");
			return;
		}

		DlnaLog.info("try to create a new Thread");
		sThread = new Thread("Dlna Event Loop") {
			public void run() {
				DlnaLog.info("run()");

				while (sInterrupted != true) {

					DlnaEvent event = null;

					try {
						// Inside the anonymous Thread, "this" is the thread object, so this lock
						// does not block start() or stop().
						synchronized (this) {
							event = DlnaNative.recvEvent();
						}

					} catch (DlnaException exp) {
						DlnaLog.debug("Caught exception" + exp.getMessage());

						//if some critical exception happen, need to set the event loop stop flag
						event = null;
						sInterrupted = true;
					}


					if (event == null) {
						DlnaLog.info("Assert: event == null, continue...");
						continue;
					}

					DlnaLog.info("receive event from JNI event type:" + event.eventType() + "ServiceID" + event.serviceId());
					// The handler is looked up before stop() removes it, so the shutdown or
					// stopped event still reaches the owning service.
					Handler handler =  sHandlers.get(Integer.toString(event.serviceId()));

					// Shutdown notification
					if (10 == event.eventType()) {
						DlnaLog.info("Receive Shutdown notification");

						if(sShutDownState == false) {
							DlnaLog.info("Receive Shutdown notification change to shutdown state" );
							synchronized(this) {
								sShutDownState = true;
							}						
						}
						DlnaLog.info("Stop the event loop for shutdownNotification ");
						sInstance.stop(event.serviceId());
					
						//stop when there is no more service start
						synchronized (sInstance) {
							if(0 == sReference) {
								DlnaLog.info("There isn't any service alived, exit event loop ");
								sInterrupted = true;
							}
						}
					}
					// STOP Event Loop when there is no more other services running.
					else if (event.eventType() == 209 || event.eventType() == 106
							|| event.eventType() == 309 || event.eventType() == 600) {
						DlnaLog.info("Receive Service stopped notification");
						sInstance.stop(event.serviceId());
						DlnaLog.info("Check if the all services have been stopped,sReference =" + sReference);
						synchronized (sInstance) {
							if (0 == sReference) {
								DlnaLog.info("There isn't any service alived, exit event loop ");
								sInterrupted = true;
							}
						}
					}															
							
					if (handler != null) {
						Message message = Message.obtain(handler);
						message.what = event.eventType();
						message.obj = event;
						message.sendToTarget();
					}
				}
				if(sShutDownState == false) {
					DlnaLog.info("There is critial exception or shutdown Notification, so change to shutdown state" );
					synchronized (this) {
						sShutDownState = true;
					}
				}

				// Cleanup resets all shared state, and the null sThread lets the next start()
				// create a new thread.
				synchronized (this) {
					DlnaLog.info("Stop the event loop ");
					DlnaLog.info("close Channel ");
					DlnaNative.closeChannel();
					sHandlers.clear();
					sReference = 0;
					Thread moribund = sThread;
					sThread = null;

					if (moribund != null) {
						DlnaLog.info("sReference ="+sReference);
						sInterrupted = true;

						try {
							moribund.join(1000);
						} catch (InterruptedException e) {
							DlnaLog.info("Interrupted waiting for Event Loop thread to join");
						}
					}
					DlnaLog.info("Event Loop thread finished");
				}
			}
		};

		// Cleared before starting, so a loop that ended on an exception can run again.
		sInterrupted = false;
		sThread.start();
	}

	/**
	 * Unknown ids are ignored. The count drops only when an entry is actually removed.
	 */
	public synchronized void stop(int serviceId)  {

		if (sHandlers.containsKey( Integer.toString( serviceId ) ) ) {				
			sHandlers.remove( Integer.toString( serviceId ) );
			sReference-- ;
			DlnaLog.info("stop service -> " + Integer.toString(serviceId));		
		}
	}
	
	/**
	 * True from thread creation until the loop's cleanup clears sThread.
	 */
	public synchronized boolean isEventLoopRunning() {
		DlnaLog.info("isEventLoopRunning()");

		return (sThread == null)?false:true;
	}

	public synchronized boolean isInShutDownState(){
		return sShutDownState;
	}
}
