/*
 * A static volatile slot for one engine, visible across threads; the private constructor allows no
 * instances.
 */
package com.lordatix.ultrapod;

import io.flutter.embedding.engine.FlutterEngine;

/** The engine that the app's activity configured last; the widget configure screen pushes routes on it. */
public final class EngineRegistry {
    /** Set by MainActivity.configureFlutterEngine; null until an activity has started. */
    public static volatile FlutterEngine current;

    private EngineRegistry() {
    }
}
