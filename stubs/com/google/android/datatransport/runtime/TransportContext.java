// Stand-in for Google's datatransport TransportContext: where events go (a backend name, its
// extras and a priority), made by the builder of AutoValue_TransportContext.
package com.google.android.datatransport.runtime;

import com.google.android.datatransport.Priority;

public abstract class TransportContext {
    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract Priority getPriority();

    public static Builder builder() {
        // The library's builder() presets Priority.DEFAULT; this one leaves priority null.
        return new AutoValue_TransportContext.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setBackendName(String backendName);

        public abstract Builder setPriority(Priority priority);

        public abstract TransportContext build();
    }
}
