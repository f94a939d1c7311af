// Stand-in for Firebase's platforminfo.LibraryVersionComponent: the type that reads a library
// version from a context.
package com.google.firebase.platforminfo;

/**
 * Unlike Firebase's class, this has no create or fromContext factories; it declares only the
 * extractor interface.
 */
public final class LibraryVersionComponent {
    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
