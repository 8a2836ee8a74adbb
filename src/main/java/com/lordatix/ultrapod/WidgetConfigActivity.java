package com.lordatix.ultrapod;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

import java.util.HashSet;

import widgets.WidgetDefaults;

/**
 * Widget configuration activity. When an audio engine is already cached, it
 * asks the running engine to open the configuration route of the widget.
 */
public final class WidgetConfigActivity extends MainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final FlutterEngineCache engineCache = FlutterEngineCache.getInstance();
        final HashSet registry = WidgetDefaults.registry;
        // The engine lookup happens before super.onCreate, so it reflects the state from before
        // this activity started.
        final boolean serviceReady =
                engineCache.get("audio_service_engine") != null;
        // Set first so that leaving without an explicit result reports the configuration as
        // cancelled.
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);
        // Only a fresh launch with a running engine pushes the configuration route.
        if (serviceReady && savedInstanceState == null) {
            final int widgetId =
                    getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing widget id extra falls back to INVALID_APPWIDGET_ID, and then no route is
            // pushed.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                final FlutterEngine engine = EngineRegistry.current;
                final NavigationChannel nav = engine != null ? engine.getNavigationChannel() : null;
                if (nav != null) {
                    // For example, widget id 42 pushes "/widget-config/42". A null engine or
                    // channel skips the push.
                    nav.channel.invokeMethod("pushRoute", "/widget-config/" + widgetId, null);
                }
            }
        }
    }
}
