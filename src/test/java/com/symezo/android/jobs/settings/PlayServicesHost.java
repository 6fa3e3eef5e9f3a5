/*
 * A Robolectric shadow replaces GoogleApiClient.Builder.build, so every client the app builds is
 * the Connected stub. Connected reports itself connected with every API available. It records each
 * call passed to execute or enqueue in the static CALLS list and hands the call back without
 * running it. The other client methods answer with fixed values or do nothing. CALLS is shared by
 * all clients and is not cleared by this class.
 */
package com.symezo.android.jobs.settings;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the device's Google Play services for the profile screen's Smart Lock calls (the sandbox
 * has none, so a real client never connects): the client the app builds is connected and takes
 * each call, which stays pending. Use with
 * {@code @Config(shadows = PlayServicesHost.class, instrumentedPackages = "com.google.android.gms.common.api")}.
 */
@Implements(GoogleApiClient.Builder.class)
public class PlayServicesHost {
    /** The calls the app made through its clients. */
    public static final List<Object> CALLS = new ArrayList<>();

    /**
     * Ignores everything set on the builder and returns a new Connected client on each call.
     */
    @Implementation
    protected GoogleApiClient build() {
        return new Connected();
    }

    /**
     * Answers as if always connected: connect and disconnect do nothing, the blocking connects
     * return RESULT_SUCCESS, and callbacks are never stored or called.
     */
    private static class Connected extends GoogleApiClient {
        @Override
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            // The call is recorded and returned without running, so its result stays pending and
            // no callback fires.
            CALLS.add(call);
            return call;
        }

        @Override
        public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T call) {
            CALLS.add(call);
            return call;
        }

        @Override
        public Looper getLooper() {
            // Returns the main looper, the one the tests drive.
            return Looper.getMainLooper();
        }

        @Override public boolean hasConnectedApi(Api<?> api) { return true; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void connect() { }
        @Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public void disconnect() { }
        @Override public void reconnect() { }
        /**
         * This method throws rather than answering, so any path that reaches it fails with
         * UnsupportedOperationException.
         */
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }
}
