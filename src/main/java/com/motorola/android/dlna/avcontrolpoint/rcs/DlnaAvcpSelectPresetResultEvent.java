package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpSelectPresetResultEvent 
 * This event descibes the result of the SelectPreset action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpListPresetsResultEvent
 * @endcond
 */
public class DlnaAvcpSelectPresetResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpSelectPresetResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param presetName, the name of the preset scene selected by this action
	*/
	public DlnaAvcpSelectPresetResultEvent(int serviceId, int errCode, int trackId, int sessionId, String presetName) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId
		// matches this result to its SelectPreset request.
		super(serviceId, 502, errCode, trackId); // SelectPreset result type
		mSessionId = sessionId;
		// Stored as given; nothing checks that the name appeared in a ListPresets result.
		mPresetName = presetName;
	}

	/**
	* return the name of the preset scene selected by this action
	*/
	public String presetName() {
		// Null after the no-arg constructor.
		return mPresetName;
	}

	/**
	* return the id of the session whose data is obtained
	*/
	public int sessionId() {
		return mSessionId;
	}
	
	/**
	 *The id of the session whose data is obtained.
	 */
	private int mSessionId;

	/**
	 *The name of the selected preset scene
	 */
	private String mPresetName;

}
