// Stand-in for the Flutter embedding's NavigationChannel (system channel "flutter/navigation").
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {
    public final MethodChannel channel;
    private String initialRoute;

    public NavigationChannel(DartExecutor dartExecutor) {
        this(new MethodChannel(dartExecutor, "flutter/navigation"));
    }

    protected NavigationChannel(MethodChannel channel) {
        this.channel = channel;
    }

    /** Kept for the Dart side to read: the stand-in has no Dart isolate to start with it. */
    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public void pushRoute(String route) {
        channel.invokeMethod("pushRoute", route);
    }
}
