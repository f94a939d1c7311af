// Stand-in for Firebase's components.OptionalProvider: its handler that does nothing.
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;

public final class OptionalProvider {
    public static final Deferred.DeferredHandler<Object> NOOP_HANDLER = provider -> {
    };
}
