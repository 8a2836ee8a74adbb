/*
 * Network callback that turns availability, capability changes and loss into the same call,
 * posting its owner a check of the watch state it was created for.
 */
package app.platform2;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    public final NetworkWatchHandler owner;
    public final NetworkRequestState state;

    public NetworkCallbackImpl(NetworkWatchHandler networkWatchHandler, NetworkRequestState connectionInfo) {
        this.owner = networkWatchHandler;
        this.state = connectionInfo;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");

        // The network argument is only null-checked; all three events pass just the watch state,
        // so the owner cannot tell which event fired.
        this.owner.postWatch(this.state);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "capabilities");

        this.owner.postWatch(this.state);
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");

        this.owner.postWatch(this.state);
    }
}
