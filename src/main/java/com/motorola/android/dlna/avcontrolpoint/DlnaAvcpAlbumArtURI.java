package com.motorola.android.dlna.avcontrolpoint;

/**
 * Album from container album class should be serialized to this object.
 * 
 */
public class DlnaAvcpAlbumArtURI {
    /**
     * Pairs one album art URI with its DLNA profile id. The constructor and setters store both
     * unchecked, so either may be null.
     */
    private String mProfileId;

    private String mUri;

    public DlnaAvcpAlbumArtURI(String profileId, String uri) {
        mProfileId = profileId;
        mUri = uri;
    }

    public String profileId() {
        return mProfileId;
    }

    /**
     * setProfileId
     * 
     * @param profileId DLNA Profile ID
     */
    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    /**
     * uri
     * 
     * @return URI Of Album Picture
     */
    public String uri() {
        return mUri;
    }
}
