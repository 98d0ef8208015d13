/*
 * Wraps an object returned by the AV control point browser together with its absolute position in
 * the browse results, an optional MIME type and physical path, and a media ID set after
 * construction. Instances sort by absolute position through compareTo.
 */
package com.motorola.Dlna.Dmc;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

//========================================
//       OBJECT FROM AVCP BROWSER
//========================================
public class ObjectFromBrowser implements Comparable<ObjectFromBrowser>{

    DlnaAvcpObjectProperties mObjectPro;
    /**
     * Stays 0 until setId() is called, because neither constructor sets it.
     */
    int id;
    int mAbsolutePos;
    String mPhysicalPath;
    String mMimeType;

    /**
     * With this constructor the MIME type and the physical path stay null.
     */
    public ObjectFromBrowser(DlnaAvcpObjectProperties ObjPro,
            int absolute_pos) {
        super();
        this.mObjectPro = ObjPro;
        this.mAbsolutePos = absolute_pos;
    }

    public ObjectFromBrowser(DlnaAvcpObjectProperties ObjPro,
            int absolute_pos, String mimeType, String physicalPath) {
        super();
        this.mObjectPro = ObjPro;
        this.mAbsolutePos = absolute_pos;
        this.mMimeType = mimeType;
        this.mPhysicalPath = physicalPath;
    }

    public DlnaAvcpObjectProperties getObjectProperty() {
        return mObjectPro;
    }

    public int getId() {
        return id;
    }

    public void setId(int mediaId) {
        id = mediaId;
    }
    public String getMimeType() {
        return mMimeType;
    }
    public String getPhysicalPath() {
        return mPhysicalPath;
    }

    public int getAbsolutePosition() {
        return mAbsolutePos;
    }

    @Override
    public int compareTo(ObjectFromBrowser obj) {
        int result = 1;
        if (obj != null) {
            if (mAbsolutePos < obj.mAbsolutePos)
                result = -1;           
            else{
                if (mAbsolutePos <= obj.mAbsolutePos)
                    result = 0;
            }
        }
        return result;
    }

}
