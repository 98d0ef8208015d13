package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * @class DlnaAvcpVolumeUpdateEvent 
 * This event descibes the data changes caused by <code>SetVolume</code> actions
 * send by other control points.
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVolumeResultEvent
 * @endcond
 */
public class DlnaAvcpVolumeUpdateEvent extends DlnaEvent{
    	
	/**
	* Constructor of DlnaAvcpVolumeUpdateEvent
	*/
	public DlnaAvcpVolumeUpdateEvent() {
		
	}
	
	/**
	* Constructor of DlnaAvcpVolumeUpdateEvent
	* @param serviceId, Return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param sessionId, The id of the session whose data is updated
	* @param channel, Name of the audio channel whose volume is updated 
 	* @param volume, The volume level in the preferred channel (channel) for the specified rendering.
 	*/
	public DlnaAvcpVolumeUpdateEvent(int serviceId, int sessionId, String channel, int volume) {
		// The type code must stay distinct from 423 and 426 so this event is not confused with the
		// feature or dB updates.
		super(serviceId, 425); // volume update event type
		mSessionId = sessionId;
		mChannel = channel;
		// Stored without a range check, so any int a sender reports is kept.
		mVolume = volume;
	}
	
	/**
	* Get the name of the audio channel whose volume is updated
	* @return Name of the audio channel whose volume is updated
	*/
	public String channel() {
		// Null after the no-arg constructor, which assigns none of the fields.
		return mChannel;
	}

    /**
	* Get the id of the session whose data is updated
	* @return The id of the session whose data is updated
	*/
	public int sessionId() {
		return mSessionId;
	}

	/**
	* Get the updated volume level
	* @return The volume level in the preferred channel (channel) for the specified rendering. 
	*/
	public int volume() {
		// Returns 0 both for a real zero volume and for an event built with the no-arg
		// constructor.
		return mVolume;
	}
	
	/**
	 * The id of the session whose data is updated
	 */
	private int mSessionId;

	/**
	 * Name of the audio channel whose volume is updated
	 */
	private String mChannel;

	/**
	 * The volume level in the preferred channel (channel) for the specified rendering.
	 */
	private int mVolume;
}
