package com.motorola.android.dlna.mediaserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A list representing optional action's names of the Media Server profile. All the actions names
 * will be wrapped around as a single string separated by <code>,</code>
 */
public class DlnaMsOptionalActionsList {

    private List<String> mActionsList;
    private static final String actionsSeparator = ",";
         
    /** Constructor for creating a <code>DlnaMsOptionalActionsList</code> */
    public DlnaMsOptionalActionsList() {
        mActionsList = new ArrayList<String>();
    }

    /**
     * Adds an action name to the actions tuple
     * 
     * @param actionName Action name that need to be added to the category
     * 
     * @return true if the action name is already present or has been added
     */
    public boolean addAction(String actionName) {
        // Check for duplicates
        if (mActionsList.contains(actionName)) {
            // A duplicate is not added again but still reports success, so a caller cannot tell it
            // from a fresh add.
            return true;
        }
        return mActionsList.add(actionName);
    }

    /**
     * Removes an action name from the current action tuple
     * 
     * @param actionName Action name that needs to be removed
     * 
     * @return true if the given action name has been removed from the action name, 
     *         false otherwise.
     */
    public boolean removeAction(String actionName) {
        return mActionsList.remove(actionName);
    }
    
    /**
     * Returns the container field string separated by <code>,</code>.
     * If the actions name list empty an empty string is returned.
     *
     * @return The container field as Comma Separated value 
     */
    public String toString() {
        StringBuilder curActionsList = new StringBuilder();
        int i = 0;
        // Every entry but the last gets a trailing separator; on an empty list size() - 1 is -1
        // and the loop is skipped.
        for (; i < mActionsList.size() - 1; i++) {
            curActionsList.append(mActionsList.get(i));
            curActionsList.append(actionsSeparator);
        }
        
        // After the loop i indexes the last entry. Example: entries a, b and c give "a,b,c".
        if (mActionsList.size() > 0) {
            curActionsList.append(mActionsList.get(i));
        }
    
        return curActionsList.toString();
    }
    
    
}
