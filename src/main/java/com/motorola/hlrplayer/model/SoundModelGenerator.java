package com.motorola.hlrplayer.model;

import android.util.Log;

import com.motorola.soundmixer.SoundItem;
import com.motorola.soundmixer.SoundMixer;
import com.motorola.soundmixer.SoundModel;
import com.motorola.soundmixer.SoundTrack;

import java.util.List;

/**
 * Builds a SoundModel from a clip list, a background audio file, or both. Video sound is spread
 * over two tracks that alternate clip by clip, so that neighbouring clips can overlap for the
 * length of the transition between them.
 */
public class SoundModelGenerator {
    
    /**
     * Listing of mute rules.
     */
    public static class MuteMode {
        /** Don't mute anything. */
        public static final int MUTE_NOTHING            = 0b00;
        /** Mute video clips sound. */
        public static final int MUTE_VIDEO_SOUND        = 0b01;
        /** Mute background sound. */
        public static final int MUTE_BACKGROUND_SOUND   = 0b10; 
    }
   
    /**
     * Listing of mix rules for combining the play time with a sound element.
     */
    public static class MixMode {
        /**
         * Track to track mix. Currently handled the same way as {@link #CROSSING}.
         */
        public static final int CONTINUOUS = 0; 
        
        /**
         * Adjust the sound FX to match their relative startTime and duration.
         * Client has to generate ( and pass ) a corresponding video track with the transitions etc.
         */
        public static final int CROSSING = 1; 
    }
    
    private List<ClipBaseItem> mVideoItems = null;
    private String mMediaFile = null;
    private int mMediaVolume = 0;

    /**
     * This constructor is intended for playing video sound only (no background sound).
     * @param videoItems - List of {@link ClipBaseItem} (ClipVideoItem,ClipImageItem,ClipTextItem,Transition)
     */
    
    public SoundModelGenerator(List<ClipBaseItem> videoItems) {
        mVideoItems = videoItems;
    }
    
    /**
     * This constructor is intended for playing video and audio together.
     * Additional condition are added to define how video sound and background sound are mixed. 
     * User can Mute either sound-track, on define a fixed volume.
     * 
     * @param videoItems - List of {@link ClipBaseItem} (ClipVideoItem,ClipImageItem,ClipTextItem,Transition)
     * @param mediaFile - The background audio to play together with the video.
     * @param mediaVolume - Fixed value that controls the loudness of the background sound.
     */
    public SoundModelGenerator(List<ClipBaseItem> videoItems, String mediaFile, int mediaVolume) {
        
        mVideoItems = videoItems;
        mMediaFile = mediaFile;
        mMediaVolume = mediaVolume;
    }

    /**
     * This constructor is intended for playing audio only.
     * 
     * @param mediaFile - The audio to play.
     * @param mediaVolume - Fixed value that controls the loudness of the background sound.
     */
    public SoundModelGenerator(String mediaFile, int mediaVolume) {
        mMediaFile = mediaFile;
        mMediaVolume = mediaVolume;
    }
    
    /**
     * Adds the background file as a looping track after any video tracks. If the SoundItem
     * constructor rejects the file, a 1000 ms silent item is looped instead, so a track is always
     * added and that exception does not reach the caller.
     */
    private void addBackgroundSound( SoundMixer soundMixer, SoundModel soundModel) throws IllegalArgumentException {

        SoundTrack st = new SoundTrack();
        
        SoundItem soundItem = null;
        
        try {
            soundItem = new SoundItem(mMediaFile, 0, -1, 2000, mMediaVolume);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Fall back to a silent item
            soundItem = new SoundItem(1000);
        }

        st.add(soundItem);
        soundModel.addLoopingSoundTrack(st, soundMixer);
    }
    
    /**
     * Check if the input video list contains any real video objects. 
     * @return - true, if at least one video object is found. Otherwise, false.
     */
    
    private boolean videoClipExists()
    {
        boolean rv = false;
        
        if ((mVideoItems != null) && !mVideoItems.isEmpty()) {
            for (ClipBaseItem clipBaseItem : mVideoItems) {
                // Only ClipPlayableItem counts; a list holding only transitions yields false.
                if (clipBaseItem instanceof ClipPlayableItem) {
                    rv = true;
                   break;
                }
            }
        }
        
       return rv;
    }
    
    /**
     * Test to see if there are any further {@link ClipPlayableItem} after the provided start pos within the list. 
     * 
     * @param startPos - start pos for looking.
     * 
     * @return return true if no more video elements are found. Otherwise, false.
     */
    
    private boolean isNoMorePlayableItems(int startPos) {
        // Searches only after startPos; a null or empty list, or a startPos at the last index,
        // yields true.
        boolean rv = true;
        
        if ((mVideoItems != null) && !mVideoItems.isEmpty()) {
            for (int pos = startPos + 1; pos < mVideoItems.size(); pos++) {
               
                ClipBaseItem clipBaseItem = mVideoItems.get(pos);
                if (clipBaseItem instanceof ClipPlayableItem)
                {
                    rv = false;
                    break;
            
                }

            }
        }
        
        return rv;
    }
    
    /**
     * Find the right transition from the startpos of the provided list.
     * @param startPos - Start searching from this postion.
     * @return Returns the duration of the found Transition item or 0 if no Transition is found.
     */
    private int getRightTransitionLen(int startPos) {
        // Returns the duration of the first Transition after startPos, but stops at the next
        // ClipPlayableItem, so a transition beyond the following clip is never taken. The long
        // duration is cast to int.
        int rv = 0;
        
        if ((mVideoItems != null) && !mVideoItems.isEmpty()) {
            for (int pos = startPos + 1; pos < mVideoItems.size(); pos++) {
               
                ClipBaseItem clipBaseItem = mVideoItems.get(pos);
                if (clipBaseItem instanceof Transition) {
                    rv = (int)clipBaseItem.getTimelineDurationMs();
                    break;
                }
                
                //No point on continuing to search if a ClipPlayableItem is found
                if (clipBaseItem instanceof ClipPlayableItem)
                {
                    break;
            
                }

            }
        }
        
        return rv;
    }
   
    /**
     * Example with clip A of 3000 ms, a 500 ms transition and clip B of 4000 ms: track 0 gets A
     * (3000) then silence (3500), and track 1 gets silence (2500) then B (4000). B therefore
     * starts at 2500 ms, overlapping the last 500 ms of A.
     */
    private void addCrossingModel( SoundMixer soundMixer, SoundModel soundModel, int muteMode) {

        //if any item is there.
        if ((mVideoItems != null) && !mVideoItems.isEmpty()) {
            // The single silent track below is used when video sound is muted or when no
            // ClipPlayableItem exists.
            if (((muteMode & MuteMode.MUTE_VIDEO_SOUND) == 0) && videoClipExists()) {
                SoundTrack[] st = {new SoundTrack(), new SoundTrack()};
                int crossIndex = 0;
                int leftTransitionLen = 0;
                for (int i = 0; i < mVideoItems.size(); i++) {
    
                    ClipBaseItem clipBaseItem = mVideoItems.get(i);
                    
                    if (clipBaseItem instanceof ClipPlayableItem) {
    
                        SoundItem soundItem = null;

                        ClipPlayableItem clipPlayableItem = (ClipPlayableItem)clipBaseItem;
    
                        if (clipPlayableItem instanceof ClipVideoItem) {
                            
                            soundItem = new SoundItem(clipPlayableItem.getPath(), 
                                    (int)clipPlayableItem.getExtractFrom(), 
                                    (int)clipPlayableItem.getTimelineDurationMs(),
                                    1000);
                            
                        }  else if ( (clipPlayableItem instanceof ClipImageItem) || 
                                     (clipPlayableItem instanceof ClipTextItem) || 
                                     (clipPlayableItem instanceof ClipFakeImageItem)) {
                            
                            soundItem = new SoundItem((int) clipPlayableItem.getTimelineDurationMs());
                        }
                        else {
                            Log.e(TAG, "Unknown ClipPlayableItem type");
                        }
    
                        // The clip's sound goes on the current track and its silence on the other
                        // one after the switch, so each playable item adds one item to each track.
                        st[crossIndex].add(soundItem);
                        // Use different sound items for crossing
                        if (crossIndex == 0) {
                            crossIndex = 1;
                        } else {
                            crossIndex = 0;
                        }
                        
                        final int rightTransitionLen = getRightTransitionLen(i);

                        // Length of the silence item on the other track: the clip duration
                        // without the parts overlapped by the left and right transitions.
                        int itemLen = (int)clipPlayableItem.getTimelineDurationMs() - leftTransitionLen;
                        
                        // The last playable item has no following clip to overlap, so its right
                        // transition is not subtracted.
                        if(!isNoMorePlayableItems(i)) {
                            itemLen = itemLen - rightTransitionLen;
                        }
                    
                        // This clip's right transition is the left transition of the next playable
                        // item.
                        leftTransitionLen = rightTransitionLen;

                        SoundItem silenceItem = new SoundItem(itemLen);
    
                        st[crossIndex].add(silenceItem);
                        
                    } else if (clipBaseItem instanceof Transition) {
                        // Transition lengths are taken into account via getRightTransitionLen().
                    } else {
                        Log.e(TAG, "Unknown ClipItem type");
                    }
                }
                
                
                // Both tracks are added together or not at all, keeping the two in step.
                if( (st[0].size() != 0) && (st[1].size() != 0))
                {
                    soundModel.addSoundTrack(st[0], soundMixer);
                    soundModel.addSoundTrack(st[1], soundMixer);
                }
                
            }// Mute sound from video, just add silence sound track
            else {
                // The end time of the last list item, clip or transition, sets the silence length;
                // this relies on that item ending last on the timeline.
                int len = (int) mVideoItems.get(mVideoItems.size() - 1).getTimelineToMs();
                SoundTrack st = new SoundTrack();
                st.add(new SoundItem(len));
                soundModel.addSoundTrack(st, soundMixer);
            }
        }
    }

    /**
     * Create an instance of the model required for Android playback.
     * 
     * @param soundMixer - Instance of SoundMixer.
     * @param mixMode Mix mode constant. Is to be any of the constants that are defined in {@link MixMode}.
     * @param muteMode Mute mode constant. Is to be any of the constants that are defined in {@link MuteMode}.
     * 
     * @return An object of type {@link SoundModel}.
     * 
     * @throws IllegalArgumentException In case of invalid Mix Mode parameter.
     */
    public SoundModel getSoundModel(SoundMixer soundMixer, int mixMode, int muteMode) throws IllegalArgumentException {
        
        SoundModel sm = new SoundModel();

        // With no video items the mix mode is never checked and nothing is thrown; the model then
        // holds only background sound or nothing.
        if ((mVideoItems != null) && !(mVideoItems.size() == 0)) {
            switch (mixMode) {
            case  MixMode.CROSSING:
            case  MixMode.CONTINUOUS:
                addCrossingModel(soundMixer, sm, muteMode);
                break;
            default:
                throw new IllegalArgumentException("Incorrect mix mode: " + mixMode);
            }
        }
        
        // Background sound needs a non-empty file name, a positive volume and the
        // MUTE_BACKGROUND_SOUND bit clear.
        if ((mMediaFile != null) && !mMediaFile.isEmpty() && (mMediaVolume > 0) && 
                ((muteMode & MuteMode.MUTE_BACKGROUND_SOUND) == 0)) {
            addBackgroundSound(soundMixer, sm);
        }

        return sm;
    }
    
    //-------------------------------------
    
    private static final String TAG = "SoundModelGenerator";
    private static final boolean DEBUG = false;
    
}
