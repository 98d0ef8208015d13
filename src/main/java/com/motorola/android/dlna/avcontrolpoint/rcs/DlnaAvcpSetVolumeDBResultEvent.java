package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpSetVolumeDBResultEvent 
 * This event descibes the result of the SetVolumeDB action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetVolumeDBResultEvent
 * @endcond
 */

public class DlnaAvcpSetVolumeDBResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	
	public DlnaAvcpSetVolumeDBResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the audio channel specified by the action
	* @param volumeDB, the value specified by the action
	*/

	public DlnaAvcpSetVolumeDBResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, int volumeDB) {
		// The type code must stay unique among the result events, which use 501 to 513. The fields
		// below are public, so callers can overwrite what the getters return.
		super(serviceId, 511, errCode, trackId); // SetVolumeDB result type
		mSessionId = sessionId;
		mChannel = channel;
		// Holds the signed value the action specified. It is not clamped to any range.
		mVolumeDB = volumeDB;
	}
	
	/**
	* return the audio channel whose volume is changed
	*/
	public String channel() {
		return mChannel;
	}

    /**
	* return the new volume level ranging from minVolumeDB to maxVolumeDB
	*/
	public int volumeDB() {
		// Signed; 0 after the no-arg constructor or if the public field was reassigned.
		return mVolumeDB;
	}

	/**
	* return the id of the session whose data is changed
	*/
	public int sessionId() {
		return mSessionId;
	}
	
	/**
	 * The id of the session whose data is changed.*/
	public int mSessionId;

	/**
	 * The audio channel whose volume is changed. 
	 * */
	public String mChannel;

	/**
	 * The new volume level ranging from minVolumeDB to maxVolumeDB
	 * */
	public int mVolumeDB;
	
}
