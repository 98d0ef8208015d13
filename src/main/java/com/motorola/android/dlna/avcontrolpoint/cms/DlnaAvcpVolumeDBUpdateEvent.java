package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * @class DlnaAvcpVolumeDBUpdateEvent
 * This event descibes the data changes caused by <code>SetVolumeDB</code> actions
 * send by other control points.
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVolumeDBResultEvent
 * @endcond
 */
public class DlnaAvcpVolumeDBUpdateEvent extends DlnaEvent{
    	
	/**
	* The constructor of DlnaAvcpVolumeDBUpdateEvent
	*/
	public DlnaAvcpVolumeDBUpdateEvent() {
		
	}
	
	/**
	* Constructor of DlnaAvcpVolumeDBUpdateEvent
    * @param serviceId, return from <code>DlnaService.serviceId()</code>, see {@link DlnaService.serviceId()} for details.
	* @param sessionId, the id of the session whose data is updated
    * @param channel, name of the audio channel whose volume is updated.
	* @param volumeDB, The volume level in the preferred channel (channel) for the specified rendering.
	*/
	public DlnaAvcpVolumeDBUpdateEvent(int serviceId, int sessionId, String channel, int volumeDB) {
		// The type code must stay distinct from 423 and 425, used by the other update events, so
		// the type alone separates them.
		super(serviceId, 426); // volume DB update event type
		mSessionId = sessionId;
		mChannel = channel;
		// Signed and stored unchanged. It is not compared with any renderer's minimum or maximum.
		mVolumeDB = volumeDB;
	}
	
	/**
     * Get The name of the audio channel whose volume is updated. 
	 * @return the name of the channel
	 */
	public String channel() {
		// Null after the no-arg constructor. In that case sessionId() and volumeDB() also return
		// 0.
		return mChannel;
	}

    /**
    * Get The id of the session whose data is updated.
    * @return the id of the session whose data is updated
    */
	public int sessionId() {
		return mSessionId;
	}

   	/**
    * Get the signed current volume level expressed in DB
	* @return The volume level in the preferred channel (channel) for the specified rendering.
    */
	public int volumeDB() {
		return mVolumeDB;
	}
	
	private int mSessionId;
	
	private String mChannel;
	
	private int mVolumeDB;
}
