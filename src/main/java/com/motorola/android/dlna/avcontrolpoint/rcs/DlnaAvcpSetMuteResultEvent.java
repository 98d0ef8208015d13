package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpSetMuteResultEvent 
 * This event descibes the result of the SetMute action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetMuteResultEvent
 * @endcond
 */

public class DlnaAvcpSetMuteResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpSetMuteResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the audio channel specified by the action
	* @param isMute, the mute value specified by the action
	*/

	public DlnaAvcpSetMuteResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, boolean isMute) {
		// The type code must stay unique among the result events, which use 501 to 513. The fields
		// set below are public, so code holding the event can change them, and the getters then
		// return the changed values.
		super(serviceId, 506, errCode, trackId); // SetMute result type
		mSessionId = sessionId;
		mChannel = channel;
		// Holds the mute value the action specified, as passed in.
		mIsMute = isMute;
	}
	
	/**
	* return the audio channel whose mute is changed
	*/
	public String channel() {
		return mChannel;
	}

    /**
	* return the new mute status, true = mute; false = not mute
	*/
	public boolean isMute() {
		// Also false after the no-arg constructor, or if the public field was reassigned.
		return mIsMute;
	}

	/**
	* return the id of the session whose data is changed
	*/
	public int sessionId() {
		return mSessionId;
	}
	
	/**
	 * The id of the session whose data is changed.
	 * */
	public int mSessionId;

	/**
	 * The audio channel whose mute is changed. 
	 * */
	public String mChannel;

	/**
	 * The new mute status
	 * */
	public boolean mIsMute;
	
}
