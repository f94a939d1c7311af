// Stand-in for ExoPlayer 2's ExoPlaybackException, rebuilt from a Bundle: the error code under key
// "0" (default 0) and the message under key "1" (default null).
package com.google.android.exoplayer2;

import android.os.Bundle;

public final class ExoPlaybackException extends Exception implements Bundleable {
    public final int errorCode;

    public ExoPlaybackException(Bundle bundle) {
        super(bundle.getString(Integer.toString(1, 36)));
        errorCode = bundle.getInt(Integer.toString(0, 36), 0);
    }
}
