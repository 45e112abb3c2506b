// Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient: connects a
// LocationClient stand-in (answering from Android's LocationManager) and reports to its callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final LocationClient locationClient;

    private GoogleApiClient(Context context, final ConnectionCallbacks callbacks,
                            final OnConnectionFailedListener failedListener) {
        locationClient = new LocationClient(context, new GooglePlayServicesClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                if (callbacks != null) {
                    callbacks.onConnected(connectionHint);
                }
            }

            @Override
            public void onDisconnected() {
                if (callbacks != null) {
                    callbacks.onConnectionSuspended(ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
                }
            }
        }, new GooglePlayServicesClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                if (failedListener != null) {
                    failedListener.onConnectionFailed(result);
                }
            }
        });
    }

    public void connect() {
        locationClient.connect();
    }

    public void disconnect() {
        locationClient.disconnect();
    }

    public boolean isConnected() {
        return locationClient.isConnected();
    }

    public boolean isConnecting() {
        return locationClient.isConnecting();
    }

    /**
     * The location client behind this client's location API.
     */
    public LocationClient getLocationClient() {
        return locationClient;
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The api argument is ignored here: every client built connects a location client, whereas
         * Play services connects only the APIs added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Only the last callbacks and the last failure listener are kept here; the Play services
         * builder collects every one added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListener);
        }
    }
}
