package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;

/**
 * The ConnectionManager of a remote device, and the play-to sessions built on it.
 */
public interface DlnaCmsInterface extends DlnaInterface {

	public void getProtocolInfo(String udn, int trackId) throws DlnaException;

	public void terminateSession(int sessionId) throws DlnaException;

	public void subscribeSession(int sessionId, String subscribingSessionType, int trackId) throws DlnaException;

	public void unsubscribeSession(int sessionId, String subscribingSessionType, int trackId) throws DlnaException;

	/**
	 * Opens a session that plays the resource of the server msUDN (null: this phone) on the
	 * renderer mrUDN.
	 */
	public void playTo(DlnaAvcpResourceProperties resourceItem, DlnaAvcpObjectProperties dlnaObject,
			String msUDN, String mrUDN, int trackId) throws DlnaException;
}
