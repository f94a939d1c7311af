/*
 * Wraps a player the caller supplies; stopPlayback stops playback without releasing the player,
 * which stays the caller's to release.
 */
package com.tutelatechnologies.sdk.framework;

import com.google.android.exoplayer2.ExoPlayer;

/** One video test's playback: starts and stops the player it drives. */
public class VideoPlayback {
    public final ExoPlayer player;

    public VideoPlayback(ExoPlayer player) {
        this.player = player;
    }

    public void startPlayback() {
        player.play();
    }

    public void stopPlayback() {
        player.stop();
    }
}
