/*
 * Describes one stored media item, such as a video, photo, stream or highlight reel, with its id,
 * external id, source path, pixel size, type code, headline, creation date, duration and external
 * key. Every field except the external id is final and set in the constructor. The type constants
 * are public static but not final.
 */
package com.sydatra.vbe.bfg;

import android.graphics.Point;

public class Media {
  public static short MEDIA_TYPE_VIDEO = 0;
  public static short MEDIA_TYPE_PHOTO = 1;
  public static short MEDIA_TYPE_STREAM = 2;
  public static short MEDIA_TYPE_HIGHLIGHTREEL = 3;
  public static short MEDIA_TYPE_NOT_SUPPORTED = 4;
  public static short MEDIA_TYPE_UNKNOWN = 1000;
  private final long id;
  private long externalId;
  private final String source;
  private final Point dimension;
  private final short type;
  private final String headline;
  private final long mediaCreationDate;
  private final long mDuration;
  private final String mExternalKey;

  /**
   * The duration is divided by 1000 with integer division, so 2500 is stored as 2 and 999 as 0.
   */
  public Media(long id, long externalId, String source, Point dimension, short type, String headline, long mediaCreationDate, long duration, String externalKey) {
    this.id = id;
    this.externalId = externalId;
    this.source = source;
    this.dimension = dimension;
    this.type = type;
    this.headline = headline;
    this.mediaCreationDate = mediaCreationDate;
    this.mDuration = (duration / 1000);
    mExternalKey = externalKey;
  }
  
  public long getId() {
    return this.id;
  }
  
  public long getExternalId() {
	return this.externalId;
  }

  /**
   * The external id is the only field that can change after construction.
   */
  public void setExternalId(long externalId) {
	this.externalId = externalId;
  }

	public String getSource() {
		return this.source;
	}

	public Point getDimension() {
		return this.dimension;
	}

	public short getType() {
		return this.type;
	}

	public String getHeadline() {
		return this.headline;
	}
	
	public long getMediaCreationDate() {
		return this.mediaCreationDate;
	}
	
	/**
	 * Keeps the text after the last '/' only when that slash is past the first character, so
	 * "dir/clip.mp4" gives "clip.mp4", while "/clip.mp4" is returned whole.
	 */
	public String getTitle() {
	    return this.source.lastIndexOf("/")>0 ? this.source.substring(this.source.lastIndexOf("/")+1) : this.source;
	}
	
	public int getWidth() {
		return this.dimension.x;
	}
	
	public int getHeight() {
		return this.dimension.y;
	}
	
	public long getDuration() {
		return this.mDuration;
	}
	
	public String getExternalKey() {
		return this.mExternalKey;
	}
  
}
