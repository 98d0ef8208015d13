/*
 * Pairs a composite id with an image byte array, which is stored and returned by reference.
 */
package com.sydatra.vbe.bfg;

public class CompositeImage {
	private final long compositeId;
	private final byte[]  blob;
	
	public CompositeImage(final long compositeId, final byte[] blob){
		this.compositeId = compositeId;
		this.blob = blob;
	}
	
	public long getId() {
		return compositeId;
	}
	
	public byte[] getImage(){
		return blob;
	}

}
