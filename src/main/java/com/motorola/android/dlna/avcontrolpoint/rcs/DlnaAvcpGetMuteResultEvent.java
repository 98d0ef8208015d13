package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpGetMuteResultEvent 
 * This event descibes the result of the GetMute action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetMuteResultEvent
 * @endcond
 */
public class DlnaAvcpGetMuteResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpGetMuteResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the channel specified by the action
	* @param isMute, the mute status, true = mute; false = not mute
	*/
	public DlnaAvcpGetMuteResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, boolean isMute) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId
		// ties this result to the GetMute request that carried the same serial number.
		super(serviceId, 505, errCode, trackId); // GetMute result type
		mSessionId = sessionId;
		mChannel = channel;
		mIsMute = isMute;
	}
	
	/**
	* return the audio channel whose mute status is obtained
	*/
	public String channel() {
		return mChannel;
	}

    /**
	* return the current mute status. true = mute; false = not mute
	*/
	public boolean isMute() {
		// Also false after the no-arg constructor, so false alone does not prove the channel is
		// unmuted.
		return mIsMute;
	}

	/**
	* return the id of the session whose data is obtained
	*/
	public int sessionId() {
		// 0 after the no-arg constructor, even though 0 is an id the control point accepts.
		return mSessionId;
	}
	
	/**
	 * The id of the session whose data is obtained. 
	 */
	private int mSessionId;

	/**
	 * The audio channel whose mute status is obtained. 
	 */
	private String mChannel;
	
	/**
	 * The current mute status. true = mute; false = not mute
	 */
	private boolean mIsMute;

}
