/*
 * Watches network connectivity through one NetworkCallback that exists only while monitoring is
 * on, and forwards each change to the listener given at construction. startMonitoring builds and
 * registers the callback, and stopMonitoring unregisters and clears it. A non-null networkCallback
 * marks the registered state, so repeated starts or stops do nothing.
 */
package cl.dorvalix.android.izit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

/**
 * Reports to the listener when the default network becomes available (true) or is lost (false),
 * between startMonitoring and stopMonitoring. Calls arrive on a ConnectivityManager thread, not
 * the main thread.
 */
public class ConnectivityChangeManager {

    private static final String TAG = ConnectivityChangeManager.class.getSimpleName();

    private final ConnectivityManager connectivityManager;
    private final ConnectivityChangeListener listener;
    private ConnectivityManager.NetworkCallback networkCallback;

    public ConnectivityChangeManager(Context context, ConnectivityChangeListener listener) {
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
    }

    public void startMonitoring() {
        // A second start while registered returns here, so only one callback is ever registered
        // per instance.
        if (connectivityManager == null || networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.connectivityChanged(true);
            }

            @Override
            public void onLost(Network network) {
                listener.connectivityChanged(false);
            }
        };
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                // Before Android N there is no default-network callback, so this request matches
                // any network with internet capability, and availability and loss are reported per
                // matching network.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        } catch (RuntimeException e) {
            // Missing ACCESS_NETWORK_STATE or too many callbacks: no reports, nothing else breaks.
            Log.e(TAG, "startMonitoring", e);
            // Clearing the field keeps stopMonitoring from unregistering a callback that was never
            // registered, and lets a later start try again.
            networkCallback = null;
        }
    }

    public void stopMonitoring() {
        if (connectivityManager == null || networkCallback == null) {
            return;
        }
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "stopMonitoring", e);
        }
        // Cleared even when unregistering throws, so the next startMonitoring builds and registers
        // a fresh callback.
        networkCallback = null;
    }

    public interface ConnectivityChangeListener {
        void connectivityChanged(boolean isConnected);
    }
}
