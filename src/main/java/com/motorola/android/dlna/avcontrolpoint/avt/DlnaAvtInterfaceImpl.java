/*
 * Forwards AVTransport control requests for one native service to DlnaNative. Every control method
 * first checks its arguments and rejects bad ones with a DlnaException coded -4 before any native
 * call. It then logs the request and passes the stored service id, the session id and the
 * remaining arguments to the native method of the same name. Methods that take a serialNumber
 * return nothing and forward that number unchanged. The isActionAvailable and getAvailable*
 * methods return the native result directly. The only state is the service id fixed by the
 * constructor, so one instance can serve any number of sessions.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.utility.DlnaLog;

/**
 * No per-session data is kept here; the sessionId given to each call is the only thing that
 * selects the renderer session on the native side.
 */
public class DlnaAvtInterfaceImpl implements DlnaAvtInterface {

	/**
	 * Native service handle supplied once at construction and sent as the first argument of every
	 * DlnaNative call; nothing in this class reassigns it.
	 */
	private int mServiceId;

	public DlnaAvtInterfaceImpl(int serviceId) {
		mServiceId = serviceId;
	}

	@Override
	public String getInterfaceName() {
		// A fixed name that does not depend on mServiceId or on any session.
		return "AVTransport";
	}

	@Override
	public boolean isActionAvailable(int sessionId, String actionName)
			throws DlnaException {
		// Every argument failure in this class uses the same code -4, so a caller cannot tell from
		// the code alone which argument was wrong.
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		if (actionName == null || actionName.length() == 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("isActionAvailable() sessionId = " + sessionId + ", ActionName = "
				+ actionName);
		// The answer comes straight from native code on each call; nothing is cached here, so a
		// repeated query asks again.
		return DlnaNative.isActionAvailable(mServiceId, sessionId, actionName);
	}

	@Override
	public void getMediaInfo(int sessionId, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getMediaInfo(), sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		// Only sessionId is checked; serialNumber is any int, negatives included, and is handed to
		// native code as given.
		DlnaNative.getMediaInfo(mServiceId, sessionId, serialNumber);
	}

	@Override
	public void getTransportInfo(int sessionId, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getTransportInfo(), sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaNative.getTransportInfo(mServiceId, sessionId, serialNumber);

	}

	@Override
	public void getPositionInfo(int sessionId, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getPositionInfo(), sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaNative.getPositionInfo(mServiceId, sessionId, serialNumber);
	}

	@Override
	public void getCurrentPlayMode(int sessionId, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getCurrentPlayMode(), sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaNative.getCurrentPlayMode(mServiceId, sessionId, serialNumber);
	}

	@Override
	public void stop(int sessionId, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("stop() sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaNative.stop(mServiceId, sessionId, serialNumber);
	}

	@Override
	public void play(int sessionId, String playSpeed, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		// Only null or empty speeds are refused; the content, for example "1" or "abc", is not
		// matched against getAvailablePlaySpeed before it is sent.
		if (playSpeed == null || playSpeed.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("play() sessionId = " + sessionId + ", playSpeed="
				+ playSpeed + "serialNumber = " + serialNumber);
		DlnaNative.play(mServiceId, sessionId, playSpeed, serialNumber);
	}

	@Override
	public void pause(int sessionId, int serialNumber) throws DlnaException {

		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("pause() sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaNative.pause(mServiceId, sessionId, serialNumber);
	}

	@Override
	public void seek(int sessionId, String seekMode, String seekTarget,
			int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		// Both seek strings must be non-empty; whether seekTarget actually fits the format that
		// seekMode implies is left to the native side.
		if (seekMode == null || seekMode.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		if (seekTarget == null || seekTarget.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		// Logged in two lines: the ids first, then the mode and target strings.
		DlnaLog.info("seek() sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaLog.info("seek() seekMode = " + seekMode + ", seekTarget = "
				+ seekTarget);
		DlnaNative.seek(mServiceId, sessionId, seekMode, seekTarget,
				serialNumber);
	}

	@Override
	public void next(int sessionId, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("next() sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaNative.next(mServiceId, sessionId, serialNumber);
	}

	@Override
	public void previous(int sessionId, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("previous() sessionId = " + sessionId + ", serialNumber = "
				+ serialNumber);
		DlnaNative.previous(mServiceId, sessionId, serialNumber);
	}

	@Override
	public void setPlayMode(int sessionId, String playMode, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		// As with play, any non-empty mode passes; getAvailablePlayMode is not consulted here.
		if (playMode == null || playMode.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("setPlayMode() sessionId = " + sessionId + ", playMode ="
				+ playMode + ", serialNumber = " + serialNumber);
		DlnaNative.setPlayMode(mServiceId, sessionId, playMode, serialNumber);
	}

	@Override
	public void getAVTransportActions(int sessionId, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getAVTransportActions(), sessionId = " + sessionId
				+ ", serialNumber = " + serialNumber);
		DlnaNative.getAVTransportActions(mServiceId, sessionId, serialNumber);
	}

	@Override
	public String[] getAvailablePlayMode(int sessionId) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getAvailablePlayMode(), sessionId = " + sessionId);
		// The native array is returned as it is, with no copy or filtering in this method.
		return DlnaNative.getAvailablePlayMode(mServiceId, sessionId);
	}

	@Override
	public String[] getAvailablePlaySpeed(int sessionId) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getAvailablePlaySpeed(), sessionId = " + sessionId);
		return DlnaNative.getAvailablePlaySpeed(mServiceId, sessionId);
	}

	@Override
	public String[] getAvailableSeekMode(int sessionId) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getAvailableSeekMode(), sessionId = " + sessionId);
		return DlnaNative.getAvailableSeekMode(mServiceId, sessionId);
	}

	@Override
	public void setNextAVTransportURI(int sessionId,
			DlnaAvcpResourceProperties resource,
			DlnaAvcpObjectProperties objectProperties, int serialNumber)
			throws DlnaException {
		// Unlike the string parameters elsewhere, resource and objectProperties get no null check
		// here and go straight to native code.
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("setNextAVTransportURI(), sessionId = " + sessionId);
		DlnaNative.setNextAVTransportURI(mServiceId, sessionId, resource,
				objectProperties, serialNumber);
	}
}
