/*
 * Holds a person container's metadata: the common object fields and resources through super, plus
 * a single language value with a getter and setter; the music artist container builds on this
 * class.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Person container class should be serialized to this class.
 * 
 */
public class DlnaAvcpContainerPersonProperties extends DlnaAvcpObjectProperties {

    private String mLanguage;

    /**
     * Also reached implicitly from the music artist subclass's no-argument constructor.
     */
    public DlnaAvcpContainerPersonProperties() {
    }

    /**
     * language is the only value kept here; every other argument is passed to the base constructor
     * in the same order.
     */
    public DlnaAvcpContainerPersonProperties(int containerID,
            int parentContainerID,
            boolean restricted,
            String title,
            String creator,
            String objectClass,
            String writeStatus,
            String language,
            DlnaAvcpResourceProperties[] properties) {
        super(
                containerID,
                parentContainerID,
                restricted,
                title,
                creator,
                objectClass,
                writeStatus,
                properties);

        mLanguage = language;
    }

    /**
     * language
     * 
     * @return dc:language
     */
    public String language() {
        return mLanguage;
    }

    /**
     * setLanguage
     * 
     * @param dc:language
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

}
