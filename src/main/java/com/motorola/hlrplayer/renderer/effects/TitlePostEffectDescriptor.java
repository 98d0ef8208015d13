/*
 * Holds the text and typeface for a post effect registered under the name "title". Both can be
 * replaced through setters, and either one is stored as given, including null.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Typeface;

public class TitlePostEffectDescriptor extends PostEffectDescriptor {

	protected String mText = null;
	protected Typeface mTypeface = null;

	public TitlePostEffectDescriptor(final String text, final Typeface typeface) {
		super("title");
		this.mText = text;
		this.mTypeface = typeface;
	}

	public String getText() {
		return mText;
	}
	
	public void setText(final String text) {
		this.mText = text;
	}

	public void setTypeface(final Typeface typeface) {
		this.mTypeface = typeface;
	}

	public Typeface getTypeface() {
		return mTypeface;
	}
}
