package com.motorola.hlrplayer.renderer.effects;

/**
 * The ColorMappingPostEffectDescriptor describes a ColorMappingPostEffect by the path of its CSV file
 * 
 */
public class ColorMappingPostEffectDescriptor extends PostEffectDescriptor {
    
	/**
	 * Shared by every instance and passed to the base descriptor as the effect name.
	 */
	public static final String NAME = "colorMapping";
	
	private final String mPath;
	
	public ColorMappingPostEffectDescriptor(String pathToCvsFile) {
		super(NAME);
		mPath = pathToCvsFile;
	}

	public String getPath() {
		return mPath;
	}
}
