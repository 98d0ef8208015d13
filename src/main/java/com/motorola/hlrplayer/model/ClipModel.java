package com.motorola.hlrplayer.model;

import android.util.Log;

import com.motorola.hlrplayer.renderer.effects.PostEffectDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full plotter video model.
 */

public class ClipModel {
    private final static String TAG = "ClipModel";
    private final static boolean DEBUG = false;  // Datailed prints
    public static final int NO_INDEX = -1;

    /**
     * Holds indices into the model's item list for one position: the current playable item, an
     * optional transition after it, and the playable item after that. The indices go stale if the
     * item list changes after setPosition.
     */
    public static class Cursor {
        private static final String TAG = "ClipModel.Cursor";

        private final ClipModel mModel;
        private int mCurrentVideoIndex;
        private int mTransitionIndex;
        private int mNextVideoIndex;

        public Cursor(ClipModel model) {
            if (model == null) {
                throw new IllegalArgumentException();
            }
            mModel = model;

            // By default - cursor indices are invalid.
            resetIndices();
        }

        /**
         * The valid range is [0, duration). An empty model has duration 0, so it rejects every
         * position.
         */
        public void setPosition(long position) throws Exception {

            if (position < 0 || position >= mModel.getTimelineDuration()) {
                throw new IllegalArgumentException("Position " + position +
                        " must be in range [0, " + mModel.getTimelineDuration() + ")");
            }

            // Order matters: setVideoIndices throws unless all three indices are NO_INDEX.
            resetIndices();
            setVideoIndices(position);
        }

        private void setVideoIndices(long position) throws Exception {

            if (NO_INDEX != mCurrentVideoIndex ||
                    NO_INDEX != mNextVideoIndex ||
                    NO_INDEX != mTransitionIndex) {
                throw new IllegalStateException("Expected all video indices set to NO_INDEX");
            }

            // Set current video item.
            // It is required to set at least current video item.
            int videoIndex = mModel.findVideoIndex(position);

            // Expect at least one video item shown at this time
            //
            if (NO_INDEX == videoIndex) {
                throw new Exception ("No video item found for position " + position);
            }

            // Throw exception if model is corrupted - not playable item.
            //
            if (!(mModel.mVideoItems.get(videoIndex) instanceof ClipPlayableItem)) {
                throw new Exception("Expected Playable, got " +
                        mModel.mVideoItems.get(videoIndex).getClass().toString());
            }
            // findVideoIndex returns the first item in list order whose range covers the position,
            // so where ranges overlap the earlier item wins.
            mCurrentVideoIndex = videoIndex;
            videoIndex++;

            // In case of active video transition,
            // current player should show transition effect between two videos for the duration
            // of transition, so t for the next item defines beginning of the next item
            //
            if (videoIndex < mModel.mVideoItems.size()) {
                // After a transition, next is the item that follows it. If the transition is last
                // in the list, next stays NO_INDEX.
                if (mModel.getVideoItem(videoIndex) instanceof Transition) {
                    mTransitionIndex = videoIndex;
                    videoIndex++;
                    if (videoIndex < mModel.mVideoItems.size()) {
                        // Next is never Transition - sanity check the model.
                        //
                        if (mModel.getVideoItem(videoIndex) instanceof Transition) {
                            throw new IllegalStateException(
                                    "Two Transitions in a row aren't allowed");
                        }
                        mNextVideoIndex = videoIndex;
                    }
                } else {
                    // Without a transition, next is simply the following item. getNextVideoItem
                    // casts it to ClipPlayableItem.
                    mNextVideoIndex = videoIndex;
                }
            }
        }

        private void resetIndices() {
            mCurrentVideoIndex = NO_INDEX;
            mNextVideoIndex = NO_INDEX;
            mTransitionIndex = NO_INDEX;
        }

        public ClipPlayableItem getCurrentVideoItem() {
            return NO_INDEX == mCurrentVideoIndex ?
                    null : (ClipPlayableItem)mModel.getVideoItem(mCurrentVideoIndex);
        }

        public ClipPlayableItem getNextVideoItem() {
            return NO_INDEX == mNextVideoIndex ?
                    null : (ClipPlayableItem)mModel.getVideoItem(mNextVideoIndex);
        }

        public Transition getTransition() {
            return NO_INDEX == mTransitionIndex ?
                    null : (Transition)mModel.getVideoItem(mTransitionIndex);
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "transition id = %d, current item id = %d, next item id = %d",
                    NO_INDEX == mTransitionIndex ? -1 : mModel.getVideoItem(mTransitionIndex).getId(),
                    NO_INDEX == mCurrentVideoIndex ? -1 : mModel.getVideoItem(mCurrentVideoIndex).getId(),
                    NO_INDEX == mNextVideoIndex ? -1 : mModel.getVideoItem(mNextVideoIndex).getId());
        }
    }

    /**
     * List order is playback order. addItem places each new item relative to the last one.
     */
    private final List<ClipBaseItem> mVideoItems = new ArrayList<>();
    /**
     * Defaults to 1280x720 until setOutputFrameSize is called. No values are validated.
     */
    private int mOutputFrameWidth = 1280;
    private int mOutputFrameHeight = 720;
    private String mSoundTrack;
    private int mSoundTrackVolume = 50;
    /**
     * Cached result of getItemFlipTimes. Every change to mVideoItems must reset it to null.
     */
    private List<Long> mItemFlipTimes;
    private ArrayList<PostEffectDescriptor> mPostProcessingEffects = new ArrayList<>();
    private int mMsaaSamples;

    public void setOutputFrameSize(int width, int height) {
        mOutputFrameWidth = width;
        mOutputFrameHeight = height;
    }
    public int getOutputFrameWidth() {
        return mOutputFrameWidth;
    }
    public int getOutputFrameHeight() {
        return mOutputFrameHeight;
    }

    public String getSoundTrack() {
        return mSoundTrack;
    }
    public int getSoundTrackVolume() {return mSoundTrackVolume;}

    public SoundModelGenerator getSoundModelGenerator() {
        return new SoundModelGenerator(mVideoItems, mSoundTrack, mSoundTrackVolume);
    }

    public void addItem(ClipBaseItem item) {
        // The cache is cleared before the early returns, so even an ignored transition clears it.
        mItemFlipTimes = null;

        // The first item gets no updateForPrevious call and keeps its own start.
        if (mVideoItems.isEmpty()){
            mVideoItems.add(item);
            return;
        }

        final ClipBaseItem prev = mVideoItems.get(mVideoItems.size() - 1);
        // Two transitions in a row aren't allowed - the transition is ignored.
        if (item instanceof Transition && prev instanceof Transition) {
            // The second transition is dropped without any error reaching the caller.
            return;
        }

        // Add the item and update everything.
        mVideoItems.add(item);
        // The previous item is updated first. The new item then takes its start from prev's end
        // time.
        prev.updateForNext(item);
        item.updateForPrevious(prev);
    }

    public int getVideoItemsCount() {
        return mVideoItems.size();
    }

    public void removeAllItems() {
        mVideoItems.clear();
        mItemFlipTimes = null;
    }

    /**
     * This assumes the last item in the list ends last on the timeline.
     */
    public long getTimelineDuration() {
        return mVideoItems.isEmpty() ?
                0 : mVideoItems.get(mVideoItems.size() - 1).getTimelineToMs();
    }

    private boolean isItemShownAt(int idx, long time) {
        return mVideoItems != null && idx >= 0 && idx < mVideoItems.size() &&
                mVideoItems.get(idx).getTimelineFromMs() <= time &&
                time < mVideoItems.get(idx).getTimelineToMs();
    }

    /**
     * Returns NO_INDEX outside [0, duration). Inside that range, a position that no item covers
     * throws.
     */
    private int findVideoIndex(long position) {

        if (position < 0 || position >= getTimelineDuration()) {
            // Expected call from within Cursor only,
            // which is exception safe.
            return NO_INDEX;
        }

        for (int i = 0; i < mVideoItems.size(); ++i) {
            if (isItemShownAt(i, position)) {
                return i;
            }
        }
        // The model is damaged.
        //
        throw new IllegalStateException();
    }

    private ClipBaseItem getVideoItem(int idx) {
        return mVideoItems.get(idx);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Output frame %d x %d, %d video items, duration %d ms",
                getOutputFrameWidth(), getOutputFrameHeight(),
                mVideoItems != null ? mVideoItems.size() : 0,
                getTimelineDuration());
    }

    public void dumpVideoItems() {
        if (mVideoItems == null || mVideoItems.isEmpty()) {
            Log.d(TAG, "No video items");
        }

        final int cnt = mVideoItems.size();
        for (int i = 0; i < cnt; ++i){
            Log.d(TAG, "videoItems[" + i + "]:\n\t" + mVideoItems.get(i).toString());
        }
    }

    public void setSoundTrack(String path){
        // An invalid path clears the sound track.
        if (path == null || !(new File(path)).exists()){
            // The soundtrack becomes an empty string, not null. getSoundTrack returns null only if
            // setSoundTrack was never called.
            mSoundTrack = "";
        } else {
            mSoundTrack = path;
        }
    }

    public void setSoundTrackVolume(int volume) {
        mSoundTrackVolume = volume;
    }

    /**
     * The list is computed lazily and cached, and the cache itself is returned. Example: A
     * [0,3000) then B [3000,5000) gives [3000]. A, T, B gives [T.getFlipTime()] only.
     */
    public List<Long> getItemFlipTimes() {

        if (mItemFlipTimes != null) {
            return mItemFlipTimes;
        }

        // Scan entire model and collect item flipping data.
        mItemFlipTimes =  new ArrayList<Long>();

        // Compose list of video item flipping timestamps. Between two playable items
        // the flip is at the start of the next item; a Transition defines its own flip time.
        //
        ClipBaseItem previous = null;
        for (ClipBaseItem next : mVideoItems) {

            if (previous != null) {
                // A playable item that follows a transition adds nothing, because the transition
                // already added its flip time.
                if (next instanceof ClipPlayableItem) {
                    if (previous instanceof ClipPlayableItem) {
                        mItemFlipTimes.add(next.getTimelineFromMs());
                    } else if (!(previous instanceof Transition)) {
                        // If this branch is entered - it is synthax error in
                        // class model declaration
                        throw new IllegalStateException("Unexpected type " + previous.getClass());
                    }
                } else if (next instanceof Transition) {
                    // previous is non-null here, so a transition at the head of the list adds no
                    // flip.
                    final Transition tr = (Transition)next;
                    // Transition should be taken in account only for not-first clip.
                    mItemFlipTimes.add(tr.getFlipTime());
                } else {
                    // If this branch is entered - it is synthax error in
                    // class model declaration
                    throw new IllegalStateException("Unexpected type " + next.getClass());
                }
            }
            previous = next;
        }
        return mItemFlipTimes;
    }

    public ArrayList<PostEffectDescriptor> getPostProcessingEffects() {
        return mPostProcessingEffects;
    }

    public void setPostProcessingEffects(ArrayList<PostEffectDescriptor> postEffects) {
        mPostProcessingEffects = postEffects;
    }

    public void setMsaaSamples(int msaaSamples) { mMsaaSamples = msaaSamples; }

    public int getMsaaSamples() { return mMsaaSamples; }
}
