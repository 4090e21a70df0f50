// Stand-in for Play services' GoogleApiClient: connects at once, on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) { client = new GoogleApiClient(context); }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            client.callbacks.add(c);
            return this;
        }

        // Connecting never fails here.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }

        public Builder addApi(Api api) { return this; }

        public GoogleApiClient build() { return client; }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;
    private int connects; // tells a stale post from an earlier connect() apart

    private GoogleApiClient(Context context) { this.context = context; }

    // Public so the location stand-ins (another package) reach the LocationManager.
    public Context getContext() { return context; }

    public void connect() {
        if (connected) return;
        connected = true;
        final int current = ++connects;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connected || current != connects) return;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    public void disconnect() { connected = false; }

    /**
     * True from connect() on, before onConnected runs; the real client is still connecting then.
     */
    public boolean isConnected() { return connected; }
}
