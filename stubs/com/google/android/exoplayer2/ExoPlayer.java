// Stand-in for ExoPlayer's player, a renderer that can't run here: it renders nothing and keeps
// whether it plays. Like the real one, it must be used on the thread whose looper made it.
package com.google.android.exoplayer2;

import android.os.Looper;

public class ExoPlayer {
    private final Looper looper = Looper.myLooper();
    private boolean playing;

    public void play() {
        checkThread();
        playing = true;
    }

    public void stop() {
        checkThread();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void checkThread() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }
}
