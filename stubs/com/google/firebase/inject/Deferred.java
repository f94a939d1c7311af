// Stand-in for Firebase's inject.Deferred: the handler called with a provider once it is available.
package com.google.firebase.inject;

/**
 * Unlike Firebase's Deferred, this has no whenAvailable method to register a handler.
 */
public interface Deferred<T> {
    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
