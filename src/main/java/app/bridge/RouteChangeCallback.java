/*
 * Forwards MediaRouter route events to AudioRouteHandler.refreshRoutes: a change to a route, a
 * route being selected and a route being unselected each trigger a refresh. Added or removed
 * routes are not overridden, so SimpleCallback's empty defaults apply to them.
 */
package app.bridge;

import android.media.MediaRouter;

import kotlin.jvm.internal.Intrinsics;

public final class RouteChangeCallback extends MediaRouter.SimpleCallback {
    public final AudioRouteHandler watcher;

    public RouteChangeCallback(AudioRouteHandler audioRouteHandler) {
        this.watcher = audioRouteHandler;
    }

    @Override  // android.media.MediaRouter$Callback
    public final void onRouteChanged(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {
        // The null checks throw before refreshRoutes if a null router or route info arrives, so no
        // refresh happens in that case.
        Intrinsics.checkNotNullParameter(mediaRouter, "router");
        Intrinsics.checkNotNullParameter(routeInfo, "info");
        this.watcher.refreshRoutes();
    }

    @Override  // android.media.MediaRouter$Callback
    public final void onRouteSelected(MediaRouter mediaRouter, int type, MediaRouter.RouteInfo routeInfo) {
        Intrinsics.checkNotNullParameter(mediaRouter, "router");
        Intrinsics.checkNotNullParameter(routeInfo, "info");
        this.watcher.refreshRoutes();
    }

    @Override  // android.media.MediaRouter$Callback
    public final void onRouteUnselected(MediaRouter mediaRouter, int type, MediaRouter.RouteInfo routeInfo) {
        Intrinsics.checkNotNullParameter(mediaRouter, "router");
        Intrinsics.checkNotNullParameter(routeInfo, "info");
        this.watcher.refreshRoutes();
    }
}
