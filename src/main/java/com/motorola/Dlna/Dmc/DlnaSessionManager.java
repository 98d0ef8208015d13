/*
 * Keeps per-session key/value data in a process-wide singleton. Each session is a map from the
 * integer SESSION_DATA_KEY_* constants to arbitrary objects, held in a list indexed by session ID.
 * One session is active at a time. The setters and getters without an ID act on the active
 * session, while the overloads that take an ID address any session directly. The first
 * setSessionData call made while no session is active creates a session. Removing a session shifts
 * later IDs down, and clearSessionData adjusts the active ID for that.
 */
package com.motorola.Dlna.Dmc;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class DlnaSessionManager {
    
    /**
     * Sessions are only added by setSessionData(Integer, Object), so with a cap of 1 the list
     * holds at most one map.
     */
    private static final int MAX_SESSION = 1;
    public static final int INVALID_SESSION_ID = -1;
    private static DlnaSessionManager ourInstance = null;
    private int activeSessionID = -1;
    /**
     * Session maps by ID; an ID is the map's position in this list, so removing an entry renumbers
     * every later session.
     */
    private Vector<Map<Integer, Object>> sessions = new Vector<Map<Integer, Object>>();
    /**
     * Creates the single instance on first use; the method is synchronized, so two threads cannot
     * both create one.
     */
    public static synchronized DlnaSessionManager getInstance()
    {
        if(ourInstance == null)
        {
            ourInstance = new DlnaSessionManager();
        }
        return ourInstance;
    }
    
    /**
     * Map keys for session entries; values stored under one key are found again by Integer
     * equality in each HashMap.
     */
    public final static Integer SESSION_DATA_KEY_SEVER_UDN = 0;
    public final static Integer SESSION_DATA_KEY_RENDERER_UDN = 1;
    public final static Integer SESSION_DATA_KEY_BRW_CONTAINER = 2;
    public final static Integer SESSION_DATA_KEY_BRW_MEDIA_TYPE = 3;
    public final static Integer SESSION_DATA_KEY_BRW_FULL_PATH = 4;
    public final static Integer SESSION_DATA_KEY_BRW_OBJECTID = 5;
    public final static Integer SESSION_DATA_KEY_SEVER_NAME = 6;
    public final static Integer SESSION_DATA_KEY_PLAY_MODE = 7;
    public final static Integer SESSION_DATA_KEY_BRW_FILE_LIST = 8;
    public final static Integer SESSION_DATA_KEY_BRW_CUR_FILE_INDEX = 9;
    public final static Integer SESSION_DATA_KEY_CONTENT_SOURCE_TYPE = 10;
    public final static Integer SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS = 11;
    public final static Integer SESSION_DATA_KEY_PLAYING_URL = 12;
    public final static Integer SESSION_DATA_KEY_PLAYING_RENDER_UDN = 13;
    public final static Integer SESSION_DATA_KEY_RENDERER_NAME = 14;
    public final static Integer SESSION_DATA_KEY_PLAYING_CUR_FILE_INDEX = 15;
    public final static Integer SESSION_DATA_KEY_DMP_LOCAL_FILE_PATH = 16;
    public final static Integer SESSION_DATA_KEY_ACTION_TYPE = 17;
    public final static Integer SESSION_DATA_KEY_UPLOAD_SEVER_UDN = 18;
    public final static Integer SESSION_DATA_KEY_UPLOAD_SEVER_NAME = 19;
    public final static Integer SESSION_DATA_KEY_DISPLAY_MODE = 20;
    public final static Integer SESSION_DATA_KEY_SERVICE_MODE_TITLE = 21;
    
    //Content source type
    public static final String SESSION_DATA_KEY_LOCAL_CONTENT = "Local content";
    public static final String SESSION_DATA_KEY_REMOTE_CONTENT = "Remote content";
    
    //Renderer controller status
    public static final String SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS_STARTED = "RENDERER CONTROLLER STARTED";
    public static final String SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS_STOPPED = "RENDERER CONTROLLER STOPPED";
    
    //Play mode
    public static final String SESSION_DATA_PLAY_MODE_ONE = "Play_One";
    public static final String SESSION_DATA_PLAY_MODE_ALL = "Play_All";
    public static final String SESSION_DATA_PLAY_MODE_PLAYLIST = "Playlist";
    
    // Session precondition
    public static final String SESSION_DATA_SHARE_MEDIA = "Share_Media";
    public static final String SESSION_DATA_UPLOAD_MEDIA = "Upload_Media";
    public static final String SESSION_DATA_PLAY_MEDIA = "Play_Media";
    public static final String SESSION_DATA_DOWNLOAD_MEDIA = "Download_Media";
    
    // Display mode
    public static final String SESSION_DATA_NORMAL_MODE = "Normal_Mode";
    public static final String SESSION_DATA_SERVICE_MODE = "Service_Mode";
    
    public int getNumberOfSession() {
        return sessions.size();
    }
    
    public int getActiveSessionID() {
        return this.activeSessionID;
    }
    
    
    /**
     * Accepts any ID below the session count. An ID of -1 (INVALID_SESSION_ID) passes this check
     * and deactivates the current session, while IDs at or beyond the count return false.
     */
    public boolean setActiveSessionID(int sessionID) {
        boolean result = false;
        int num = sessions.size();
        if(num >= 0 && sessionID < sessions.size()) {
            this.activeSessionID = sessionID;
            result = true;
        }
        return result;
    }
    
    /**
     * Empties and removes the active session, then leaves no session active; returns false when
     * none was active. The next setSessionData(Integer, Object) then starts a new session at ID 0.
     */
    public boolean clearActiveSessionData() {
        boolean result = false;
        if(activeSessionID == INVALID_SESSION_ID) {
            result  = false;
        }
        else {
            Map<Integer, Object> objectsMap = sessions.elementAt(activeSessionID);
            objectsMap.clear();
            sessions.remove(activeSessionID);
            activeSessionID = INVALID_SESSION_ID;
            result = true;
        }
        return result;
    }
    
    /**
     * Removes every session and deactivates; afterwards getNumberOfSession() returns 0.
     */
    public void clearAlllSessionData() {
        for(int i = 0; i < sessions.size(); i++) {
            Map<Integer, Object> objectsMap = sessions.elementAt(i);
            objectsMap.clear();
        }
        activeSessionID = INVALID_SESSION_ID;
        sessions.clear();
    }

    /**
     * Removes one session by ID and keeps the active ID pointing at the same map. With sessions 0,
     * 1 and 2 and session 2 active, removing 1 makes the active ID 1; removing the active session
     * leaves none active.
     */
    public boolean clearSessionData(int sessionID) {
        boolean result = false;
        int num = sessions.size();
        if(sessionID >= 0 && sessionID < sessions.size()) {
            Map<Integer, Object> objectsMap = sessions.elementAt(sessionID);
            objectsMap.clear();
            sessions.remove(sessionID);
            if(activeSessionID > sessionID) {
                activeSessionID--;
            }
            else if(activeSessionID == sessionID) {
                activeSessionID = INVALID_SESSION_ID;
            }
            result = true;
        }
        return result;
    }
    
    /**
     * With no active session and room under MAX_SESSION, this creates a map holding the entry,
     * appends it and makes it active; with no room it stores nothing and returns false. Otherwise
     * the entry replaces any earlier value under the same key in the active map.
     */
    public boolean setSessionData(Integer dataType, Object object) {
        boolean result = false;
        if(activeSessionID == INVALID_SESSION_ID) {
            if(sessions.size() < MAX_SESSION) {
                activeSessionID = sessions.size();
                Map<Integer, Object> objectsMap = new HashMap<Integer, Object>();
                objectsMap.put(dataType,object);
                sessions.addElement(objectsMap);
                result = true;
            }
        }
        else {
            Map<Integer, Object> objectsMap = sessions.elementAt(activeSessionID);
            if(objectsMap != null) {
                if(objectsMap.containsKey(dataType)) {
                    objectsMap.remove(dataType);
                }
                objectsMap.put(dataType,object);
                result = true;
            }          
        }
        return result;
    }
    
    /**
     * Writes to the given session without changing which one is active; returns false for an
     * out-of-range ID and never creates a session.
     */
    public boolean setSessionData(int sessionID,Integer dataType, Object object) {
        boolean result = false;
        if(sessionID >= 0 && sessionID < sessions.size()) {
            Map<Integer, Object> objectsMap = sessions.elementAt(sessionID);
            if(objectsMap != null) {
                if(objectsMap.containsKey(dataType)) {
                    objectsMap.remove(dataType);
                }
                objectsMap.put(dataType,object);
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Returns null when no session is active, when the key is absent and when null was stored, so
     * callers cannot tell these cases apart.
     */
    public Object getSessionData(Integer dataType) {
        Object data = null;
        if (activeSessionID == INVALID_SESSION_ID) {
            data = null;
        }
        else {
            Map<Integer, Object> objectsMap = sessions.elementAt(activeSessionID);
            if ((objectsMap != null) && (objectsMap.containsKey(dataType))) {
                data = objectsMap.get(dataType);
            }
        }
        return data;
    }
    
    /**
     * Reads the given session by ID; an out-of-range ID gives null rather than an exception.
     */
    public Object getSessionData(int sessionID, Integer dataType) {
        Object data = null;
        if (sessionID >= 0 && sessionID < sessions.size()) {
            Map<Integer, Object> objectsMap = sessions.elementAt(sessionID);
            if ((objectsMap != null) && (objectsMap.containsKey(dataType))) {
                data = objectsMap.get(dataType);
            }
        }
        return data;
    }
}
