package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpGetVolumeDBRangeResultEvent 
 * This event descibes the result of the GetVolumeDBRange action
 */
public class DlnaAvcpGetVolumeDBRangeResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpGetVolumeDBRangeResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the channel specified by the action
	* @param minVolumeDB, the mininum volume level
	* @param maxVolumeDB, the maximum volume level
	*/
	public DlnaAvcpGetVolumeDBRangeResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, int minVolumeDB, int maxVolumeDB) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId
		// matches this result to the request that carried the same serial number.
		super(serviceId, 509, errCode, trackId); // GetVolumeDBRange result type
		mSessionId = sessionId;
		mChannel = channel;
		mMinVolumeDB = minVolumeDB;
		// Both bounds are stored as given. Nothing checks that minVolumeDB is at most maxVolumeDB,
		// or that either is within any limit.
		mMaxVolumeDB = maxVolumeDB;
	}
	
	/**
	* return the audio channel whose volume range is obtained
	*/
	public String channel() {
		return mChannel;
	}

	/**
	* return the maximum volume level
	*/
	public int maxVolumeDB() {
		// 0 after the no-arg constructor, as is minVolumeDB(), giving an empty-looking range.
		return mMaxVolumeDB;
	}

	/**
	* return the mininum volume level
	*/
	public int minVolumeDB() {
		return mMinVolumeDB;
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
	 * The audio channel whose volume range is obtained
	 */
	private String mChannel;
	
	/**
	 * The mininum volume level
	 */
	private int mMinVolumeDB;
	
	/**
	 * The maximum volume level
	 */
	private int mMaxVolumeDB;
}
