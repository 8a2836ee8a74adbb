package app.platform2;

import android.media.MediaRouter;

import app.checks.Preconditions;

/**
 * Every route change, selection and unselection makes the owner send its whole device list again.
 * The route type and info are not passed on.
 */
public final class RouteChangeListener extends MediaRouter.SimpleCallback {
    public final AudioRouteHandler owner;

    public RouteChangeListener(AudioRouteHandler audioRouteMonitor) {
        this.owner = audioRouteMonitor;
    }

    @Override
    public final void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        // Null arguments throw before the owner is called.
        Preconditions.requireNotNullParameter(router, "router");
        Preconditions.requireNotNullParameter(info, "info");
        this.owner.sendDeviceList();
    }

    @Override
    public final void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        Preconditions.requireNotNullParameter(router, "router");
        Preconditions.requireNotNullParameter(info, "info");
        this.owner.sendDeviceList();
    }

    @Override
    public final void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        Preconditions.requireNotNullParameter(router, "router");
        Preconditions.requireNotNullParameter(info, "info");
        this.owner.sendDeviceList();
    }
}
