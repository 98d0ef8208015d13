package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * @class DlnaAvcpVideoFeatureUpdateEvent 
 * This event descibes the data changes caused by <code>SetFeatureParameter</code> actions
 * send by other control points.
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVideoFeatureValueResultEvent
 * @endcond
 */
public class DlnaAvcpVideoFeatureUpdateEvent extends DlnaEvent{
    	
	/**
	* The constructor of DlnaAvcpVideoFeatureUpdateEvent
	*/
	public DlnaAvcpVideoFeatureUpdateEvent() {
		
	}
	
    /**
    * The constructor of DlnaAvcpVideoFeatureUpdateEvent
    * @param serviceId, return from <code>DlnaService.serviceId()</code>, see {@link DlnaService.serviceId()} for details.
    * @param sessionId, the id of the session.
    * @param videoFeatureName, the name of the feature whose current value is updated.
    * @param currentFeatureValue, the normalized value of the feature.
    */
	public DlnaAvcpVideoFeatureUpdateEvent(int serviceId, int sessionId, String videoFeatureName, int currentFeatureValue) {
		// Each event class passes its own fixed type code, and the update events use 423, 425 and
		// 426, one each. Reusing another class's code would make the two events look the same by
		// type. The no-arg constructor skips this call.
		super(serviceId, 423); // video feature update event type
		mSessionId = sessionId;
		mVideoFeatureName = videoFeatureName;
		// Stored as given. Nothing here checks that the value is actually normalized or in range.
		mCurrentFeatureValue = currentFeatureValue;
	}

    /**
    * Get the current value of the feature.
	* @return the current value of the feature
    */
	public int currentFeatureValue() {
		return mCurrentFeatureValue;
	}

    /**
    * Get the id of the session whose data is updated.
    * @return the id of the session whose data is updated
    */
	public int sessionId() {
		return mSessionId;
	}

    /**
     * Get the name of the feature whose current value is updated.
	 * @return the name of the feature whose current value is updated
	 */
	public String videoFeatureName() {
		// Null if the event was built with the no-arg constructor, which sets no fields.
		return mVideoFeatureName;
	}
	
	/**
	* The id of the session whose data is updated.
	*/
	private int mSessionId;
	
	/**
	* The name of the feature whose current value is updated.
	*/
	private String mVideoFeatureName;

	/**
	* The normalized value of the feature.
	*/
	private int mCurrentFeatureValue;

}
