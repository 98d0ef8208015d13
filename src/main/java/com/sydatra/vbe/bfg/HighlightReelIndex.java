package com.sydatra.vbe.bfg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of highlight reel items, compared and hashed by the list's contents. addItem drops
 * empty items, but getItems exposes the live list, so code that adds through it bypasses that
 * filter.
 */
public class HighlightReelIndex implements Serializable {
	private static final long                 serialVersionUID = -3938988441300714026L;
	private final List<HighlightReelIndexItem> itemsList       = new ArrayList<HighlightReelIndexItem>();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((itemsList == null) ? 0 : itemsList.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HighlightReelIndex other = (HighlightReelIndex) obj;
		if (itemsList == null) {
			if (other.itemsList != null) {
				return false;
			}
		} else if (!itemsList.equals(other.itemsList)) {
			return false;
		}
		return true;
	}

	/**
	 * Drops an item whose endTime is not after its startTime; for example, an item from 1000 to
	 * 1000 is not added.
	 */
	public void addItem(final HighlightReelIndexItem item) {
		if (!item.isEmpty()) {
			itemsList.add(item);
		}
	}

	/**
	 * Returns the internal list itself, so changes made to it change this index.
	 */
	public List<HighlightReelIndexItem> getItems() {
		return itemsList;
	}
	
	public boolean isEmpty(){
		return itemsList.isEmpty();
	}
	
	public void clear(){
		itemsList.clear();
	}
}
