package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;

/**
 * Client-side contract for the AVTransport actions of a media renderer. Every method rejects a
 * negative sessionId with DlnaException, while 0 is accepted. Required string arguments must be
 * non-null and non-empty. Methods that take a serialNumber return void, so their results do not
 * come back from the call itself. Only isActionAvailable and the three getAvailable* queries hand
 * a value straight back. serialNumber carries no documented range. For setNextAVTransportURI, only
 * the sessionId is documented as checked, not the resource or objectProperties.
 */
public interface DlnaAvtInterface extends DlnaInterface {

	/**
	 * Query availability of an AVTransport action on the targeted media
	 * renderer.
	 * 
	 * @param sessionId
	 *            The session id
	 * @param action
	 *            The name of the targeted action
	 * @return true if the action is available
	 * @throws DlnaException
	 *             if the sessionId is less than 0 or the action is null or has
	 *             0 length
	 */
	public boolean isActionAvailable(int sessionId, String action)
			throws DlnaException;

	/**
	 * Query the media information currently used on the targeted media
	 * renderer.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void getMediaInfo(int sessionId, int serialNumber)
			throws DlnaException;

	/**
	 * Query the transport information about the media renderer.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void getTransportInfo(int sessionId, int serialNumber)
			throws DlnaException;

	/**
	 * Query the position information of the media on the media renderer.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void getPositionInfo(int sessionId, int serialNumber)
			throws DlnaException;

	/**
	 * Query the current playback mode on the media renderer.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void getCurrentPlayMode(int sessionId, int serialNumber)
			throws DlnaException;

	/**
	 * Stop the playing media on the media renderer device.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void stop(int sessionId, int serialNumber) throws DlnaException;

	/**
	 * Start playing back on the media renderer device.
	 * 
	 * @param sessionId
	 * @param playSpeed
	 *            The play speed
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0 or the playSpeed is null or
	 *             has 0 length
	 */
	public void play(int sessionId, String playSpeed, int serialNumber)
			throws DlnaException;

	/**
	 * Pause the playing media on the media renderer device.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void pause(int sessionId, int serialNumber) throws DlnaException;

	/**
	 * Move the position of playback to the target defined in seekTarget with
	 * the given seekMode.
	 * 
	 * @param sessionId
	 * @param seekMode
	 *            The seek mode
	 * @param seekTarget
	 *            The targeted seek position, formatted according to the
	 *            seekMode
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0 or the seekMode or the
	 *             seekTarget is null or has 0 length
	 */

	public void seek(int sessionId, String seekMode, String seekTarget,
			int serialNumber) throws DlnaException;

	/**
	 * Move playback position to the next playback object.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void next(int sessionId, int serialNumber) throws DlnaException;

	/**
	 * Move playback position to the previous playback object.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void previous(int sessionId, int serialNumber) throws DlnaException;

	/**
	 * Set the playback mode on the media renderer device.
	 * 
	 * @param sessionId
	 * @param playMode
	 *            The playback playMode to be set.
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0 or the playMode is null or
	 *             has 0 length
	 */
	public void setPlayMode(int sessionId, String playMode, int serialNumber)
			throws DlnaException;

	/**
	 * Query the transport actions on the media renderer.
	 * 
	 * @param sessionId
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void getAVTransportActions(int sessionId, int serialNumber)
			throws DlnaException;

	/**
	 * Play mode list query action.
	 * 
	 * @param sessionId
	 * @return The available play modes.
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public String[] getAvailablePlayMode(int sessionId) throws DlnaException;

	/**
	 * Play speed list query action.
	 * 
	 * @param sessionId
	 * @return The available play speeds.
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public String[] getAvailablePlaySpeed(int sessionId) throws DlnaException;

	/**
	 * Seek mode list query action.
	 * 
	 * @param sessionId
	 * @return The available seek modes.
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public String[] getAvailableSeekMode(int sessionId) throws DlnaException;

	/**
	 * Set the next transport URI on the media renderer.
	 * 
	 * @param sessionId
	 * @param resource
	 *            The information of the resource object
	 * @param objectProperties
	 *            The basic information of the object
	 * @param serialNumber
	 * @throws DlnaException
	 *             if the sessionId is less than 0
	 */

	public void setNextAVTransportURI(int sessionId,
			DlnaAvcpResourceProperties resource,
			DlnaAvcpObjectProperties objectProperties, int serialNumber)
			throws DlnaException;
}
