/*
 * Name/value tag tied to a composite id; only the value can change, which lets Composite.setName
 * rename a composite in place.
 */
package com.sydatra.vbe.bfg;

public class CompositeTag {
	private final long   id;
	private final long   compositeId;
	private final String name;
	private String value;
	
	public CompositeTag(final long id, long compositeId, final String name, final String value){
		this.id = id;
		this.compositeId = compositeId;
		this.name = name;
		this.value = value;
	}
	
	public long getId() {
		return id;
	}
	
	public long getCompositeId() {
		return compositeId;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(final String v) {
		value = v;
	}
}
