/*
 * Holds display data for one person entry: a face id fixed at construction, plus a name, face
 * count, appearance rate and thumbnail bitmap that are set and read through plain accessors.
 */
package com.motorola.highlightreel.media;

import android.graphics.Bitmap;

public class PersonSlider {
	public PersonSlider(long faceId){
		this.mFaceId = faceId;
		// The name starts empty and the rate at zero; the face count stays zero and the thumbnail
		// null until their setters run.
		this.mName = "";
		this.mAppearanceRate = 0;
	}
	
	public void setBitmap(Bitmap value) {
		this.mThumbnail = value;
	}
	
	public void setAppearanceRate(float value) {
		this.mAppearanceRate = value;
	}
	
	public long getFaceId() {
		return this.mFaceId;
	}
	
	public void setFaceCount(int count) {
		this.mFaceCount = count;
	}
	
	public int getFaceCount() {
		return this.mFaceCount;
	}
	
	public void setName(String value) {
		this.mName = value;
	}
	
	public String getName() {
		return this.mName;
	}
	
	public Bitmap getBitmap() {
		return this.mThumbnail;
	}
	
	public float getAppearanceRate() {
		return this.mAppearanceRate;
	}
	
	private long mFaceId;
	private int mFaceCount;
	private String mName;
	private float mAppearanceRate;
	private Bitmap mThumbnail;
	
}
