package com.motorola.android.dlna.mediaserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A list representing protocol information of the Media Server profile. 
 * Internally, the protocol info fields are separated via <code>:</code>
 * and the protocol info entries are separated via <code>,</code>.
 */
public class DlnaMsProtocolInfo {

    private List<String> mProtocolInfoList;
    private static final String PROTOCOL_INFO_SEPARATOR = ",";
    private static final String INTERNAL_SEPARATOR = ":";
         
    /** Constructor for creating a <code>DlnaMsProtocolInfo</code> */
    public DlnaMsProtocolInfo() {
        mProtocolInfoList = new ArrayList<String>();
    }

    /**
     * Add a protocol info entry in the form <code>mimeType:sinkFlag</code>. Duplicates are not added.
     * 
     * @param mimeType file type 
     * @param sinkFlag 0 or 1, 0 represents a source device and 1 represents a sink device
     * 
     * @return true if the given protocol info tuple already exists in the list or has been added to it
     */
    public boolean addProtocolInfo(String mimeType, int sinkFlag) {
        // The entry is stored as one string, so mimeType "video/mpeg" with sinkFlag 1 becomes
        // "video/mpeg:1"; any int is accepted as sinkFlag.
        StringBuilder entry = new StringBuilder();
        entry.append(mimeType);
        entry.append(INTERNAL_SEPARATOR);
        entry.append(sinkFlag); 

        // Check for duplicates
        if (mProtocolInfoList.contains(entry.toString())) {
            // An identical entry already present counts as success and is not stored twice.
            return true;
        }         
        return mProtocolInfoList.add(entry.toString());
    }

    /**
     * Removes a particular protocol info. 
     * 
     * @param mimeType file type
     * @param sinkFlag 0 or 1, 0 represents a source device and 1 represents a sink device
     * 
     * @return true if the given protocol info tuple has been removed from the protocol info list false if the tuple 
     *         was not found in the list. 
     */
    public boolean removeProtocolInfo(String mimeType, int sinkFlag) {
        // The entry must be built exactly as in addProtocolInfo, since removal matches the whole
        // stored string.
        StringBuilder entry = new StringBuilder();
        entry.append(mimeType);
        entry.append(INTERNAL_SEPARATOR);
        entry.append(sinkFlag);        
        return mProtocolInfoList.remove(entry.toString());        
    } 
    
    /**
     * Returns a string containing all the protocol information entries separated by <code>,</code>.
     * If the protocol information list is empty an empty string is returned.
     *
     * @return The protocol info field as Comma Separated value 
     */
    public String toString() {        
        
        StringBuilder curProtocolInfoList = new StringBuilder();
        int i = 0;
        // A separator follows every entry but the last; an empty list skips the loop because
        // size() - 1 is -1.
        for (; i < mProtocolInfoList.size() - 1; i++) {
            curProtocolInfoList.append(mProtocolInfoList.get(i));
            curProtocolInfoList.append(PROTOCOL_INFO_SEPARATOR);
        } 
        
        // i now indexes the last entry. Example: entries "a:0" and "b:1" give "a:0,b:1".
        if (mProtocolInfoList.size() > 0) {
            curProtocolInfoList.append(mProtocolInfoList.get(i));    
        }    
        
        return curProtocolInfoList.toString();
    }             
}
