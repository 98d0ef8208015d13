/*
 * Joins several albums into one by listening to each source, summing their counts and merging
 * their items on request, newest first, with no items cached here. The constructor registers as a
 * listener before its first reload. Each source's dirty signal is passed on to this album's own
 * listeners. reload() moves to a new version only when some source reports a version newer than
 * the merged one.
 */
package com.android.gallery3d.data;

import java.util.ArrayList;
import java.util.function.ToIntFunction;

/**
 * The pictures and videos of one folder as one album: the items of its sources (one album per
 * media type), merged newest first, at /local/all/<bucket id>.
 */
public class LocalMergeAlbum extends MediaSet implements ContentListener {
    private final MediaSet[] mSources;
    private final int mBucketId;

    public LocalMergeAlbum(Path path, MediaSet[] sources, int bucketId) {
        super(path, INVALID_DATA_VERSION);
        mSources = sources;
        mBucketId = bucketId;
        for (MediaSet set : mSources) {
            set.addContentListener(this);
        }
        reload();
    }

    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public String getName() {
        for (MediaSet set : mSources) {
            if (set.getMediaItemCount() > 0) return set.getName();
        }
        // When no source holds items, the first source's name is used, and an empty source array
        // gives an empty name.
        return mSources.length == 0 ? "" : mSources[0].getName();
    }

    @Override
    public int getMediaItemCount() {
        return sum(MediaSet::getMediaItemCount);
    }

    @Override
    public int getImageItemCount() {
        return sum(MediaSet::getImageItemCount);
    }

    @Override
    public int getVideoItemCount() {
        return sum(MediaSet::getVideoItemCount);
    }

    private int sum(ToIntFunction<MediaSet> count) {
        int total = 0;
        for (MediaSet set : mSources) {
            total += count.applyAsInt(set);
        }
        return total;
    }

    /** Takes the first start + count items of each source and merges them by date. */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // Each source's list is taken to be newest first. next[i] is the position of the next
        // unused item in source i, and each step takes the newest head among the sources, with
        // ties going to the lower source index. For start 2 and count 2 it fetches up to four
        // items per source, picks the four newest overall and keeps only the third and the fourth.
        int n = mSources.length;
        ArrayList<ArrayList<MediaItem>> lists = new ArrayList<ArrayList<MediaItem>>();
        for (MediaSet set : mSources) {
            lists.add(set.getMediaItem(0, start + count));
        }
        int[] next = new int[n];
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        for (int index = 0; index < start + count; index++) {
            int best = -1;
            for (int i = 0; i < n; i++) {
                if (next[i] >= lists.get(i).size()) continue;
                if (best < 0 || lists.get(i).get(next[i]).getDateInMs()
                        > lists.get(best).get(next[best]).getDateInMs()) {
                    best = i;
                }
            }
            // Once every list is used up, fewer items than asked for are returned.
            if (best < 0) break;
            MediaItem item = lists.get(best).get(next[best]++);
            if (index >= start) result.add(item);
        }
        return result;
    }

    @Override
    public long reload() {
        boolean changed = false;
        for (MediaSet set : mSources) {
            // Every source is reloaded, not just up to the first one that changed, so all of them
            // stay current.
            if (set.reload() > mDataVersion) changed = true;
        }
        if (changed) mDataVersion = nextVersionNumber();
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }

    @Override
    public void delete() {
        for (MediaSet set : mSources) {
            set.delete();
        }
    }
}
