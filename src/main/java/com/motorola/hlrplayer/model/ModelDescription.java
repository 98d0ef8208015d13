/*
 * Holds a clip model: an ordered list of timeline items (video, photo, text, transition, fake
 * image) plus global settings for output frame size, soundtrack path and volume, MSAA sample
 * count, post-processing effect descriptors and a transitions flag. fromInputStream clears the
 * items and rebuilds them from a line-based name=value text, appending items in file order, while
 * the other settings are overwritten or appended as lines arrive. Default durations set by
 * normalDuration and transitionDuration lines only affect lines that come after them.
 * toOutputStream writes back the output frame size and four item types in the same format, and the
 * getters expose the parsed state to callers.
 */
package com.motorola.hlrplayer.model;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.motorola.hlrplayer.renderer.effects.ColorMappingPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.ImageMultiplyPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.PostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.TitlePostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.WatermarkPostEffectDescriptor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ModelDescription {

    private static String TAG = ModelDescription.class.getSimpleName();
    private static final String PARAM_AUDIO = "audio";

    private final List<Item> mVideoItems = new ArrayList<Item>();
    private String mSoundTrack;
    private int mOutputFrameWidth = 1280;
    private int mOutputFrameHeight = 720;
    /**
     * Stays 0 unless an msaaSamples line sets 2 or 4; any other parsed value is reset to 0.
     */
    private int mMsaaSamples;
    private ArrayList<PostEffectDescriptor> mPostProcessingEffects =
            new ArrayList<PostEffectDescriptor>();
    /**
     * Default used only when no audio line is read; an audio line without a volume sets 100
     * instead.
     */
    private int mSoundTrackVolume = 50;
    private boolean mTransitionsEnabled = true;

    /**
     * One timeline entry whose extra data depends on type: photos keep a RectF focus region in
     * optData, text items keep their string there, transitions keep a text string, fake images
     * keep "", and video items keep their fake-image timestamp in userOne.
     */
    public static class Item {
        public static enum ItemType {
            VIDEO_ITEM, PHOTO_ITEM, TEXT_ITEM, TRANSITION_ITEM, FAKE_IMAGE_ITEM
        }

        /**
         * The constructor taking optData leaves userOne at 0, and the one taking userOne leaves
         * optData null.
         */
        public ItemType type;
        public String name;
        public long startMs;
        public long duration;
        /* Additional option */
        public Object optData;
        public long userOne;

        public Item(final ItemType type, final String name, final long start, final long duration, final Object optData) {
            this.type = type;
            this.name = name;
            this.startMs = start;
            this.duration = duration;
            this.optData = optData;
        }

        public Item(final ItemType type, final String name, final long start, final long duration, final long userOne) {
            this.type = type;
            this.name = name;
            this.startMs = start;
            this.duration = duration;
            this.userOne = userOne;
        }
    }

    /**
     * Photos always start at 0; only their display duration matters.
     */
    public void addPhotoItem(final String path, final long duration, final RectF focusRoi) {
        mVideoItems.add(new Item(Item.ItemType.PHOTO_ITEM, path, 0, duration, focusRoi));
    }

    /**
     * startMs is the offset into the source file and duration the length taken from there;
     * fakeImagePts is -1 when the description gives none.
     */
    public void addVideoItem(final String path, final long startMs, final long duration, final long fakeImagePts) {
        Log.d(TAG, "addVideoItem(): path = " + path + ", startMs = " + startMs + ", duration = " + duration + ", fakeImagePts = " + fakeImagePts);
        mVideoItems.add(new Item(Item.ItemType.VIDEO_ITEM, path, startMs, duration, fakeImagePts));
    }

    /**
     * Text items carry an empty name; the text itself goes into optData.
     */
    public void addTextItem(final String text, final long duration) {
        mVideoItems.add(new Item(Item.ItemType.TEXT_ITEM, "", 0, duration, text));
    }

    public void addTransitionItem(final String path, final long duration, final String duoFrames) {
        mVideoItems.add(new Item(Item.ItemType.TRANSITION_ITEM, path, 0, duration, duoFrames));
    }

    public void setSoundTrack(final String path) {
        mSoundTrack = path;
    }

    public void setSoundTrackVolume(int volume) {
        mSoundTrackVolume = volume;
    }

    public void fromInputStream(final InputStream stream) {
        BufferedReader reader = null;
        // Transition length used when neither a transitionDuration line nor a per-line duration is
        // given.
        long transDuration = 1000;
        long normalDuration = 3000;
        // -1 marks that no transitionDuration line has been read yet.
        long forceTransDuration = -1L;
        try {
            // Only items are reset here; post-processing effects keep accumulating across calls.
            mVideoItems.clear();
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            while (reader.ready()) {
                String line = reader.readLine().trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Splits at the first '=' only, so values may contain '=': "title=f.ttf:a=b" gives
                // name "title" and value "f.ttf:a=b". A non-blank line without '=' makes substring
                // throw StringIndexOutOfBoundsException, which leaves this method.
                String parts[] = new String[] {line.substring(0, line.indexOf('=')),
                        line.substring(line.indexOf('=') + 1)};
                if (parts == null || parts.length < 2)
                    throw new IllegalArgumentException("Expect 'name=value' string");

                if (parts[0].equals(PARAM_AUDIO)) {
                    // Format audio=<path>[:<volume>]; "audio=bg.mp3:70" sets volume 70,
                    // "audio=bg.mp3" sets 100.
                    String bgmusicParams[] = parts[1].split(":");
                    setSoundTrack(bgmusicParams[0]);
                    if (bgmusicParams.length > 1) {
                        setSoundTrackVolume(Integer.parseInt(bgmusicParams[1]));
                    } else {
                        setSoundTrackVolume(100);
                    }
                } else if (parts[0].equals("transitionDuration")) {
                    // Applies only to transition lines that follow and carry no duration of their
                    // own; accepted range is 1 to 3000.
                    forceTransDuration = Long.parseLong(parts[1]);
                    if (forceTransDuration <= 0 || forceTransDuration > 3000)
                        throw new IllegalArgumentException("Expect 0 < transitionDuration <= 3000");
                } else if (parts[0].equals("normalDuration")) {
                    // Accepted range is 1000 to 10000 inclusive; it becomes the default for later
                    // image, text and fakeImage lines.
                    normalDuration = Long.parseLong(parts[1]);
                    if (normalDuration < 1000 || normalDuration > 10000)
                        throw new IllegalArgumentException("Expect 1000 <= normalDuration < 10000");
                } else if (parts[0].equals("posteffects")) {
                    String posteffect = parts[1];
                    // Each colon-separated name becomes one generic descriptor, appended in order:
                    // "posteffects=a:b" adds two.
                    String effects[] = posteffect.split(":");
                    for(int i = 0; i < effects.length; i++) {
                        PostEffectDescriptor effectInst =
                                new PostEffectDescriptor(effects[i]);
                        mPostProcessingEffects.add(effectInst);
                    }
                } else if (parts[0].equals("title")) {
                    // Only the first two fields are used, so "title=f.ttf:Hi:there" shows "Hi";
                    // the font is loaded from the given file path.
                    String titlePrms[] = parts[1].split(":");
                    if (titlePrms.length < 2)
                        throw new IllegalArgumentException("Expect title=<font_file>:<text>");
                    String titleFontFileName = titlePrms[0];
                    String titleText = titlePrms[1];
                    Typeface titleFont = Typeface.createFromFile(titleFontFileName);

                    PostEffectDescriptor titlePostEffect =
                            new TitlePostEffectDescriptor(titleText, titleFont);
                    mPostProcessingEffects.add(titlePostEffect);
                } else if (parts[0].equals("watermark")) {
                    String watermarkText = parts[1];
                    PostEffectDescriptor watermarkPostEffect =
                            new WatermarkPostEffectDescriptor(watermarkText);
                    mPostProcessingEffects.add(watermarkPostEffect);
                } else if (parts[0].equals("posteffect")) {
                    String effectArgs[] = parts[1].split(":");
                    // imageMultiply takes every field after the first as an image path:
                    // "posteffect=imageMultiply:p1:p2" yields [p1, p2]; colorMapping uses only the
                    // second field.
                    if (effectArgs[0].equals("imageMultiply")) {
                        if (effectArgs.length < 2)
                            throw new IllegalArgumentException("Expect posteffect=imageMultiply:" +
                                "<path_to_image_file>[:<path2>[:...]]");
                        String[] imageFileNames = Arrays.copyOfRange(
                                effectArgs, 1, effectArgs.length);
                        PostEffectDescriptor mulEffect =
                                new ImageMultiplyPostEffectDescriptor(imageFileNames);
                        mPostProcessingEffects.add(mulEffect);
                    } else if(effectArgs[0].equals("colorMapping")) {
                        if (effectArgs.length < 2)
                            throw new IllegalArgumentException("Expect posteffect=colorMapping:" +
                                    "<path_to_config_file>");
                        PostEffectDescriptor colorMappingEffect =
                                new ColorMappingPostEffectDescriptor(effectArgs[1]);
                        mPostProcessingEffects.add(colorMappingEffect);
                    } else {
                        throw new IllegalArgumentException(
                                "Unknown posteffect: " + parts[1]);
                    }
                } else if (parts[0].equals("video")) {
                    // Format video=<path>:<from>:<to>[:<pts>]; the item stores from and to - from,
                    // so "video=a.mp4:2000:5000" gives start 2000 and duration 3000.
                    String videoParams[] = parts[1].split(":");
                    if (videoParams == null || videoParams.length < 3)
                        throw new IllegalArgumentException("Expect " +
                                "video=<path>:<extract_from>:<extract_to>[:<fake-image-pts>]");
                    long extractFrom, extractTo;
                    long fakeImagePts = videoParams.length > 3 ? Long.parseLong(videoParams[3]) : -1L;
                    extractFrom = Long.parseLong(videoParams[1]);
                    extractTo = Long.parseLong(videoParams[2]);
                    addVideoItem(videoParams[0], extractFrom, extractTo - extractFrom, fakeImagePts);
                } else if (parts[0].equals("transition")) {
                    // Duration precedence is the line's own second field, then transitionDuration,
                    // then 1000; an empty second field keeps the default, so
                    // "transition=fx::Hello" takes the default and text "Hello".
                    long trnDuration = forceTransDuration > 0 ? forceTransDuration : transDuration;
                    String transitionParams[] = parts[1].split(":");
                    String text = "";
                    if (transitionParams.length > 1 && !transitionParams[1].equals(""))
                        trnDuration = Long.parseLong(transitionParams[1]);
                    if (transitionParams.length > 2)
                        text = transitionParams[2];
                    addTransitionItem(transitionParams[0], trnDuration, text);
                } else if (parts[0].equals("image")) {
                    String imageParams[] = parts[1].split(":");
                    // Format image=<path>[:<duration>[:<left>:<top>:<right>:<bottom>]]; the focus
                    // region stays an empty RectF unless all four coordinates are present, which
                    // also requires the duration field.
                    long extractFor = (imageParams.length > 1) ? Long.parseLong(imageParams[1]) : normalDuration;
                    RectF focusRoi = new RectF();
                    if (imageParams.length > 5)
                        focusRoi.set(Float.parseFloat(imageParams[2]),
                                Float.parseFloat(imageParams[3]),
                                Float.parseFloat(imageParams[4]),
                                Float.parseFloat(imageParams[5]));
                    addPhotoItem(imageParams[0], extractFor, focusRoi);
                } else if (parts[0].equals("text")) {
                    // Format: text="<text>"[:<duration>]
                    try {
                        // The text is taken between the first two double quotes, and the duration
                        // after the first ':' following the closing quote, so text="Hi: you":4000
                        // gives "Hi: you" for 4000 ms.
                        int quot1 = parts[1].indexOf('\"');
                        int quot2 = parts[1].indexOf('\"', quot1 + 1);
                        String textStr = parts[1].substring(quot1 + 1, quot2);
                        String[] textParams = null;
                        if (parts[1].indexOf(':', quot2 +1) > 0)
                            textParams = parts[1].substring(
                                parts[1].indexOf(':', quot2 +1) + 1
                            ).split(":");
                        // Without a duration field the current normalDuration is used.
                        long extractFor = (textParams != null && textParams.length > 0)
                                ? Long.parseLong(textParams[0]) : normalDuration;
                        addTextItem(textStr, extractFor);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (parts[0].equals("outputFrame")) {
                    String resolutions[] = parts[1].split(":");
                    if (resolutions == null || resolutions.length < 2)
                        throw new IllegalArgumentException("Expect outputFrame=<width>:<height>");
                    // Overwrites the 1280x720 default; the latest outputFrame line wins.
                    setOutputFrameSize(Integer.parseInt(resolutions[0]),
                            Integer.parseInt(resolutions[1]));
                } else if (parts[0].equals("msaaSamples")) {
                    mMsaaSamples = Integer.parseInt(parts[1]);
                    if (mMsaaSamples != 2 && mMsaaSamples != 4)
                        mMsaaSamples = 0;
                } else if (parts[0].equals("fakeImage")) {
                    // Format fakeImage=<path>:<pts>[:<duration>]; the pts is stored as the item's
                    // startMs.
                    String fakeImageParams[] = parts[1].split(":");
                    if (fakeImageParams.length < 2)
                        throw new IllegalArgumentException("Expect " +
                            "fakeImage=<path-to-file>:<fake-image-pts>[:<duration>]");
                    long duration = fakeImageParams.length > 2 ? Long.parseLong(fakeImageParams[2]) : normalDuration;
                    addFakeImageItem(fakeImageParams[0], Long.parseLong(fakeImageParams[1]), duration);
                } else {
                    // Unknown names do not stop parsing.
                    Log.w(TAG, "Unknown name: " + parts[0] + " - ignored");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to read model description", e);
        } finally {
            try {
                if (reader != null) {
                    // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                    // caller's stream.
                    reader.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void addFakeImageItem(String path, long ptsMs, long duration) {
        mVideoItems.add(new Item(Item.ItemType.FAKE_IMAGE_ITEM, path, ptsMs, duration, ""));
    }

    public void setOutputFrameSize(final int w, final int h) {
        mOutputFrameWidth = w;
        mOutputFrameHeight = h;
    }

    /**
     * Writes outputFrame first, then items in list order; video items are written as start:end,
     * reversing the from/to subtraction done when parsing. Audio, post effects, MSAA, photo focus
     * regions, transition text, video fake-image timestamps and fake-image items are not written.
     * The writer is closed on every path, so callers cannot keep using it.
     */
    public void toOutputStream(final OutputStreamWriter writerP) {
        if (writerP == null)
            throw new IllegalArgumentException();
        if (mVideoItems == null)
            throw new IllegalStateException();
        try {
            writerP.write(String.format(Locale.US, "outputFrame=%d:%d\n", mOutputFrameWidth, mOutputFrameHeight));
            for (Item item : mVideoItems) {
                if (item.type == Item.ItemType.VIDEO_ITEM) {
                    writerP.write(String.format(Locale.US, "video=%s:%d:%d\n", item.name, item.startMs, item.startMs + item.duration));
                } else if (item.type == Item.ItemType.TEXT_ITEM) {
                    writerP.write(String.format(Locale.US, "text=\"%s\":%d\n", item.optData, item.duration));
                } else if (item.type == Item.ItemType.PHOTO_ITEM) {
                    writerP.write(String.format(Locale.US, "image=%s:%d\n", item.name, item.duration));
                } else if (item.type == Item.ItemType.TRANSITION_ITEM) {
                    // A negative transition duration is written as 500.
                    long duration = item.duration >= 0 ? item.duration : 500;
                    writerP.write(String.format(Locale.US, "transition=%s:%d\n", item.name, duration));
                } else {
                    Log.w(TAG, "Unknown item " + item.toString() + ", ignored");
                }
            }
            Log.d(TAG, "Clip model saved to file");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                writerP.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeAllItems(){
        mVideoItems.clear();
    }

    public int getOutputFrameWidth() {
        return mOutputFrameWidth;
    }

    public int getOutputFrameHeight() {
        return mOutputFrameHeight;
    }

    public int getVideoItemsCount() {
        return mVideoItems.size();
    }

    /**
     * Returns the live list, so changes by the caller alter this model.
     */
    public List<Item> getItems() {
        return mVideoItems;
    }

    public String getSoundTrack() {
        return mSoundTrack;
    }

    public int getSoundTrackVolume() {
        return mSoundTrackVolume;
    }

    public long getLastItemDuration() {
        // Returns 0 when there are no items.
        return mVideoItems.isEmpty() ? 0L : mVideoItems.get(mVideoItems.size() - 1).duration;
    }

    public String getLastItemPath(){
        // Returns an empty string when there are no items.
        return mVideoItems.isEmpty() ? "" : mVideoItems.get(mVideoItems.size() - 1).name;
    }

    public void setTransitionsEnabled(boolean transitionsEnabled) {
        mTransitionsEnabled = transitionsEnabled;
    }

    public boolean getTransitionsEnabled() {
        return mTransitionsEnabled;
    }

    /**
     * Returns the live list; effects parsed later are appended to whatever list is current,
     * including one set through setPostProcessingEffects.
     */
    public ArrayList<PostEffectDescriptor> getPostProcessingEffects() {
        return mPostProcessingEffects;
    }

    public void setPostProcessingEffects(final ArrayList<PostEffectDescriptor> postProcessingEffects) {
        mPostProcessingEffects = postProcessingEffects;
    }

    public int getMsaaSamples() {
        return mMsaaSamples;
    }
}
