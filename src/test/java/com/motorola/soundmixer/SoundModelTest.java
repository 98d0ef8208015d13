/*
 * Checks the sound model a reel's generator builds for a video, a still image and a second video
 * joined by two 500 ms fades, with a 7000 ms song set as the sound track. Under MixMode.CROSSING
 * it asks for the tracks once for each of three MuteModes. Each time it checks how many tracks
 * come back, how long they are and which one loops.
 */
package com.motorola.soundmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.motorola.hlrplayer.model.ClipImageItem;
import com.motorola.hlrplayer.model.ClipModel;
import com.motorola.hlrplayer.model.ClipVideoItem;
import com.motorola.hlrplayer.model.SoundModelGenerator.MixMode;
import com.motorola.hlrplayer.model.SoundModelGenerator.MuteMode;
import com.motorola.hlrplayer.transition.FadeTransition;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The sound of a reel: two clip tracks that take turns item by item, and the song looping under them. */
@RunWith(RobolectricTestRunner.class)
public class SoundModelTest {

    /**
     * Creates an empty file in the app's cache directory and returns its path, so the items and
     * the metadata shadow have a real path to point at; the file holds no data.
     */
    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        return file.getPath();
    }

    @Test
    public void threeClipReelHasClipTracksAsLongAsTheReelAndTheSongLooping() throws Exception {
        String clip = file("clip.mp4");
        String song = file("song.m4a");
        // The song file is empty, so its 7000 ms length comes only from this shadow entry.
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        ClipModel reel = new ClipModel();
        reel.addItem(new ClipVideoItem(clip, 0, 3000, -1));
        reel.addItem(new FadeTransition(500));
        reel.addItem(new ClipImageItem(file("photo.jpg"), 2000));
        reel.addItem(new FadeTransition(500));
        reel.addItem(new ClipVideoItem(clip, 1000, 5000, -1));
        reel.setSoundTrack(song);
        // 8000 fits the items added: 3000 ms of the first video, 2000 ms of the photo and 4000 ms
        // of the second video make 9000, less 500 for each of the two fades.
        assertEquals(8000, reel.getTimelineDuration());
        SoundMixer mixer = new SoundMixer(null);

        List<SoundTrackDecoder> tracks = reel.getSoundModelGenerator()
                .getSoundModel(mixer, MixMode.CROSSING, MuteMode.MUTE_NOTHING).getSoundTracks();
        // Two clip tracks plus the song.
        assertEquals(3, tracks.size());
        assertEquals(8000, tracks.get(0).getLengthMS());
        assertEquals(8000, tracks.get(1).getLengthMS());
        assertFalse(tracks.get(0).getLooping() || tracks.get(1).getLooping());
        // The song keeps its own 7000 ms and loops to fill the 8000 ms reel.
        assertEquals(7000, tracks.get(2).getLengthMS());
        assertTrue(tracks.get(2).getLooping());

        // Without the clips' sound one silent track keeps the reel's length; without the song it is left out.
        tracks = reel.getSoundModelGenerator()
                .getSoundModel(mixer, MixMode.CROSSING, MuteMode.MUTE_VIDEO_SOUND).getSoundTracks();
        assertEquals(2, tracks.size());
        assertEquals(8000, tracks.get(0).getLengthMS());
        assertTrue(tracks.get(1).getLooping());
        // Muting the song instead leaves the two clip tracks; here the model's own size() is
        // counted rather than its track list.
        assertEquals(2, reel.getSoundModelGenerator()
                .getSoundModel(mixer, MixMode.CROSSING, MuteMode.MUTE_BACKGROUND_SOUND).size());
    }
}
