package com.motorola.android.dlna.avcontrolpoint;

import android.os.Handler;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.DlnaService;

/**
 * The AV control point: it finds nothing itself, but drives the ContentDirectory,
 * ConnectionManager, AVTransport and RenderingControl services of remote devices, and serves
 * local files through its VirtualDirectory. Results come to the Handler given to start().
 */
public interface DlnaAVControlPointService extends DlnaService {

	/**
	 * @return the interface of that name, or null when not started or the name is unknown
	 */
	public DlnaInterface getInterface(String interfaceName);

	public String[] getSupportedInterfaces();

	public void start(Handler callback, String networkInterface) throws DlnaException;

	public void subscribe(String udn, String eventType, int timeout) throws DlnaException;

	public void unsubscribe(String udn, String eventType, int timeout) throws DlnaException;
}
