/*
 * Media route callback that, on any route change, selection or unselection, asks its owner to send
 * the device list again.
 */
package app.platform2;

import android.media.MediaRouter;

import kotlin.jvm.internal.Intrinsics;

public final class RouteChangeListener extends MediaRouter.SimpleCallback {
    public final AudioRouteHandler owner;

    public RouteChangeListener(AudioRouteHandler audioRouteMonitor) {
        this.owner = audioRouteMonitor;
    }

    @Override
    public final void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        Intrinsics.checkNotNullParameter(router, "router");
        Intrinsics.checkNotNullParameter(info, "info");
        // Router and route info are checked for null but not used; every event leads to the same
        // full device list, not a per-route update.
        this.owner.sendDeviceList();
    }

    @Override
    public final void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        Intrinsics.checkNotNullParameter(router, "router");
        Intrinsics.checkNotNullParameter(info, "info");
        this.owner.sendDeviceList();
    }

    @Override
    public final void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        Intrinsics.checkNotNullParameter(router, "router");
        Intrinsics.checkNotNullParameter(info, "info");
        this.owner.sendDeviceList();
    }
}
