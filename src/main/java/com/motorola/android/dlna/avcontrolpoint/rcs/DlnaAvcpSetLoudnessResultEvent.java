package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpSetLoudnessResultEvent 
 * This event descibes the result of the SetLoudness action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetLoudnessResultEvent
 * @endcond
 */
public class DlnaAvcpSetLoudnessResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	
	public DlnaAvcpSetLoudnessResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param channel, the audio channel specified by the action
	* @param loudness, the loudness specified by the action
	*/
	public DlnaAvcpSetLoudnessResultEvent(int serviceId, int errCode, int trackId, int sessionId, String channel, boolean loudness) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId
		// ties this result to the SetLoudness request with the same serial number.
		super(serviceId, 513, errCode, trackId); // SetLoudness result type
		mSessionId = sessionId;
		mChannel = channel;
		// Holds the value the action specified, as passed in, not a value read back afterwards.
		mLoudness = loudness;
	}
	
	/**
	* return the audio channel whose loudness is changed
	*/
	public String channel() {
		return mChannel;
	}

    /**
	* return the new loudness
	*/
	public boolean loudness() {
		// Also false after the no-arg constructor, so false alone does not mean loudness was
		// turned off.
		return mLoudness;
	}

	/**
	* return the id of the session whose data is changed
	*/
	public int sessionId() {
		return mSessionId;
	}

	/**
	 * The id of the session whose data is changed.
	 */
	private int mSessionId;

	/**
	 * The audio channel whose loudness is changed. 
	 */
	private String mChannel;

	/**
	 * The new loudness
	 */
	private boolean mLoudness;
	
}
