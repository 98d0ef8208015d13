package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpGetVolumeResultEvent 
 * This event descibes the result of the GetVolume action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVolumeResultEvent
 * @endcond
 */
public class DlnaAvcpGetVolumeResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpGetVolumeResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the channel specified by the action
	* @param volume, the current volume level
	*/
	public DlnaAvcpGetVolumeResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, int volume) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId
		// ties this result to its GetVolume request.
		super(serviceId, 507, errCode, trackId); // GetVolume result type
		mSessionId = sessionId;
		mChannel = channel;
		// Stored without any range check.
		mVolume = volume;
	}
	
	/**
	* return the audio channel whose volume is obtained
	*/
	public String channel() {
		return mChannel;
	}

	/**
	* return the current volume level
	*/
	public int volume() {
		// 0 after the no-arg constructor, the same as a real zero volume.
		return mVolume;
	}
	
	/**
	* return the id of the session whose data is obtained
	*/
	public int sessionId() {
		// 0 after the no-arg constructor.
		return mSessionId;
	}
	
	/**
	 * The id of the session whose data is obtained.
	 */
	private int mSessionId;

	/**
	 * The name of the audio channel whose volume is obtained
	 */
	private String mChannel;
	
	/**
	 * The current volume level
	 */
	private int mVolume;

}
