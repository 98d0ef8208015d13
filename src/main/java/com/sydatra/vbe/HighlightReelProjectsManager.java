/*
 * Stores highlight reel sessions by long id in a map that is loaded lazily from a private app file
 * and written back whole with Java serialization after every save. loadSession hands out a clone,
 * so changes a caller makes reach the store only through saveSession. Reads and writes of the map
 * lock on the HighlightReelSession class.
 */
package com.sydatra.vbe;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HighlightReelProjectsManager {

	final private Context mContext;
	private static String mProjectsStorageFile = "HighlightReelProjects.dat";	

	final private Map<Long, HighlightReelSession> mProjects = new HashMap<Long, HighlightReelSession>(); 
	final private AtomicBoolean mInitialized = new AtomicBoolean(false);

	HighlightReelProjectsManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public HighlightReelSession loadSession(long id) {
		loadHighlightReelProjects();

		final HighlightReelSession session = mProjects.get(id);
		return session != null ? session.clone() : null;
	}

	public void saveSession(long id, HighlightReelSession session) {
		// Null sessions are ignored; the given object itself is stored, not a copy.
		if( session != null ) {
			loadHighlightReelProjects();

			mProjects.put(id, session);
			saveHighlightReelProjects();
		}
	}

	private void loadHighlightReelProjects() {
		// mInitialized is set only when the file exists, so until a save creates it, every call
		// checks again; a failed read still counts as loaded.
		if( !mInitialized.get() ) {
			File syncFile = mContext.getFileStreamPath(mProjectsStorageFile);
			if (syncFile.exists()) {
				FileInputStream fis = null;
				try {
					fis = mContext.openFileInput(mProjectsStorageFile);
					ObjectInputStream is = new ObjectInputStream(fis);
					synchronized ( HighlightReelSession.class ) {
						// Cleared first so the file's contents replace whatever is in memory.
						mProjects.clear();
						final Map<Long, HighlightReelSession> list = (Map<Long, HighlightReelSession>) is.readObject();
						mProjects.putAll(list);
					}
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mInitialized.set(true);
			}
		}
	}

	private void saveHighlightReelProjects() {
		try {
			FileOutputStream fos = mContext.openFileOutput(mProjectsStorageFile, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			synchronized (HighlightReelSession.class) {
				// The whole map is written each time, so the file always holds every project.
				os.writeObject(mProjects);
			}
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
