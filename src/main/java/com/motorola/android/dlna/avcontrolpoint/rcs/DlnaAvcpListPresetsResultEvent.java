package com.motorola.android.dlna.avcontrolpoint.rcs;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * @class DlnaAvcpListPresetsResultEvent 
 * This event descibes the result of the ListPresets action
 * @cond Android_delete
 * @see com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSelectPresetResultEvent
 * @endcond
 */
public class DlnaAvcpListPresetsResultEvent extends DlnaResultEvent{
    	
	/**
	* Constructor of Result Event
	*/
	public DlnaAvcpListPresetsResultEvent() {
		
	}
	
	/**
	* Constructor of Result Event
	* @param serviceId, return from <code>DlnaService.serviceId()</code>, see{@link DlnaService.serviceId()} for details.
	* @param errCode, error number defined by <code>DlnaErrors</code>
	* @param trackId, the serial number of the request
	* @param sessionId, as from <code>DlnaAvcpSessionInfo.sessionId()</code>
	* @param presetNameList, the list of names of preset scene supported by Render.
	*/
	public DlnaAvcpListPresetsResultEvent(int serviceId, int errCode, int trackId, int sessionId, String presetNameList) {
		// The type code must stay unique among the result events, which use 501 to 513. trackId is
		// the serial number of the matching request.
		super(serviceId, 501, errCode, trackId); // ListPresets result type
		mSessionId = sessionId;
		// Kept as one String. This class does not split it into separate names, so callers must do
		// that themselves.
		mPresetNameList = presetNameList;
	}

	/**
	* return the list of names of preset scene supported by Render.
	*/
	public String presetNameList() {
		// Null after the no-arg constructor. An empty string is returned as received.
		return mPresetNameList;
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
	 * The list of names of preset scene. 
	 */
	private String mPresetNameList;

}
