/*
 * Validates Content Directory requests on the Java side and forwards them to DlnaNative with the
 * service id fixed at construction. Each request method runs its checks in order and throws
 * DlnaException with code -4 on the first failure. A rejected call therefore never reaches the
 * native layer. Nothing changes after construction, so the methods may be called in any order.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.utility.DlnaLog;

public class DlnaCdsInterfaceImpl implements DlnaCdsInterface{
    /**
     * Native service id passed as the first argument of every DlnaNative call; it is set only in
     * the constructor.
     */
    private int mServiceId;

    public DlnaCdsInterfaceImpl(int id){
        mServiceId = id;
        DlnaLog.info("DlnaCDSInterfaceImpl");
    }

    /**
     * Requires a non-empty uuid and objectId, an index of 0 or more, and a requestedCount from 0
     * to 30 inclusive. For example, index 0 with requestedCount 30 is forwarded, while
     * requestedCount 31 or index -1 throws. sortCriteria is not checked and is forwarded even if
     * null or empty.
     */
    @Override
    public void browseDirectChildren(String uuid, String objectId, int index, int requestedCount, String sortCriteria, int serial_num) throws DlnaException 
    {
        // -4: invalid parameter error code
        if (uuid == null ||  uuid.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        if(objectId == null ||  objectId.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        if ((index < 0) || (requestedCount < 0) || (requestedCount > 30)) 
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }

        // Logging comes after all checks, so a rejected request leaves no log entry here.
        DlnaLog.info( "browseDirectChildren udn = " + uuid + "container id = " + objectId + "startIndex" + index + "requestCount" + requestedCount + "sortCriteria" + sortCriteria);

        DlnaNative.browseDirectChildren(mServiceId, uuid, objectId, index, requestedCount, sortCriteria, serial_num);
    }

    /**
     * Needs only a non-empty uuid and objectId; serial_num is passed through without checks.
     */
    @Override
    public void browseObjectProperties(String uuid, String objectId, int serial_num)
            throws DlnaException 
    {
        if (uuid == null ||  uuid.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        if(objectId == null ||  objectId.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        DlnaLog.info( "browseObjectProperties udn = " + uuid + "object id = " + objectId);
        DlnaNative.browseObjectProperties(mServiceId, uuid, objectId, serial_num);
    }

    /**
     * metadata is checked before uuid, so a call with both invalid fails on the metadata check.
     * Both failures use the same message and code, so a caller cannot tell them apart. containerId
     * is not validated and reaches DlnaNative as given.
     */
    @Override
    public void createObject(String uuid, String containerId, DlnaAvcpObjectProperties metadata, int serial_num) throws DlnaException 
    {
        if(metadata == null)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
       if (uuid == null ||  uuid.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        DlnaLog.info( "createObject msUdn = " + uuid 
            + "serialNumber = " + serial_num);
        DlnaNative.createObject(mServiceId, uuid, containerId, metadata, serial_num);  
    }

    /**
     * Returns a constant name that does not depend on mServiceId.
     */
    @Override
    public String getInterfaceName()
    {             
        return "ContentDirectory";
    }

    /**
     * Checks only the uuid; serial_num goes to the native layer untouched.
     */
    @Override
    public void getSearchCapabilities(String uuid, int serial_num) throws DlnaException
    {
        if (uuid == null ||  uuid.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        DlnaLog.info( "getSearchCapabilities udn = " + uuid + "serialNumber =" + serial_num);
        DlnaNative.getSearchCapabilities(mServiceId, uuid, serial_num);
    }
    
    @Override
    public void getSortCapabilities(String uuid, int serial_num) throws DlnaException
    {
        if (uuid == null ||  uuid.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        
        DlnaLog.info( "getSortCapabilities udn = " + uuid);
        DlnaNative.getSortCapabilities(mServiceId, uuid, serial_num);
    }
    
    @Override
    public void getSystemUpdateID(String msUdn, int serialNumber) throws DlnaException
    {
        if (msUdn == null ||  msUdn.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        DlnaLog.info( "getSystemUpdateID udn = " + msUdn);
        DlnaNative.getSystemUpdateID(mServiceId, msUdn, serialNumber);
    }
    
    /**
     * This is the only method here that returns a native result: once both strings pass the
     * non-empty checks, the boolean from DlnaNative.isCDSActionAvailable is returned as is.
     */
    @Override
    public boolean isActionAvailable(String uuid, String actionType) throws DlnaException
    {
        if (uuid == null ||  uuid.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        if (actionType == null ||  actionType.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        DlnaLog.info( "isActionAvailable udn = " + uuid + "action type = " + actionType);
        return DlnaNative.isCDSActionAvailable(mServiceId, uuid, actionType);
    }
    
    /**
     * Applies the browseDirectChildren rules plus a non-empty searchCriteria, checked in the order
     * uuid, objectId, searchCriteria, then range. For example, a null searchCriteria with
     * requestedCount 40 fails at the searchCriteria check first. sortCriteria stays unchecked.
     */
    @Override
    public void search(String uuid, String objectId, String searchCriteria, int index, int requestedCount, String sortCriteria, int serial_num) throws DlnaException 
    {
        if (uuid == null ||  uuid.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        if(objectId == null ||  objectId.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        if(searchCriteria == null ||  searchCriteria.length()  <= 0)
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        if (index < 0 || requestedCount < 0 || requestedCount > 30) 
        {
            throw new DlnaException("Invalid parameter!",
                -4);
        }
        DlnaLog.info( "search udn = " + uuid + "container id = " + objectId + "searchCriteria" + searchCriteria + "startIndex" + index + "requestCount" + requestedCount + "sortCriteria" + sortCriteria);
        DlnaNative.search(mServiceId, uuid, objectId, searchCriteria, index, requestedCount, sortCriteria, serial_num);
    }
}
