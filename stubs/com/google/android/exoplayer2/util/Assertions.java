// Stand-in for ExoPlayer 2's util.Assertions: the argument check.
package com.google.android.exoplayer2.util;

public final class Assertions {
    public static void checkArgument(boolean expression) {
        // Checked every time here; ExoPlayer checks only when its library assertions are enabled.
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
