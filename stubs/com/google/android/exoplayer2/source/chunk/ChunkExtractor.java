// Stand-in for ExoPlayer 2's ChunkExtractor: only the factory type, which the app's creators
// implement and nothing here calls.
package com.google.android.exoplayer2.source.chunk;

public interface ChunkExtractor {
    /**
     * Empty, unlike ExoPlayer's factory, which declares the method that creates an extractor.
     */
    interface Factory {
    }
}
