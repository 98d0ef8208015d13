/*
 * Holds the state of one highlight reel being built or edited: its id, its titles, its source and
 * selected media, its duration and duration limits, its per-person sliders, and its audio, quality
 * and output settings. setMedia and setSelectedMedia each rebuild a flat list plus a map that
 * splits the same items into photo and video lists, and both keep only non-null, supported media.
 * Person sliders are registered with setPersonSliders and later updated by face id through
 * setPersonAppearance. The class has no locking, and its getters hand out the internal lists
 * themselves, so a caller that modifies a returned list changes this manager's state.
 */
package com.motorola.highlightreel.managers;

import com.motorola.highlightreel.media.PersonSlider;
import com.motorola.highlightreel.utils.Constants;
import com.sydatra.frserviceinterface.FRCloud;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelIndexItem;
import com.sydatra.frserviceinterface.FRMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles media data
 */
public class MediaManager {

    private long mHighlightReelId = 0;
    private String mOriginalTitle = null;
    private String mTitle = null;
    private FRHighlightReelIndex mMediaIndex;
    private final List<FRMedia> mSourceMediaList = new ArrayList<FRMedia>();
    private final Map<Short, List<FRMedia>> mSourceMediaByType = new HashMap<Short, List<FRMedia>>();
    private final List<FRMedia> mSelectedMediaList = new ArrayList<FRMedia>();
    private final Map<Short, List<FRMedia>> mSelectedMediaByType = new HashMap<Short, List<FRMedia>>();
    private int mHLRMovieLength = 0;
    private int mHLRMovieLengthMin = 0;
    private int mHLRMovieLengthMax = 0;
    /**
     * Sliders are looked up by face id, and when two sliders share an id, getPersonSlider only
     * ever finds the first one.
     */
    List<PersonSlider> mPersonSliders = new ArrayList<PersonSlider>();
    private boolean mIncludeSourceAudio;
    private String mAudioTrack = "";
    private String mHLROutputPath = "";
    private boolean mHasCustomizationChanges = false;
    /**
     * Defaults to true until setIs720pVideoSupported says otherwise, and reset leaves it
     * unchanged.
     */
    private boolean mIs720pVideoSupported = true;
    private Constants.Quality mQuality = Constants.DEFAULT_QUALITY;
    private int mNotificationId = -1;

    public MediaManager() {
        reset();
    }

    public void setHighlightReelId(long id) {
        mHighlightReelId = id;
    }

    public long getHighlightReelId() {
        return mHighlightReelId;
    }

    public void setHasCustomizationChanges(boolean changed) {
        mHasCustomizationChanges = changed;
    }

    public boolean hasCustomizationChanges() {
        return mHasCustomizationChanges;
    }

    public void setIndex(FRHighlightReelIndex index) {
        mMediaIndex = index;
    }

    public FRHighlightReelIndex getIndex() {
        return mMediaIndex;
    }

    public boolean isIndexEmpty() {
        boolean isEmpty = true;
        if (mMediaIndex != null && mMediaIndex.isEmpty() == false) {
            isEmpty = false;
        }
        return isEmpty;
    }

    public String getCoverPath() {
        String coverPath = "";
        // The first item of a non-empty index wins. Otherwise the first source media supplies the
        // cover, and when neither exists the result is an empty string.
        if (isIndexEmpty() == false && mMediaIndex.getItems().get(0) != null) {
            FRHighlightReelIndexItem coverItem = mMediaIndex.getItems().get(0);
            coverPath = coverItem.getMediaPath();
        } else if (mSourceMediaList.isEmpty() == false) {
            FRMedia coverMedia = mSourceMediaList.get(0);
            coverPath = coverMedia.getSource();
        }
        return coverPath;
    }


    /**
     * Returns the id, titles, current length, audio and output settings to their defaults, and
     * drops the index and both selected collections. The source list, the duration limits, the
     * person sliders, the quality, the 720p flag and the notification id keep their values.
     */
    public void reset() {
        mHighlightReelId = 0;
        mTitle = "";
        mOriginalTitle = "";
        mHLRMovieLength = 0;
        mAudioTrack = "";
        mIncludeSourceAudio = Constants.DEFAULT_INCLUDE_SOURCE_AUDIO;
        mHLROutputPath = "";
        mMediaIndex = null;
        mSourceMediaByType.clear();
        mSelectedMediaList.clear();
        mSelectedMediaByType.clear();
    }

    public void setAudioTrack(String track) {
        mAudioTrack = track;
    }

    public String getAudioTrack() {
        return mAudioTrack;
    }

    public void setIncludeSourceAudio(boolean include) {
        mIncludeSourceAudio = include;
    }

    public boolean getIncludeSourceAudio() {
        return mIncludeSourceAudio;
    }

    public void setMovieTitle(String title) {
        mTitle = title;
    }

    public String getHLRMovieTitle() {
        return mTitle;
    }

    public void setOriginalTitle(String title) {
        mOriginalTitle = title;
        mTitle = title;
    }

    /**
     * setOriginalTitle sets both titles, so this stays false until setMovieTitle stores a
     * different string.
     */
    public boolean isTitleChanged() {
        return !mOriginalTitle.equals(mTitle);
    }

    public void setMedia(List<FRMedia> mediaList) {
        mSourceMediaList.clear();
        mSourceMediaByType.clear();

        // Only the photo and video keys are created, so media of any other type goes into the flat
        // list but into no per-type list.
        mSourceMediaByType.put(FRMedia.MEDIA_TYPE_PHOTO, new ArrayList<FRMedia>());
        mSourceMediaByType.put(FRMedia.MEDIA_TYPE_VIDEO, new ArrayList<FRMedia>());

        if (mediaList != null) {
            for (FRMedia media : mediaList) {
                if (media != null && media.isSupported()) {
                    mSourceMediaList.add(media);
                    if (mSourceMediaByType.containsKey(media.getType())) {
                        List<FRMedia> listByType = mSourceMediaByType.get(media.getType());
                        listByType.add(media);
                    }
                }
            }
        }
    }

    public List<FRMedia> getMediaList() {
        return mSourceMediaList;
    }

    public long getMediaTimestamp() {
        long timestamp = 0;
        // Uses the time taken of the last source item, so the result depends on the order of the
        // list passed to setMedia. It is 0 when there is no source media.
        if (mSourceMediaList.isEmpty() == false) {
            int lastMediaIndex = mSourceMediaList.size() - 1;
            FRMedia media = mSourceMediaList.get(lastMediaIndex);
            timestamp = media.getMediaTimeTaken();
        }
        return timestamp;
    }

    public void setSelectedMedia(List<FRMedia> mediaList) {
        mSelectedMediaList.clear();
        mSelectedMediaByType.clear();

        mSelectedMediaByType.put(FRMedia.MEDIA_TYPE_PHOTO, new ArrayList<FRMedia>());
        mSelectedMediaByType.put(FRMedia.MEDIA_TYPE_VIDEO, new ArrayList<FRMedia>());

        if (mediaList != null) {
            for (FRMedia media : mediaList) {
                if (media != null && media.isSupported()) {
                    mSelectedMediaList.add(media);
                    if (mSelectedMediaByType.containsKey(media.getType())) {
                        List<FRMedia> listByType = mSelectedMediaByType.get(media.getType());
                        listByType.add(media);
                    }
                }
            }
        }
    }

    public List<FRMedia> getSelectedMediaList() {
        return mSelectedMediaList;
    }

    /**
     * For a type with no key, which includes every type before setSelectedMedia first runs, a new
     * empty list is returned, and items added to that list are not kept.
     */
    public List<FRMedia> getSelectedMediaList(short type) {
        return mSelectedMediaByType.containsKey(type)?
                mSelectedMediaByType.get(type) : new ArrayList<FRMedia>();
    }

    public String getHLROutputPath() {
        return mHLROutputPath;
    }

    public void setHLROutputPath(String path) {
        // Null is stored as an empty string, so getHLROutputPath never returns null.
        mHLROutputPath = path == null ? "" : path;
    }

    /**
     * The current length is always stored, but a min or max of 0 or less is ignored and the
     * previous limit is kept. For example, setDurations(30, 0, 60) keeps the old minimum and sets
     * the maximum to 60.
     */
    public void setDurations(int current, int min, int max) {
        mHLRMovieLength = current;
        if (min > 0) {
            mHLRMovieLengthMin = min;
        }
        if (max > 0) {
            mHLRMovieLengthMax = max;
        }
    }

    public void setDuration(int duration) {
        mHLRMovieLength = duration;
    }

    public int getDuration() {
        return mHLRMovieLength;
    }

    public int getDurationMin() {
        return mHLRMovieLengthMin;
    }

    public int getDurationMax() {
        return mHLRMovieLengthMax;
    }

    public void setPersonSliders(List<PersonSlider> sliders) {
        mPersonSliders.clear();
        // Replaces the sliders in place, keeping the same list object that getPersonSliders hands
        // out.
        mPersonSliders.addAll(sliders);
    }

    /**
     * Each cloud is matched to a slider by its representative face id, and clouds with no matching
     * slider are ignored.
     */
    public void setPersonAppearance(List<FRCloud> clouds) {
        for (FRCloud cloud : clouds) {
            PersonSlider slider = getPersonSlider(cloud.getRepresentativeFaceId());
            if (slider != null) {
                slider.setAppearanceRate(cloud.getRate());
            }
        }
    }

    public void setPersonAppearance(long faceId, float appearanceRate) {
        PersonSlider slider = getPersonSlider(faceId);
        if (slider != null) {
            slider.setAppearanceRate(appearanceRate);
        }
    }

    private PersonSlider getPersonSlider(long faceId) {
        PersonSlider slider = null;
        for (PersonSlider sliderItem : mPersonSliders) {
            if (sliderItem.getFaceId() == faceId) {
                slider = sliderItem;
                break;
            }
        }
        return slider;

    }

    public boolean hasPersons() {
        return mPersonSliders.isEmpty() == false;
    }

    public List<PersonSlider> getPersonSliders() {
        return mPersonSliders;
    }

    public void setIs720pVideoSupported(boolean value) {
        mIs720pVideoSupported = value;
    }

    public boolean is720pVideoSupported() {
        return mIs720pVideoSupported;
    }

    public void setQuality(Constants.Quality value) {
        mQuality = value;
    }

    public Constants.Quality getQuality() {
        return mQuality;
    }

    public void setNotificationId(int value) {
        mNotificationId = value;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

}
