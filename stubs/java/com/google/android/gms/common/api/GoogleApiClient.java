/*
 * Stand-in for Google Play services' GoogleApiClient. The stand-in services need no connection,
 * so the client only carries the context that their calls run in.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private Context _context;

    private GoogleApiClient(Context context) {
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    public void stopAutoManage(FragmentActivity activity) {
    }

    public void disconnect() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private Context _context;

        public Builder(Context context) {
            _context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(_context);
        }
    }
}
