package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpGetLoudnessResultEvent 
 * This event descibes the result of the GetLoudness action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetLoudnessResultEvent
 * @endcond
 */
public class DlnaAvcpGetLoudnessResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpGetLoudnessResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the channel specified by the action
	* @param loudness, the loudness specified by the action
	*/
	public DlnaAvcpGetLoudnessResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, boolean loudness) {
		// errCode and trackId go to the base result event. trackId is the serial number given with
		// the request, which lets the answer be matched to it. The result events use 501 to 513,
		// one code each.
		super(serviceId, 512, errCode, trackId); // GetLoudness result type
		mSessionId = sessionId;
		mChannel = channel;
		// Stored as reported, with no relation checked to the channel.
		mLoudness = loudness;
	}
	
	/**
	* return the audio channel whose loudness is obtained
	*/
	public String channel() {
		return mChannel;
	}

    /**
	* return the current loudness
	*/
	public boolean loudness() {
		// Also false after the no-arg constructor, so false alone does not prove loudness is off.
		return mLoudness;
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
	 * The audio channel whose loudness is obtained. 
	 */
	private String mChannel;
	
	/**
	 * The current loudness
	 */
	private boolean mLoudness;

}
