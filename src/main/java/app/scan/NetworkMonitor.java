/*
 * Watches connectivity as a ConnectivityManager.NetworkCallback, logging every callback and
 * telling registered listeners when a network becomes available. Callbacks arrive only once an
 * instance is registered with ConnectivityManager. The static helper gives a one-off check without
 * any callback.
 */
package app.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    private static final String logTag = "||||" + NetworkMonitor.class.getSimpleName();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only tests that an active NetworkInfo exists; its connected state is not consulted.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Set by onAvailable and cleared by onLost, so it reflects the last of those two events.
     */
    private boolean connected = false;

    public interface NetworkListener{
        void onNetworkAvailable();
    }

    /**
     * Listeners are only ever added, never removed, so each stays referenced for the monitor's
     * lifetime and is called on every onAvailable.
     */
    private final List<NetworkMonitor.NetworkListener> listeners = new ArrayList<>();
    public void addListener(NetworkListener listener){
        listeners.add(listener);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        connected = true;
        Log.e(logTag, "onAvailable");
        // Every listener is notified on each onAvailable, so gaining several networks in turn
        // triggers several calls.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onNetworkAvailable();
        }
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {
        super.onBlockedStatusChanged(network, blocked);
        Log.e(logTag, "onBlockedStatusChanged");
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        Log.e(logTag, "onCapabilitiesChanged");
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        Log.e(logTag, "onLinkPropertiesChanged");
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        Log.e(logTag, "onLosing");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        connected = false;
        Log.e(logTag, "onLost");
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Log.e(logTag, "onUnavailable");
    }
}
