package app.platform2;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.checks.Preconditions;

/**
 * Availability, capability changes and loss all make the same postWatch call. The network and the
 * kind of event are not passed on, only this watch's state.
 */
public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    public final NetworkWatchHandler owner;
    public final NetworkRequestState state;

    public NetworkCallbackImpl(NetworkWatchHandler networkWatchHandler, NetworkRequestState connectionInfo) {
        this.owner = networkWatchHandler;
        this.state = connectionInfo;
    }

    @Override
    public final void onAvailable(Network network) {
        Preconditions.requireNotNullParameter(network, "network");

        this.owner.postWatch(this.state);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Preconditions.requireNotNullParameter(network, "network");
        Preconditions.requireNotNullParameter(networkCapabilities, "capabilities");

        this.owner.postWatch(this.state);
    }

    @Override
    public final void onLost(Network network) {
        Preconditions.requireNotNullParameter(network, "network");

        this.owner.postWatch(this.state);
    }
}
