package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient (Play Games sign-in is not rebuilt here):
 * connect() signs the device's local player in and answers onConnected on the main thread;
 * disconnect() ends the connection.
 */
public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final ConnectionCallbacks callbacks;

        /**
         * The failure listener is dropped here, so onConnectionFailed is never called, unlike
         * Google Play services, which reports a failed connect to it.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            this.callbacks = callbacks;
        }

        public Builder addApi(Object api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(callbacks);
        }
    }

    private final ConnectionCallbacks callbacks;
    private volatile boolean connected;

    private GoogleApiClient(ConnectionCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    public void connect()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect()
    {
        connected = false;
    }

    public boolean isConnected()
    {
        return connected;
    }
}
