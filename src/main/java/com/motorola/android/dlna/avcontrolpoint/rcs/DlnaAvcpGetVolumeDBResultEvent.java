package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpGetVolumeDBResultEvent 
 * This event descibes the result of the GetVolumeDB action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVolumeDBResultEvent
 * @endcond
 */
public class DlnaAvcpGetVolumeDBResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpGetVolumeDBResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the channel specified by the action
	* @param volumeDB,the current volume level ranging from minVolumeDB to maxVolumeDB
	*/
	public DlnaAvcpGetVolumeDBResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, int volumeDB) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId is
		// the serial number of the matching request.
		super(serviceId, 510, errCode, trackId); // GetVolumeDB result type
		mSessionId = sessionId;
		mChannel = channel;
		// Stored unchanged. It is not clamped to the bounds a GetVolumeDBRange result reports.
		mVolumeDB = volumeDB;
	}
	
	/**
	* return the audio channel whose volume is obtained
	*/
	public String channel() {
		return mChannel;
	}

    /**
	* return the current volume level ranging from minVolumeDB to maxVolumeDB
	*/
	public int volumeDB() {
		// Signed; 0 after the no-arg constructor, which looks the same as a real 0 dB reading.
		return mVolumeDB;
	}

	/**
	* return the id of the session whose data is obtained
	*/
	public int sessionId() {
		return mSessionId;
	}
	
	/**
	 * The id of the session whose data is obtained.
	 */
	private int mSessionId;

	/**
	 * The audio channel whose volume is obtained
	 */
	private String mChannel;
	
	/**
	 * The current volume level ranging from minVolumeDB to maxVolumeDB
	 */
	private int mVolumeDB;

}
