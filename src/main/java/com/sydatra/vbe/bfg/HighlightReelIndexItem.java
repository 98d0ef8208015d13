package com.sydatra.vbe.bfg;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * One segment of a highlight reel: media id and path, a video flag, start and end times, focus
 * type and rectangle, and transition time. All fields are public and mutable. The focus RectF is
 * wrapped in SerializableRectF so the item can be serialized with the index.
 */
public class HighlightReelIndexItem implements Serializable {

	private static final long  serialVersionUID = 1862415570483503058L;

	public long                mediaId;
	public String              mediaPath;
	public boolean             isVideo;
	public int                 startTime;
	public int                 endTime;
	public int                 focusType;
	public SerializableRectF   focusRect;
	public int                 transitionTime;

	public HighlightReelIndexItem(final long mediaId, final String mediaPath,
			final boolean isVideo, final int startTime, final int endTime,
			final int focusType, final RectF focusRect,
			final int transitionTime) {
		this.mediaId = mediaId;
		this.mediaPath = mediaPath;
		this.isVideo = isVideo;
		this.startTime = startTime;
		this.endTime = endTime;
		this.focusType = focusType;
		// A null focusRect becomes a default-constructed SerializableRectF, so the field is
		// non-null after construction; the null checks in hashCode and equals cover later
		// assignments through the public field.
		this.focusRect = ((focusRect != null) ? new SerializableRectF(focusRect)
				: new SerializableRectF());
		this.transitionTime = transitionTime;
	}

	/**
	 * An item is empty when it has no positive span: start 500 with end 500, or start 500 with end
	 * 400, are both empty.
	 */
	public boolean isEmpty() {
		return (endTime <= startTime);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + endTime;
		result = prime * result
				+ ((focusRect == null) ? 0 : focusRect.hashCode());
		result = prime * result + focusType;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isVideo ? 1231 : 1237);
		result = prime * result + (int) (mediaId ^ (mediaId >>> 32));
		result = prime * result
				+ ((mediaPath != null) ? mediaPath.hashCode() : 0);
		result = prime * result + startTime;
		result = prime * result + transitionTime;
		return result;
	}

	/**
	 * Compares all eight fields, using SerializableRectF.equals for the focus rectangle.
	 */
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
		final HighlightReelIndexItem other = (HighlightReelIndexItem) obj;
		if (endTime != other.endTime) {
			return false;
		}
		if (focusRect == null) {
			if (other.focusRect != null) {
				return false;
			}
		} else if (!focusRect.equals(other.focusRect)) {
			return false;
		}
		if (focusType != other.focusType) {
			return false;
		}
		if (isVideo != other.isVideo) {
			return false;
		}
		if (mediaId != other.mediaId) {
			return false;
		}
		if (mediaPath == null) {
			if (other.mediaPath != null) {
				return false;
			}
		} else if (!mediaPath.equals(other.mediaPath)) {
			return false;
		}
		if (startTime != other.startTime) {
			return false;
		}
		if (transitionTime != other.transitionTime) {
			return false;
		}
		return true;
	}

}
