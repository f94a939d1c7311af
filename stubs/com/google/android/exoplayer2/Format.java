// Stand-in for ExoPlayer's Format (a media track's format): the fields the video test reads,
// set through its Builder.
package com.google.android.exoplayer2;

public final class Format {
    public final String codecs;
    public final int bitrate;
    public final float frameRate;
    public final int width;
    public final int height;

    private Format(Builder builder) {
        codecs = builder.codecs;
        bitrate = builder.averageBitrate;
        // Here bitrate is always the average bitrate. In ExoPlayer a set peak bitrate takes its
        // place, but this stub has no peak bitrate.
        frameRate = builder.frameRate;
        width = builder.width;
        height = builder.height;
    }

    public static final class Builder {
        private String codecs;
        private int averageBitrate = -1;
        private float frameRate = -1;
        private int width = -1;
        private int height = -1;

        public Builder setCodecs(String codecs) {
            this.codecs = codecs;
            return this;
        }

        public Builder setAverageBitrate(int averageBitrate) {
            this.averageBitrate = averageBitrate;
            return this;
        }

        public Builder setFrameRate(float frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
