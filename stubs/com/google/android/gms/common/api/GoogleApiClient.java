// Stand-in for Play Services' GoogleApiClient (needs Google Play services on the device): connects
// when GoogleApiAvailability finds the location service and reports the outcome to its listeners
// on its handler.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler;
    private volatile boolean connected;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
        handler = builder.handler != null ? builder.handler : new Handler(Looper.getMainLooper());
    }

    public void connect() {
        handler.post(() -> {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            connected = code == ConnectionResult.SUCCESS;
            if (connected) {
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener l : failedListeners) {
                    // The result here never carries a resolution, so hasResolution() is false,
                    // while a real failure can carry one.
                    l.onConnectionFailed(new ConnectionResult(code, null));
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only the flag is cleared; no connection is closed and no listener is told.
     */
    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        final Context context;
        final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        Handler handler;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public Builder addApi(Api api) {
            // The API is ignored; the real builder records it and refuses to build when no API was
            // added.
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
