/*
 * Declares the RenderingControl calls for the renderer of a play-to session, addressed by the
 * session id of a ConnectionManager session. Every method that takes a serial number returns void,
 * and its answer comes later through the service's Handler. Every method without one answers
 * directly: the channel and feature lists, the two value ranges and isActionAvailable.
 */
package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpValueRange;

/**
 * The RenderingControl of a play-to session's renderer.
 */
public interface DlnaRcsInterface extends DlnaInterface {
	/**
	 * The list comes back at once rather than through the Handler.
	 */
	public String[] getAvailableChannels(int sessionId) throws DlnaException;
	public String[] getAvailableVideoFeatures(int sessionId) throws DlnaException;
	public void getLoudness(int sessionId, String channel, int serialNumber) throws DlnaException;
	public void getMute(int sessionId, String channel, int serialNumber) throws DlnaException;
	public void getVideoFeatureValue(int sessionId, String actionName, int serialNumber) throws DlnaException;
	/**
	 * Returns the range directly, unlike the getters that take a serial number.
	 */
	public DlnaAvcpValueRange getVideoFeatureValueRange(int sessionId, String valueRangeType) throws DlnaException;
	public void getVolume(int sessionId, String channel, int serialNumber) throws DlnaException;
	public void getVolumeDB(int sessionId, String channel, int serialNumber) throws DlnaException;
	/**
	 * Unlike getVolumeRange, this range is not returned; it arrives through the Handler, tagged
	 * with serialNumber.
	 */
	public void getVolumeDBRange(int sessionId, String channel, int serialNumber) throws DlnaException;
	/**
	 * Answers synchronously with the range for channel; no serial number is needed because nothing
	 * is delivered later.
	 */
	public DlnaAvcpValueRange getVolumeRange(int sessionId, String channel) throws DlnaException;
	public boolean isActionAvailable(int sessionId, String actionName) throws DlnaException;
	/**
	 * The preset names arrive through the Handler; selectPreset then takes one of them as
	 * presetName.
	 */
	public void listPresets(int sessionId, int serialNumber) throws DlnaException;
	public void selectPreset(int sessionId, String presetName, int serialNumber) throws DlnaException;
	public void setLoudness(int sessionId, String channel, boolean loudness, int serialNumber) throws DlnaException;
	public void setMute(int sessionId, String channel, boolean mute, int serialNumber) throws DlnaException;
	public void setVideoFeatureValue(int sessionId, String actionName, int value, int serialNumber) throws DlnaException;
	public void setVolume(int sessionId, String channel, int volume, int serialNumber) throws DlnaException;
	public void setVolumeDB(int sessionId, String channel, int volumeDB, int serialNumber) throws DlnaException;
}
