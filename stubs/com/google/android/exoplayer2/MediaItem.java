// Stand-in for ExoPlayer 2's MediaItem with its clipping and live configurations. Field keys are
// the field numbers in base 36; each CREATOR is the app's creator whose type builds that class.
package com.google.android.exoplayer2;

import app.bundle.DeviceBundleCreator;
import app.bundle.PlaybackBundleCreator;

public final class MediaItem implements Bundleable {
    public final String mediaId;
    public final ClippingProperties clippingProperties;
    /** The playback properties; the app passes none. */
    public final Object playbackProperties;
    public final LiveConfiguration liveConfiguration;
    public final MediaMetadata mediaMetadata;

    public MediaItem(String mediaId, ClippingProperties clippingProperties, Object playbackProperties, LiveConfiguration liveConfiguration, MediaMetadata mediaMetadata) {
        this.mediaId = mediaId;
        this.clippingProperties = clippingProperties;
        this.playbackProperties = playbackProperties;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }

    public static class ClippingConfiguration implements Bundleable {
        public static final Bundleable.Creator<ClippingProperties> CREATOR = DeviceBundleCreator.clippingConfigCreator;
        public final long startPositionMs;
        public final long endPositionMs;
        public final boolean relativeToLiveWindow;
        public final boolean relativeToDefaultPosition;
        public final boolean startsAtKeyFrame;

        ClippingConfiguration(Builder builder) {
            startPositionMs = builder.startPositionMs;
            endPositionMs = builder.endPositionMs;
            relativeToLiveWindow = builder.relativeToLiveWindow;
            relativeToDefaultPosition = builder.relativeToDefaultPosition;
            startsAtKeyFrame = builder.startsAtKeyFrame;
        }

        public static String keyForField(int field) {
            return Integer.toString(field, 36);
        }

        public static final class Builder {
            /**
             * These public fields take any value, while the library's setters reject a negative
             * start, and an end below zero other than Long.MIN_VALUE.
             */
            public long startPositionMs;
            /** Long.MIN_VALUE: play to the end. */
            public long endPositionMs = Long.MIN_VALUE;
            public boolean relativeToLiveWindow;
            public boolean relativeToDefaultPosition;
            public boolean startsAtKeyFrame;

            public ClippingProperties buildClippingProperties() {
                return new ClippingProperties(this);
            }
        }
    }

    public static final class ClippingProperties extends ClippingConfiguration {
        public static final ClippingProperties UNSET = new ClippingConfiguration.Builder().buildClippingProperties();

        ClippingProperties(ClippingConfiguration.Builder builder) {
            super(builder);
        }
    }

    public static final class LiveConfiguration implements Bundleable {
        /** Long.MIN_VALUE + 1 marks an unset time, -Float.MAX_VALUE an unset speed. */
        public static final LiveConfiguration UNSET = new LiveConfiguration(Long.MIN_VALUE + 1, Long.MIN_VALUE + 1, Long.MIN_VALUE + 1, -Float.MAX_VALUE, -Float.MAX_VALUE);
        public static final Bundleable.Creator<LiveConfiguration> CREATOR = PlaybackBundleCreator.liveConfigCreator;
        public final long targetOffsetMs;
        public final long minOffsetMs;
        public final long maxOffsetMs;
        public final float minPlaybackSpeed;
        public final float maxPlaybackSpeed;

        public LiveConfiguration(long targetOffsetMs, long minOffsetMs, long maxOffsetMs, float minPlaybackSpeed, float maxPlaybackSpeed) {
            this.targetOffsetMs = targetOffsetMs;
            this.minOffsetMs = minOffsetMs;
            this.maxOffsetMs = maxOffsetMs;
            this.minPlaybackSpeed = minPlaybackSpeed;
            this.maxPlaybackSpeed = maxPlaybackSpeed;
        }

        public static String keyForField(int field) {
            return Integer.toString(field, 36);
        }
    }
}
