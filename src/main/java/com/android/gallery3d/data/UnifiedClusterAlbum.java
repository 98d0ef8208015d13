/*
 * Presents a cluster album with a header item placed in front of its media items, and can hand out
 * a plain ClusterAlbum copy of itself. The count methods add one for the header whenever mPaths is
 * not empty, and the paging methods shift start by one, so index 0 is the header and index i is
 * path i-1. setName creates the HeaderMediaItem, and the count and location setters forward to it
 * only once it exists. The copy is held through a weak reference, built on demand by
 * getClusterAlbum and refreshed by updateClusterAlbum while it is still alive.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UnifiedClusterAlbum extends ClusterAlbum {
	
	private static final String TAG = "UnifiedClusterAlbum";
    private HeaderMediaItem mHeaderMediaItem;
    static final Path ITEM_PATH = Path.fromString("/albums/cluster/unified");
    /**
     * Weak, so the copy can be collected once no one else holds it; clusterAlbumActive reports
     * whether it still exists.
     */
    WeakReference<ClusterAlbum> clusterAlbumRef;
		
	public UnifiedClusterAlbum(Path path, GalleryApp application,
			DataManager dataManager, MediaSet baseAlbum) {
		super(path, application, dataManager, baseAlbum);
	}
	
	@Override
	public void setName(String name) {
		// Each call replaces the header, so counts and location set before a later setName are not
		// on the new header.
		super.setName(name);
		
		//Name must be setup first
		mHeaderMediaItem = new HeaderMediaItem(name);
	}
	
	@Override
	public void setImageItemCount(int cnt) {
		super.setImageItemCount(cnt);
		
		if (mHeaderMediaItem != null) {
			mHeaderMediaItem.setImageCount(cnt);
		}
	}
	
	@Override
	public void setVideoItemCount(int cnt) {
		super.setVideoItemCount(cnt);
		
		if (mHeaderMediaItem != null) {
			mHeaderMediaItem.setVideoCount(cnt);
		}
	}

	@Override
	public void setMediaLocation(String location) {
		super.setMediaLocation(location);
		if (mHeaderMediaItem != null) {
			mHeaderMediaItem.setLocation(location);
		}
	}

	@Override
	public int getMediaItemCount() {		
		// For example, 5 paths give 6 items, and 0 paths give 0 with no header.
		return (mPaths.size() > 0 ? mPaths.size() + 1 : 0);
	}
	
	public ClusterAlbum getClusterAlbum() {
		// A copy that was collected, or never made, is rebuilt from the current state and
		// remembered again.
		ClusterAlbum clusterAlbum = (clusterAlbumRef == null) ? null : clusterAlbumRef.get();
		if (clusterAlbum == null) {
			clusterAlbum = createNewClusterAlbum();
			clusterAlbumRef = new WeakReference<ClusterAlbum>(clusterAlbum);			
		}
		
		return clusterAlbum;
	}
	
	public boolean clusterAlbumActive() {
		return (clusterAlbumRef != null && clusterAlbumRef.get() != null);
	}
	
	private ClusterAlbum createNewClusterAlbum() {
        ClusterAlbum clusterAlbum = new ClusterAlbum(
				UnifiedClusterAlbum.ITEM_PATH.getChild(MediaObject.nextVersionNumber()),
				mApplication, mDataManager, this);
		
		clusterAlbum.setMediaItems(mPaths);
		clusterAlbum.setName(this.getName());
		clusterAlbum.setCoverMediaItem(this.getCoverMediaItem());
		clusterAlbum.setRepresentationType(this.getRepresentationType());
		clusterAlbum.setImageItemCount(this.getImageItemCount());
		clusterAlbum.setVideoItemCount(this.getVideoItemCount());
		clusterAlbum.setMediaLocation(this.getMediaLocation());
		
		return clusterAlbum;
	}
	
	/**
	 * Does nothing when no copy is alive; the next getClusterAlbum then builds one from the
	 * current state.
	 */
	public void updateClusterAlbum() {
		ClusterAlbum clusterAlbum = (clusterAlbumRef == null) ? null : clusterAlbumRef.get();
		if (clusterAlbum != null) {
			
			clusterAlbum.setMediaItems(mPaths);
			clusterAlbum.setName(this.getName());
			clusterAlbum.setCoverMediaItem(this.getCoverMediaItem());
			clusterAlbum.setRepresentationType(this.getRepresentationType());
			clusterAlbum.setImageItemCount(this.getImageItemCount());
			clusterAlbum.setVideoItemCount(this.getVideoItemCount());
			clusterAlbum.setMediaLocation(this.getMediaLocation());
		}
	}
	
	public HeaderMediaItem getHeaderMediaItem() {
		return mHeaderMediaItem;
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
		ArrayList<MediaItem> mediaItems = null;
		// With no paths the result is null, not an empty list.
		if (mPaths.size() <= 0) {
			//Nothing to do
		} else if (start == 0) {
			mediaItems = new ArrayList<MediaItem>();
			// The header fills slot 0, so only count-1 paths are fetched; start 0 with count 10
			// gives the header plus paths 0 to 8.
			mediaItems.addAll(getMediaItemFromPath(mPaths, start, count - 1, mDataManager));
			mediaItems.add(0, mHeaderMediaItem);
		} else {
			// Shifted by one for the header: start 10 reads from path 9, the first path after a
			// first page of 10.
			mediaItems = getMediaItemFromPath(mPaths, start - 1, count, mDataManager);
		}
		
		return mediaItems;		
	}
	
	@Override
    public ArrayList<BasicMediaInfo> getMediaBasicInfo(int start, int count) {
		ArrayList<BasicMediaInfo> mediaItems = null;
		if (mPaths.size() <= 0) {
			//Nothing to do
		} else if (start == 0) {
			mediaItems = new ArrayList<BasicMediaInfo>();
			// Fetches count entries and then inserts a header entry whose timestamp is one less
			// than that of the first entry.
			mediaItems.addAll(getMediaBasicInfoFromPath(mPaths, start, count, mDataManager));
			if (mediaItems.size() != 0 && mediaItems.get(0) != null) {
			    long headerDate = mediaItems.get(0).mTimestamp;
			    mediaItems.add(0, new BasicMediaInfo(false, headerDate - 1, 32));
			    // The header takes the first of the count places.
			    if (mediaItems.size() > count) mediaItems.remove(count);
			}
		} else {
		    mediaItems = getMediaBasicInfoFromPath(mPaths, start - 1, count, mDataManager);
		}

		return mediaItems;
    }
	
    @Override
    public ArrayList<BasicMediaInfo> getMediaBasicInfoFromList(
            ArrayList<MediaItem> mediaItem, int start, int end) {
        Utils.assertTrue(false); // not supported method
        return null;
    }
    
	@Override
	public int getTotalMediaItemCount() {
		// Uses the same header rule as getMediaItemCount.
		return (mPaths.size() > 0 ? mPaths.size() + 1 : 0);
	}
}
