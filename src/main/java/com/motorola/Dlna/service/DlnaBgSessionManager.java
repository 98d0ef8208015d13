/*
 * Keeps key/value data for sessions in one shared instance obtained from getInstance. Each session
 * is a HashMap from the SESSION_DATA_KEY_* Integer keys to arbitrary objects, stored in a Vector
 * whose index is the session ID. One of those indices is tracked as the active session. The first
 * write through setSessionData without an ID creates a session and makes it active, within the
 * MAX_SESSION cap; later reads and writes without an ID go to the active session. The overloads
 * that take an ID reach any existing session without changing which one is active, and clearing a
 * session removes it from the Vector, so later IDs drop by one.
 */
package com.motorola.Dlna.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class DlnaBgSessionManager {
    private static DlnaBgSessionManager ourInstance = null;
    
    /**
     * Caps how many sessions setSessionData(Integer, Object) will create; with 1, once a session
     * exists no second one can be made even when none is active, so that write returns false until
     * the session is cleared.
     */
    private static final int MAX_SESSION = 1;

    //Media Renderer session data keys
    public static final Integer SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS           = new Integer(11);
    public static final String  SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS_STARTED   = "RENDERER CONTROLLER STARTED";
    public static final String  SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS_STOPPED   = "RENDERER CONTROLLER STOPPED";

    // Media Server session data keys
    public static final Integer SESSION_DATA_KEY_SEVER_UDN                         =new Integer(0);
    public static final Integer SESSION_DATA_KEY_RENDERER_UDN                      =new Integer(1);
    public static final Integer SESSION_DATA_KEY_BRW_CONTAINER                     =new Integer(2);

    public static final Integer SESSION_DATA_KEY_BRW_MEDIA_TYPE                    =new Integer(3);
    public static final Integer SESSION_DATA_KEY_BRW_FULL_PATH                     =new Integer(4);
    public static final Integer SESSION_DATA_KEY_BRW_OBJECTID                      =new Integer(5);

    public static final Integer SESSION_DATA_KEY_SEVER_NAME                        =new Integer(6);
    public static final Integer SESSION_DATA_KEY_PLAY_MODE                         =new Integer(7);
    public static final Integer SESSION_DATA_KEY_BRW_FILE_LIST                     =new Integer(8);
    public static final Integer SESSION_DATA_KEY_BRW_CUR_FILE_INDEX                =new Integer(9);
    public static final Integer SESSION_DATA_KEY_CONTENT_SOURCE_TYPE               =new Integer(10);

    public static final Integer SESSION_DATA_KEY_PLAYING_URL                       =new Integer(12);
    public static final Integer SESSION_DATA_KEY_PLAYING_RENDER_UDN                =new Integer(13);
    public static final Integer SESSION_DATA_KEY_RENDERER_NAME                     =new Integer(14);

    public static final Integer SESSION_DATA_KEY_PLAYING_CUR_FILE_INDEX            =new Integer(15);

    //Download manager
    public static final Integer SESSION_DATA_KEY_DOWNLOADING_CUR_FILE_INDEX        =new Integer(16);
    public static final Integer SESSION_DATA_KEY_DOWNLOAD_FILE_LIST                =new Integer(17);
    public static final Integer SESSION_DATA_KEY_DOWNLOAD_FILE_INDEX               =new Integer(18);
    public static final Integer SESSION_DATA_KEY_DOWNLOAD_MODE                     =new Integer(19);

    //Upload manager
    public static final Integer SESSION_DATA_KEY_UPLOADING_CUR_FILE_INDEX          =new Integer(20);
    public static final Integer SESSION_DATA_KEY_UPLOAD_FILE_LIST                  =new Integer(21);
    public static final Integer SESSION_DATA_KEY_UPLOAD_FILE_INDEX                 =new Integer(22);
    public static final Integer SESSION_DATA_KEY_UPLOAD_MODE                        =new Integer(23);
    public static final Integer SESSION_DATA_KEY_UPLOAD_SERVER_UDN                  =new Integer(24);
    public static final Integer SESSION_DATA_KEY_UPLOAD_SERVER_NAME                  =new Integer(25);

    //Playqueue Manager
    public static final Integer SESSION_DATA_KEY_PLAY_QUEUE_FILE_LIST                  =new Integer(26);
    public static final Integer SESSION_DATA_KEY_PLAY_QUEUE_CUR_FILE_INDEX             =new Integer(27);


    //Session data value
    public static final String  SESSION_DATA_KEY_REMOTE_CONTENT            =   "Remote content";
    public static final String  SESSION_DATA_KEY_LOCAL_CONTENT             =   "Local content";

    public static final String SESSION_DATA_PLAY_MODE_ONE                  ="Play_One";
    public static final String SESSION_DATA_PLAY_MODE_ALL                  ="Play_All";
    public static final String SESSION_DATA_PLAY_MODE_PLAYLIST             ="Playlist";

    public static final String  SESSION_DATA_TRANSFER_MODE_ONE                          ="One";
    public static final String  SESSION_DATA_TRANSFER_MODE_MULTIPLE                      ="Multiple";

    /**
     * While the active ID equals this, getSessionData(Integer) returns null and
     * setSessionData(Integer, Object) tries to create a session.
     */
    public static final int INVALID_SESSION_ID                             =-1;

    
    /**
     * Either an index into sessions or INVALID_SESSION_ID; the clear methods adjust it when
     * entries shift.
     */
    private int activeSessionID = INVALID_SESSION_ID;
    
    // One data map per session, keyed by the SESSION_DATA_KEY_* values
    private Vector<Map<Integer, Object>>    sessions    = new Vector<Map<Integer, Object>>();



    
    /**
     * Creates the shared instance on the first call; being synchronized, concurrent first calls
     * still end up with one instance.
     */
    public  static synchronized DlnaBgSessionManager getInstance(){
        if(ourInstance  ==  null){
            ourInstance =   new DlnaBgSessionManager();
        }
        return  ourInstance;
    }
    

    public  int getNumberOfSession(){
        return sessions.size();
    }
    

    public  int getActiveSessionID(){
        return  activeSessionID;
    }
    
    
    /**
     * Succeeds only for an ID below the current session count; on failure the active ID is left
     * unchanged, and no session is ever created here.
     */
    public  boolean setActiveSessionID(int sessionID){
        int num =   sessions.size();
        boolean result  =   false;
        if((num >=0) && (sessionID < sessions.size())){
            activeSessionID =   sessionID;
            result  =   true;
        }
        return   result;
    }
    

    /**
     * Returns false with nothing changed when no session is active; otherwise empties and removes
     * the active map and leaves no session active, so any later sessions move down one index.
     */
    public  boolean clearActiveSessionData(){
        boolean result  =   false;
        Map<Integer, Object> objectsMap   = null;
        if(activeSessionID == INVALID_SESSION_ID){
            result  =   false;
        } else{
            objectsMap =   sessions.elementAt(activeSessionID);
            objectsMap.clear(); 
            sessions.remove(activeSessionID);
            activeSessionID =   INVALID_SESSION_ID;
            result  =   true;
        }
        return  result;
    }
    

    /**
     * Each map is emptied before the list is dropped, so code still holding a map reference sees
     * it empty too.
     */
    public  void clearAlllSessionData(){
        Map<Integer, Object> objectsMap   = null;
        for(int sessionID=0; sessionID   < sessions.size(); sessionID++){
            objectsMap =   sessions.elementAt(sessionID);
            objectsMap.clear();
        }
        activeSessionID =   INVALID_SESSION_ID;
        sessions.clear();
    }
    
    
    /**
     * Example: with sessions 0, 1, 2 and active 2, clearing 0 shifts the maps down and the active
     * ID becomes 1, still naming the same map; clearing the active one leaves none active. An ID
     * outside 0 to size-1 returns false.
     */
    public  boolean clearSessionData(int sessionID){
        Map<Integer, Object> objectsMap   = null;       
        int num =   sessions.size();
        boolean result  =   false;
        if((sessionID >= 0) && (sessionID < sessions.size())){
            objectsMap =   sessions.elementAt(sessionID);
            objectsMap.clear();         
            sessions.remove(sessionID);
            if(activeSessionID > sessionID){
                activeSessionID --;
            } else if(activeSessionID == sessionID){
                activeSessionID =   INVALID_SESSION_ID;
            }
            result  =   true;
        }
        return result;
    }
    
    
    /**
     * Writes to the active session, creating one first when none is active; returns false only
     * when the cap blocks creation or the active slot holds null.
     */
    public  boolean setSessionData(Integer dataType, Object object){
        Map<Integer, Object> objectsMap   = null;
        boolean result  =   true;
        if(activeSessionID == INVALID_SESSION_ID){
            if(sessions.size() < MAX_SESSION){
                // The new map is appended at this index, so it becomes the active session.
                activeSessionID     =   sessions.size();
                objectsMap =   new HashMap<Integer, Object>();
                objectsMap.put(dataType, object);
                sessions.addElement(objectsMap);
            } else{
                result  =   false;
            }
        } else{
            objectsMap    =   sessions.elementAt(activeSessionID);
            if(objectsMap!=null){               
            // Together with the put below, replaces any earlier value under this key.
            if(objectsMap.containsKey(dataType)) {
                objectsMap.remove(dataType);
            }
            objectsMap.put(dataType, object);
        } else {
            result  =   false;
        }
            
        }
        return  result;
    }
    
    
    /**
     * Writes into an existing session by index without creating one or changing the active ID;
     * returns false for an out-of-range index.
     */
    public  boolean setSessionData(int sessionID, Integer dataType, Object object){
        boolean result  =   false;
        Map<Integer, Object> objectsMap   = null;

            if((sessionID >= 0) && (sessionID < sessions.size())){
                objectsMap =   sessions.elementAt(sessionID);
                if(objectsMap!=null){
                    if(objectsMap.containsKey(dataType)){
                    objectsMap.remove(dataType);
                    }
                    objectsMap.put(dataType, object);
                    result  =   true;       
                }   
        }
        return  result;
    }
    
    
    /**
     * Returns null when no session is active, when the key is absent or when the stored value is
     * null, so callers cannot tell these cases apart.
     */
    public  Object getSessionData(Integer dataType){        
        Map<Integer, Object> objectsMap   = null;
        Object  data    =   null;
        if(activeSessionID == INVALID_SESSION_ID){
            data    =   null;
        } else{
            objectsMap    =   sessions.elementAt(activeSessionID);
            if(null!= objectsMap){
                if(objectsMap.containsKey(dataType)){
                    data    =   objectsMap.get(dataType);
                }
            }
        }
        return  data;
    }
    
    
    /**
     * Same lookup for a given index; an out-of-range index gives null rather than an exception.
     */
    public  Object getSessionData(int sessionID, Integer dataType){     
        Object  data    =   null;
        Map<Integer, Object> objectsMap   = null;
            if((sessionID >= 0) && (sessionID < sessions.size())){
                objectsMap =   sessions.elementAt(sessionID);
                if(objectsMap!=null){
                    if(objectsMap.containsKey(dataType)){
                        data    =   objectsMap.get(dataType);
                    }
                }
        }
        return  data;
    }
}
