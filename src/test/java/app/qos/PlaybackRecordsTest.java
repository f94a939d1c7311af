/*
 * Checks how the playback records turn their values into strings, and how they match and order
 * them. It also checks how the dispatch and stop tasks drive an ExoPlayer and record a stop that
 * fails. The details flag lives in the global config, so tearDown turns it off again after each
 * test.
 */
package app.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.QosHelper;
import com.tutelatechnologies.sdk.framework.VideoPlayback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRecordsTest {

    @After
    public void tearDown() {
        ConfigHolder.getConfig().detailsEnabled = false;
        stopKoin();
    }

    @Test
    public void playbackDetailsAreFilledOnlyWhileEnabled() {
        ConfigHolder.getConfig().detailsEnabled = true;
        PlaybackMetrics metrics = new PlaybackMetrics(1, 2, 3, "device", 0);
        // A new record's details read -32768 until updateDetails fills them.
        assertEquals("-32768", metrics.details);
        metrics.updateDetails(3, new long[]{10, 20}, null, new int[]{1});
        // The null array is written as an empty [], so the four parts keep their places.
        assertEquals("[3,[10,20],[],[1]]", metrics.details);

        ConfigHolder.getConfig().detailsEnabled = false;
        PlaybackMetrics off = new PlaybackMetrics(1, 2, 3, "device", 0);
        off.updateDetails(3, new long[]{10}, null, null);
        // With details disabled, updateDetails sets -16384 instead of the arrays.
        assertEquals("-16384", off.details);
    }

    @Test
    public void renditionMeasuresFromItsOffsetAndMatchesExactly() {
        Format format = new Format.Builder().setCodecs("avc1.4d401f").setAverageBitrate(2500000)
                .setFrameRate(29.97f).setWidth(1280).setHeight(720).build();
        RenditionInfo rendition = new RenditionInfo(500L, format, 10000L, 2000L);
        // 10000 minus the 2000 offset gives 8000; the first argument, 500, takes no part in it.
        assertEquals(8000L, rendition.durationMs);
        assertTrue(rendition.matches(2500000, 29, 1280, 720, "avc1.4d401f"));
        // The frame rate 29.97 is compared as 29, so 30 does not match.
        assertFalse(rendition.matches(2500000, 30, 1280, 720, "avc1.4d401f"));
    }

    @Test
    public void trackStatsSummariseSamplesAndNameTheVideoCodec() {
        TrackStats stats = new TrackStats(0L, 1000L, "mp4a.40.2, avc1.4d401f", 2500000, 1280, 720, 30);
        stats.sampleTimes.addAll(Arrays.asList(600L, 200L, 400L));
        // The sample times 600, 200 and 400 ms appear in seconds as 0.4, 0.2 and 0.6, the smallest
        // and largest being 0.2 and 0.6. The video codec is picked out of the codec list, and
        // 2500000 becomes 2500.0, the bitrate divided by 1000.
        assertEquals("[-32768,-32768,-32768,-32768,-32768,0.4,0.2,0.6,-32768,avc1.4d401f,-32768,2500.0,1280,720,30]",
                stats.toString());
        TrackStats audioOnly = new TrackStats(0L, 1000L, "mp4a.40.2", 128000, 0, 0, 0);
        // With no samples and no video codec, those places read -32768.
        assertEquals("[-32768,-32768,-32768,-32768,-32768,-32768.0,-32768.0,-32768.0,-32768,-32768,-32768,128.0,0,0,0]",
                audioOnly.toString());
    }

    @Test
    public void codecNamesNameExactCodesOnly() {
        assertEquals("AVCLevel12", CodecNames.getLevelName(1, 8));
        assertEquals("HEVCHighTierLevel1", CodecNames.getLevelName(7, 2));
        assertEquals("MPEG2LevelLL", CodecNames.getLevelName(6, 0));
        assertEquals("AVCProfileHigh", CodecNames.getProfileName(1, 8));
        // Lookups match exact values only. A code that is not in the table gives the UNKNOWN
        // constant, and so does an unknown first argument.
        assertEquals(CodecNames.UNKNOWN_LEVEL, CodecNames.getLevelName(1, 3));
        assertEquals(CodecNames.UNKNOWN_PROFILE, CodecNames.getProfileName(3, 16));
        assertEquals(CodecNames.UNKNOWN_PROFILE, CodecNames.getProfileName(9, 1));
    }

    @Test
    public void medianWindowOrdersSamplesByWeight() {
        List<MedianWindow.Sample> samples = new ArrayList<>();
        for (float weight : new float[]{2f, 3f, 1f}) {
            MedianWindow.Sample sample = new MedianWindow.Sample();
            sample.weight = weight;
            samples.add(sample);
        }
        // The comparators order by weight: ascending puts 1 first, descending puts 3 first and 1
        // last.
        samples.sort(MedianWindow.ascendingOrder);
        assertEquals(1f, samples.get(0).weight, 0f);
        samples.sort(MedianWindow.descendingOrder);
        assertEquals(3f, samples.get(0).weight, 0f);
        assertEquals(1f, samples.get(2).weight, 0f);
    }

    @Test
    public void tasksStartAndStopPlaybackAndRecordAFailedStop() throws Exception {
        QosHelper helper = new QosHelper();
        VideoPlayback playback = new VideoPlayback(new ExoPlayer());
        // run() is called on the test thread, which is the thread the player was created on.
        new DispatchTask(helper, playback).run();
        assertTrue(playback.player.isPlaying());

        // Off the player's thread the stop fails.
        Thread other = new Thread(new VideoStopTask(helper, playback));
        other.start();
        other.join();
        // Off that thread the stop task sets stopFailed and leaves the player playing.
        assertTrue(helper.stopFailed.get());
        assertTrue(playback.player.isPlaying());

        // The flag is cleared so the last check shows that the successful stop did not set it.
        helper.stopFailed.set(false);
        new VideoStopTask(helper, playback).run();
        assertFalse(playback.player.isPlaying());
        assertFalse(helper.stopFailed.get());
    }
}
