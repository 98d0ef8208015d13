/*
 * Caches highlight reel results in memory, keyed by the hash of their media list, and keeps them
 * in a private app file through Java serialization. The first add or get runs _init, which reloads
 * the stored entries through _addEntry so they are validated again and the limits are applied
 * again. Size is bounded by 100 entries and by a running total of media counts of 1000, with the
 * oldest entries evicted first. Each add rewrites the whole file, and all access to the map locks
 * on the class object.
 */
package com.sydatra.vbe;

import android.content.Context;
import android.util.Log;

import com.sydatra.vbe.bfg.HighlightReelMedias;
import com.sydatra.vbe.bfg.HighlightReelParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HighlightReelCache {
	private final static String TAG = HighlightReelCache.class.getName();

	private final Context mContext;
	private static HighlightReelCache mSingleton = null;
	private static String mCacheStorageFile = "HighlightReelCache.dat";

	/**
	 * Set after the first load attempt, even if reading fails, so a broken file is not read again
	 * and the cache starts empty.
	 */
	private final AtomicBoolean mInitialized = new AtomicBoolean(false);	

    private final int MAX_CACHE_RECORDS_SIZE = 100;
    private final int MAX_CACHE_MEDIA_ENTRIES_SIZE = 1000; 
	
	//LinkedHashMap drops the eldest entries once the limits are exceeded
	private final Map<Integer, HighlightReelParameters> mCache =
			new LinkedHashMap<Integer, HighlightReelParameters>() {
				private static final long serialVersionUID = -3199965376879761661L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<Integer, HighlightReelParameters> eldest) {
					// Called after each put; evicts at most one entry here and _addEntry evicts
					// the rest while the media total stays above 1000. The default LinkedHashMap is
					// insertion-ordered, so re-putting a key keeps its old place.
					boolean remove = size() > MAX_CACHE_RECORDS_SIZE || mMediaEntriesSize > MAX_CACHE_MEDIA_ENTRIES_SIZE;

					if( remove ) {
						mMediaEntriesSize -= eldest.getValue().getMediaSize();
					}
					return remove;
				}
	};

	/**
	 * Running sum of getMediaSize over the cached entries, kept in step by _addEntry and
	 * removeEldestEntry.
	 */
	private int mMediaEntriesSize = 0;

	public static HighlightReelCache GetMe(Context context) {
		synchronized (HighlightReelCache.class) {
			if (mSingleton == null) {
				mSingleton = new HighlightReelCache(context);
			}

			return mSingleton;
		}
	}

	private HighlightReelCache(Context context) {
		mContext = context;
	}

	/**
	 * Different lists can share a hash code, so a lookup compares the full lists, and adding one
	 * such list replaces the other.
	 */
	private int _getKey(List<HighlightReelMedias> mediaIdsList) {
		return mediaIdsList.hashCode();
	}

	/**
	 * The file is rewritten after each call, even when the entry is rejected as invalid.
	 */
	public void addHighlighReelToCache(HighlightReelParameters parameters) {
		_init();
		_addEntry(parameters);
		_saveToFile();
	}

	private void _addEntry(HighlightReelParameters parameters) {
		int key = _getKey(parameters.getMediaList());

		if( _isHighlightReelResultValid(parameters) ) {
			synchronized ( HighlightReelCache.class ) {
				// On replacement the old size is subtracted first. Example: total 950, new key
				// with size 80 gives 1030; put then evicts the eldest (say size 30), leaving 1000,
				// which stops the loop.
				if( mCache.containsKey(key)) {
					mMediaEntriesSize -= mCache.get(key).getMediaSize();
				}

				mMediaEntriesSize += parameters.getMediaSize();

				mCache.put(key, parameters);

				Iterator<HighlightReelParameters> it = mCache.values().iterator();
				// The size() > 1 check never lets the cache empty, so a single entry with more
				// than 1000 media stays.
				while( mMediaEntriesSize > MAX_CACHE_MEDIA_ENTRIES_SIZE && mCache.size() > 1 && it.hasNext() ) {
					mMediaEntriesSize -= it.next().getMediaSize();
					it.remove();
				}
			}
			Log.d(TAG, "addEntry " + key + ": " + parameters.toString());
		}
	}

	public HighlightReelParameters getHighlightReelFromCache(List<HighlightReelMedias> mediaIdsList) {
		HighlightReelParameters parameters = null;
		_init();
		final int key = _getKey(mediaIdsList);

		synchronized (HighlightReelCache.class) {
			if( mCache.containsKey(key) ) {
				parameters = mCache.get(key);
				// Guards against a hash code collision returning another list's result.
				if( parameters.getMediaList().equals(mediaIdsList) ) {
					Log.d(TAG, "getHighlightReelFromCache " + key + " - has result " + parameters.toString());
				} else {
					Log.d(TAG, "getHighlightReelFromCache " + key + " - mediaIds do not match");
					Log.d(TAG, "getHighlightReelFromCache " + key + " requested " + mediaIdsList.toString());
					Log.d(TAG, "getHighlightReelFromCache " + key + " has " + parameters.toString());

					parameters = null;
				}
			} else {
				Log.d(TAG, "getHighlightReelFromCache " + key + " - no cached result");
			}
		}

		return parameters;
	}

	/**
	 * A result counts only with a non-zero length and a non-empty reel index.
	 */
	private boolean _isHighlightReelResultValid(HighlightReelParameters resultTest) {
		return resultTest != null && resultTest.reelLengthSeconds != 0 && resultTest.getHighlightReelIndex() != null && !resultTest.getHighlightReelIndex().isEmpty();
	}

	private void _init() {
		if( !mInitialized.get() ) {
			synchronized ( HighlightReelCache.class ) {
				mMediaEntriesSize = 0;
				mCache.clear();
				File syncFile = mContext.getFileStreamPath(mCacheStorageFile);
				if( syncFile.exists() ) {
					FileInputStream fis = null;
					ObjectInputStream is = null;
					try {
						fis = mContext.openFileInput(mCacheStorageFile);
						is = new ObjectInputStream(fis);
						synchronized (HighlightReelCache.class) {
							Map<Integer, HighlightReelParameters> list = (Map<Integer, HighlightReelParameters>) is.readObject();

                            for( Map.Entry<Integer, HighlightReelParameters> entry : list.entrySet()) {
                                // The stored map is a HashMap, so after a reload the eviction
                                // order follows its iteration order rather than the original
                                // insertion order.
                                _addEntry(entry.getValue()); // we do validation in adding
                            }
						}
						is.close();
						fis.close();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if( is != null ) is.close();
							if( fis != null ) fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				mInitialized.set(true);
			}
		}
	}

	private void _saveToFile() {
		try {
			FileOutputStream fos = mContext.openFileOutput(mCacheStorageFile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			synchronized ( HighlightReelCache.class ) {
				// Copied into a plain HashMap because the anonymous LinkedHashMap subclass holds a
				// reference to this cache, which is not Serializable.
				final Map<Integer, HighlightReelParameters> list = new HashMap<Integer, HighlightReelParameters>();
				list.putAll(mCache);
				
				os.writeObject(list);
			}
			
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
