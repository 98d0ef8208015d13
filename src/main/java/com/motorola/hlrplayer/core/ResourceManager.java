/*
 * Process-wide singleton that caches decoded mask bitmaps per transition id, each keyed by mask
 * file path. Only SingleJpgWipeTransition instances are prepared; other transitions are ignored.
 * All access goes through the instance lock.
 */
package com.motorola.hlrplayer.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LongSparseArray;

import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.transition.SingleJpgWipeTransition;

import java.util.HashMap;

public final class ResourceManager {
	private     final static boolean    DEBUG = false;
	private 	static final String 	TAG	= "ResourceManager";

	private 	final static ResourceManager INSTANCE = new ResourceManager();

	private 	final LongSparseArray<HashMap<String, Bitmap>> resources = new LongSparseArray<HashMap<String, Bitmap>>();


	private ResourceManager() {
		// During static initialisation INSTANCE is still null, so only a later second construction
		// throws.
		if (INSTANCE != null) {
			throw new IllegalStateException("Already instantiated");
		}
	}

	public static ResourceManager getInstance() {
		return INSTANCE;
	}

	public void prepare(Transition tr) {
		synchronized (this) {
			// Currently only SingleJpgWipeTransition supported
			if (tr instanceof SingleJpgWipeTransition) {
				HashMap<String, Bitmap> hm = resources.get(tr.getId());
				if (hm == null) {
					hm = new HashMap<String, Bitmap>();
					resources.append(tr.getId(), hm);
				}

				SingleJpgWipeTransition sjwt = (SingleJpgWipeTransition)tr;
				String pathToMask = sjwt.getPathToMask();
				// Each path is decoded once. A failed decode (null) is not cached, so the next
				// prepare tries again.
				if (hm.get(pathToMask) == null) {
					Bitmap b = BitmapFactory.decodeFile(pathToMask);

					if (b != null) {
						hm.put(pathToMask, b);
					}
				}
			}
		}
	}

	public HashMap<String, Bitmap> get(long id) {
		synchronized (this) {
			// Returns the live cached map, not a copy, so changes a caller makes bypass this lock.
			return resources.get(id);
		}
	}

	public void free(long id) {
		synchronized (this) {
			// Only drops the entry; the bitmaps themselves are not recycled here.
			resources.delete(id);
		}
	}


}
