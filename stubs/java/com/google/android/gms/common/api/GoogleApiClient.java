// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): connecting always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public Context getContext() {
        throw new UnsupportedOperationException();
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Every API of the stand-ins is there, so nothing needs recording. */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * build() here accepts a builder with no API added, where Play services throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return new Client(context, connectionCallbacks);
        }
    }

    /**
     * connect() reports connected to the callbacks on the main looper, as the real client does
     * once Play services answers; so isConnected() is false until then.
     */
    private static final class Client extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean connecting;
        private boolean connected;

        Client(Context context, List<ConnectionCallbacks> connectionCallbacks) {
            this.context = context;
            this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(connectionCallbacks);
        }

        @Override
        public synchronized void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Client.this) {
                        if (!connecting) {
                            return;
                        }
                        connecting = false;
                        connected = true;
                    }
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public synchronized void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
