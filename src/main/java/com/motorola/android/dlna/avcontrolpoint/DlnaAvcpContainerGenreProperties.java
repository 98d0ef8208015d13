/*
 * Holds a genre container's metadata: the common object fields and resources through super, plus a
 * short and a long description, each with a plain getter and setter.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Container Genre class should be serialized to this class.
 * 
 */
public class DlnaAvcpContainerGenreProperties extends DlnaAvcpObjectProperties {
    private String mLongDescription;

    private String mDescription;

    /**
     * Leaves both descriptions null.
     */
    public DlnaAvcpContainerGenreProperties() {
    }

    /**
     * Here longDescription comes before description. Both are Strings, so the compiler does not
     * catch a swap, and a swapped call stores each text in the other's field.
     */
    public DlnaAvcpContainerGenreProperties(int containerID,
            int parentContainerID,
            boolean restricted,
            String title,
            String creator,
            String objectClass,
            String writeStatus,
            String longDescription,
            String description,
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

        // Assigned after the base constructor has stored the common fields and resources.
        mLongDescription = longDescription;
        mDescription = description;
    }

    /**
     * description
     * 
     * @return dc:description
     */
    public String description() {
        return mDescription;
    }

    /**
     * longDescription
     * 
     * @return upnp:longDescription
     */
    public String longDescription() {
        return mLongDescription;
    }

    /**
     * setDescription
     * 
     * @param dc:description
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * setLongDescription
     * 
     * @param upnp:longDescription
     */
    public void setLongDescription(String longDesc) {
        mLongDescription = longDesc;
    }

}
