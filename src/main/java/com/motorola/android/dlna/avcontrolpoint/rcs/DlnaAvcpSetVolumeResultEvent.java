package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpSetVolumeResultEvent 
 * This event descibes the result of the SetVolume action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetVolumeResultEvent
 * @endcond
 */

public class DlnaAvcpSetVolumeResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpSetVolumeResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the audio channel specified by the action
	* @param volume, the value specified by the action
	*/

	public DlnaAvcpSetVolumeResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, int volume) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId
		// ties this result to the SetVolume request with the same serial number.
		super(serviceId, 508, errCode, trackId); // SetVolume result type
		mSessionId = sessionId;
		mChannel = channel;
		// Holds the value the action specified, stored without a range check.
		mVolume = volume;
	}
	
	/**
	 return the audio channel whose volume is changed
	 */
	public String channel() {
		return mChannel;
	}

	/**
	 return the id of the session whose data is changed
	 */
	public int sessionId() {
		return mSessionId;
	}

	/**
	* return the value of new voume level
	*/
	public int volume() {
		// 0 after the no-arg constructor, the same as a real zero volume.
		return mVolume;
	}
	
	/**
	 * The id of the session whose data is changed.
	 */
	private int mSessionId;

	/**
	 * The audio channel whose volume is changed.
	 */
	private String mChannel;

	/**
	 * The new volume level.
	 */
	private int mVolume;
	
}
