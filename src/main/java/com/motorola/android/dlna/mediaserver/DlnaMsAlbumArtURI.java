/*
 * Mutable pair of a profile id and a URI string. Neither the constructor nor the setters check
 * their input, so null or empty values are stored as given.
 */
package com.motorola.android.dlna.mediaserver;

public class DlnaMsAlbumArtURI {
  private String mProfileId;
  private String mUri;
  
  public DlnaMsAlbumArtURI(String profileId, String uri) {
    mProfileId = profileId;
    mUri = uri;
  }
  
  public String profileId() {
    return mProfileId;
  }
  
  public void setProfileId(String id) {
    mProfileId = id;
  }
  
  public void setUri(String uri) {
    mUri = uri;
  }
  
  public String uri() {
    return mUri;
  }
}
