/*
 * Adapts a rendering-control interface onto static DlnaNative calls. Every public operation checks
 * its arguments, writes an info log line, then forwards to DlnaNative with the service ID captured
 * at construction put in front of the other arguments. Apart from that ID no state is kept between
 * calls, so the methods may be called in any order. Operations that take a serialNumber return
 * void here and pass the number on unchanged, while the query methods return whatever the native
 * call gives back.
 */
package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpValueRange;
import com.motorola.android.dlna.utility.DlnaLog;

public class DlnaRcsInterfaceImpl implements DlnaRcsInterface {
	/**
	 * Set once in the constructor and passed as the first argument of every native call, so one
	 * instance always addresses the same native service.
	 */
	private int mServiceId;
	
	public DlnaRcsInterfaceImpl(int serviceId)
	{
		this.mServiceId = serviceId;		
	}
	
	/**
	 * Fixed name, independent of mServiceId and of any session.
	 */
	@Override
	public String getInterfaceName()
	{
		return "RenderingControl";
	}
	
	@Override
	public String[] getAvailableChannels(int sessionId) throws DlnaException {
		// Session 0 is accepted; only negative IDs are rejected, with error code -4, before
		// anything is logged or sent to native code.
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		
		DlnaLog.info("setVolume() sessionId = " + sessionId);
		
		// The array comes straight from native code, with no copy or null check made here.
		return DlnaNative.getAvailableChannels(mServiceId, sessionId);
	}

	@Override
	public String[] getAvailableVideoFeatures(int sessionId) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}
		
		DlnaLog.info("getVideoFeatures() sessionId = " + sessionId);
		
		return DlnaNative.getVideoFeatures(mServiceId, sessionId);
	}

	/**
	 * After validation the request goes to native code with serialNumber unchanged, and nothing is
	 * returned, so a caller gets no loudness value from this method itself.
	 */
	@Override
	public void getLoudness(int sessionId, String channel, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		// A null channel is caught by the first test before length() is called, so null and ""
		// both raise the same -4 exception; a whitespace-only string such as " " passes.
		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("getLoudness() sessionId = " + sessionId + ", channel = " + channel + ", serialNumber = " + serialNumber);
		
		DlnaNative.getLoudness(mServiceId, sessionId, channel, serialNumber);
	}

	@Override
	public void getMute(int sessionId, String channel, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("getMute() sessionId = " + sessionId + ", channel = " + channel + ", serialNumber = " + serialNumber);
		
		DlnaNative.getMute(mServiceId, sessionId, channel, serialNumber);
	}

	/**
	 * Same checks as the channel getters, but the required non-empty string is an action name;
	 * serialNumber is forwarded unchecked.
	 */
	@Override
	public void getVideoFeatureValue(int sessionId, String actionName, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (actionName == null || actionName.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("getVideoFeatureValue() sessionId = " + sessionId + ", actionName = " + actionName + ", serialNumber = " + serialNumber);
		
		DlnaNative.getVideoFeatureValue(mServiceId, sessionId, actionName, serialNumber);
	}

	/**
	 * Unlike the serialNumber-based getters, this returns the range object from native code
	 * directly to the caller.
	 */
	@Override
	public DlnaAvcpValueRange getVideoFeatureValueRange(int sessionId, String valueRangeType) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (valueRangeType == null || valueRangeType.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("getVideoFeatureValueRange() sessionId = " + sessionId + ", valueRangeType = " + valueRangeType);
		
		return DlnaNative.getVideoFeatureValueRange(mServiceId, sessionId, valueRangeType);
	}

	/**
	 * Only sessionId and channel are validated; serialNumber can be any int, including negative,
	 * and reaches native code as given.
	 */
	@Override
	public void getVolume(int sessionId, String channel, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("getVolume() sessionId = " + sessionId + ", channel = " + channel + ", serialNumber = " + serialNumber);
		
		DlnaNative.getVolume(mServiceId, sessionId, channel, serialNumber);
	}

	@Override
	public void getVolumeDB(int sessionId, String channel, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("getVolumeDB() sessionId = " + sessionId + ", channel = " + channel + ", serialNumber = " + serialNumber);
		
		DlnaNative.getVolumeDB(mServiceId, sessionId, channel, serialNumber);
	}

	/**
	 * Returns void and takes a serialNumber, unlike getVolumeRange, which hands back its
	 * DlnaAvcpValueRange at once.
	 */
	@Override
	public void getVolumeDBRange(int sessionId, String channel, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("getVolumeDBRange() sessionId = " + sessionId + ", channel = " + channel + ", serialNumber = " + serialNumber);
		
		DlnaNative.getVolumeDBRange(mServiceId, sessionId, channel, serialNumber);
	}

	/**
	 * The plain volume range is returned synchronously from native code, with no session or
	 * channel lookup done in Java.
	 */
	@Override
	public DlnaAvcpValueRange getVolumeRange(int sessionId, String channel) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("setVolume() sessionId = " + sessionId + ", channel = " + channel);
		
		return DlnaNative.getVolumeRange(mServiceId, sessionId, channel);		
	}

    /**
     * The boolean from DlnaNative.isRcsActionAvailable is returned as is; invalid arguments throw
     * a -4 exception rather than yielding false.
     */
    @Override
    public boolean isActionAvailable(int sessionId, String actionName) throws DlnaException {
        if (sessionId < 0) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        if (actionName == null || actionName.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        DlnaLog.info("isActionAvailable() sessionId = " + sessionId
                + ", ActionName = " + actionName);

        return DlnaNative.isRcsActionAvailable(mServiceId, sessionId,
                actionName);
    }
	
	/**
	 * Only the session ID is checked here, as there is no string argument to validate.
	 */
	@Override
	public void listPresets(int sessionId, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("listPresets() sessionId = " + sessionId
				+ ", serialNumber = " + serialNumber);
		
		DlnaNative.listPresets(mServiceId,  sessionId, serialNumber);
	}

	/**
	 * The preset name must be non-empty but is not compared with any list obtained from
	 * listPresets before being forwarded.
	 */
	@Override
	public void selectPreset(int sessionId, String presetName, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (presetName == null || presetName.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("selectPreset() sessionId = " + sessionId
				+ ", presetName = " + presetName
				+ ", serialNumber = " + serialNumber);
		
		DlnaNative.selectPreset(mServiceId, sessionId, presetName, serialNumber);
	}

	/**
	 * The loudness flag and serialNumber pass through untouched; only the session and channel can
	 * cause an exception.
	 */
	@Override
	public void setLoudness(int sessionId, String channel, boolean loudness, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("setLoudness() sessionId = " + sessionId
				+ ", channel = " + channel
				+ ", loudness = " + loudness
				+ ", serialNumber = " + serialNumber);
		
		DlnaNative.setLoudness(mServiceId, sessionId, channel, loudness, serialNumber);
	}

	@Override
	public void setMute(int sessionId, String channel, boolean mute, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("setMute() sessionId = " + sessionId
				+ ", channel = " + channel
				+ ", serialNumber = " + serialNumber);
		
		DlnaNative.setMute(mServiceId, sessionId, channel, mute, serialNumber);
	}

	/**
	 * value is forwarded unchecked, so any int, including negative, reaches native code under the
	 * given action name.
	 */
	@Override
	public void setVideoFeatureValue(int sessionId, String actionName,
			int value, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (actionName == null || actionName.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("setVideoFeatureValue() sessionId = " + sessionId
				+ ", actionName = " + actionName
				+ ", value = " + value
				+ ", serialNumber = " + serialNumber);
		
		DlnaNative.setVideoFeatureValue(mServiceId, sessionId, actionName, value, serialNumber);
	}

	/**
	 * volume is not compared with getVolumeRange; for example -1 or 1000 goes to native code
	 * unchanged.
	 */
	@Override
	public void setVolume(int sessionId, String channel, int volume, int serialNumber) throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("setVolume() sessionId = " + sessionId
				+ ", channel = " + channel
				+ ", volume = " + volume
				+ ", serialNumber = " + serialNumber);
		
		DlnaNative.setVolume(mServiceId, sessionId, channel, volume, serialNumber);
	}

	/**
	 * volumeDB is a plain int and negative values are accepted, since only sessionId and channel
	 * are validated.
	 */
	@Override
	public void setVolumeDB(int sessionId, String channel, int volumeDB, int serialNumber)
			throws DlnaException {
		if (sessionId < 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		if (channel == null || channel.length() <= 0) {
			throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaLog.info("setVolume() sessionId = " + sessionId
				+ ", channel = " + channel
				+ ", volumeDB = " + volumeDB
				+ ", serialNumber = " + serialNumber);
		
		DlnaNative.setVolumeDB(mServiceId, sessionId, channel, volumeDB, serialNumber);
	}

}
