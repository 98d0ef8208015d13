/*
 * Watches the camera, movies and pictures folders, plus matching folders under a second storage
 * path when one exists, and reports each file deleted in them to a listener. getObservedFolders
 * builds the path list, startWatching starts one delete observer per path and stores it in
 * mFileObservers, and stopWatching stops and releases every stored observer and empties the list.
 * Each startWatching call adds to that list.
 */
package com.sydatra.frservice;

import android.os.Environment;
import android.os.FileObserver;

import com.motorola.highlightreel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FRFileObserver {
	private final List<FileObserverImpl> mFileObservers = new ArrayList<FileObserverImpl>();
	
	abstract class FileObserverImpl extends FileObserver {
		public FileObserverImpl(String path, int mask) {
			super(path, mask);
		}

		public void release() {
			super.finalize();
		}
	}

	private List<String> getObservedFolders() {
		List<String> observableFolders = new ArrayList<String>();
		
		final String prefix1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
		final String prefix2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
		final String prefix3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		
		observableFolders.add(prefix1);
		observableFolders.add(prefix2);
		observableFolders.add(prefix3);
		
		// Add folders on external SD-card
		final String path2 = Utils.getSecondExternalStoragePath();
		if (path2 != null) {
			final String path1 = Environment.getExternalStorageDirectory().getAbsolutePath();
			final int len = path1.length();
			// Mirrors a folder onto the second storage by replacing the primary root with path2;
			// e.g. root "/root" and "/root/DCIM/Camera" give path2 + "/DCIM/Camera". A folder
			// outside that root gets no mirror.
			if (prefix1.startsWith(path1)) {
				observableFolders.add(path2 + prefix1.substring(len));
			}
			
			if (prefix2.startsWith(path1)) {
				observableFolders.add(path2 + prefix2.substring(len));
			}
			
			if (prefix3.startsWith(path1)) {
				observableFolders.add(path2 + prefix3.substring(len));
			}
		}
		
		return observableFolders;
	}
	 
	public void startWatching(final Listener listener) { 
		
		final List<String> observableFolders = getObservedFolders();
		
		for (final String fileObserverPath : observableFolders) {
			// The mask limits events to deletions, and each anonymous observer captures its own
			// folder path to rebuild full paths.
			final FileObserverImpl fileObserver = new FileObserverImpl(fileObserverPath, FileObserver.DELETE) {
				public void onEvent(int event, String file) {
					// An event with no file name cannot form a path, so it is dropped.
					if (file == null) {
						return;
					}

					String path = fileObserverPath + "/" + file;
					if (listener != null) {
						listener.onFileDeleted(path);
					}
				}
			};
			
			fileObserver.startWatching();
			// Kept so stopWatching can reach every observer later.
			mFileObservers.add(fileObserver);
		}
	}

	public void stopWatching() {
		for (final FileObserverImpl fileObserver : mFileObservers) {
			fileObserver.stopWatching();
			fileObserver.release();
		}
		
		mFileObservers.clear();
	}

	public static interface Listener {
		public void onFileDeleted(final String path);
	}
}
