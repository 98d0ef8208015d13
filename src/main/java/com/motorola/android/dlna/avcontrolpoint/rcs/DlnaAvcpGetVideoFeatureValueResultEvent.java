package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpGetVideoFeatureValueResultEvent 
 * This event descibes the result of the GetVideoFeatureValue action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVideoFeatureValueResultEvent
 * @endcond
 */
public class DlnaAvcpGetVideoFeatureValueResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpGetVideoFeatureValueResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param videoFeatureName, the name of the feature specified by the action
	* @param featureValue, the current feature value
	*/
	public DlnaAvcpGetVideoFeatureValueResultEvent(int serviceId, int errCode, int trackId, int sessionId, String videoFeatureName, int featureValue) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId is
		// the serial number of the matching request.
		super(serviceId, 504, errCode, trackId); // GetVideoFeatureValue result type
		mSessionId = sessionId;
		mVideoFeatureName = videoFeatureName;
		// Stored unchanged, with no range or normalization applied.
		mValue = featureValue;
	}

	/**
	* return the id of the session whose data is obtained
	*/
	public int sessionId() {
		return mSessionId;
	}

    /**
	* return the current feature value.
	*/
	public int value() {
		// 0 after the no-arg constructor, which cannot be told apart from a real value of 0.
		return mValue;
	}

	/**
	* return the name of the feature whose value is obtained
	*/
	public String videoFeatureName() {
		// Null after the no-arg constructor.
		return mVideoFeatureName;
	}
	
	/**
	 * The id of the session whose data is obtained. 
	 */
	private int mSessionId;

	/**
	 * The name of the feature whose value is obtained. 
	 */
	private String mVideoFeatureName;
	
	/**
	 * The current feature value.
	 */
	private int mValue;

}
