package com.motorola.android.dlna.mediaserver;

/**
 * An image resource, with its size in pixels.
 */
public class DlnaMsImageResourceProperties extends DlnaMsResourceProperties {
	public String width;
	public String height;
	public String colorDepth;
}
