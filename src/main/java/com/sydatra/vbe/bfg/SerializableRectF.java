package com.sydatra.vbe.bfg;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A RectF that can be serialized with the highlight reel index. RectF's own fields are not
 * serialized, so the four edges are written and read here.
 */
public class SerializableRectF extends RectF implements Serializable {
	private static final long serialVersionUID = 1L;

	public SerializableRectF() {
		super();
	}

	public SerializableRectF(RectF r) {
		super(r);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeFloat(left);
		out.writeFloat(top);
		out.writeFloat(right);
		out.writeFloat(bottom);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		left = in.readFloat();
		top = in.readFloat();
		right = in.readFloat();
		bottom = in.readFloat();
	}
}
