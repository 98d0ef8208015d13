package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpSetVideoFeatureValueResultEvent 
 * This event descibes the result of the SetVideoFeatureValue action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetVideoFeatureValueResultEvent
 * @endcond
 */
public class DlnaAvcpSetVideoFeatureValueResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	
	public DlnaAvcpSetVideoFeatureValueResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param videoFeatureName, the name of the feature whose value is changed.
	* @param featureValue, the new feature value
	*/
	public DlnaAvcpSetVideoFeatureValueResultEvent(int serviceId, int errCode, int trackId, int sessionId, String videoFeatureName, int featureValue) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId is
		// the serial number of the matching SetVideoFeatureValue request.
		super(serviceId, 503, errCode, trackId); // SetVideoFeatureValue result type
		mSessionId = sessionId;
		mVideoFeatureName = videoFeatureName;
		// Holds the value specified by the action, stored unchanged with no range check.
		mValue = featureValue;
	}

	/**
	* return the id of the session whose data is changed
	*/
	public int sessionId() {
		return mSessionId;
	}

    /**
	* return the new feature value.
	*/
	public int value() {
		// 0 after the no-arg constructor, the same as a real feature value of 0.
		return mValue;
	}

	/**
	* return the name of the feature whose value is changed
	*/
	public String videoFeatureName() {
		return mVideoFeatureName;
	}
	
	/**
	 * The id of the session whose data is changed. 
	 */
	private int mSessionId;
	
	/**
	 * The name of the feature whose value is changed.
	 */
	private String mVideoFeatureName;
	
	/**
	 * The new feature value
	 */
	private int mValue;
}
