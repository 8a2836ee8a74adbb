// Stand-in for the Flutter embedding's plugin registry of an engine (add / removeAll).
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

/**
 * Attaches plugins to the engine with one binding (application context, engine, messenger) and,
 * when the engine belongs to an activity, attaches activity-aware plugins to it.
 */
public final class PluginRegistry {
    private final Context applicationContext;
    private final FlutterEngine engine;
    private final Activity activity;
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(Context applicationContext, FlutterEngine engine, Activity activity) {
        this.applicationContext = applicationContext;
        this.engine = engine;
        this.activity = activity;
    }

    private FlutterPlugin.FlutterPluginBinding binding() {
        if (binding == null) {
            binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, engine, engine.getDartExecutor());
        }
        return binding;
    }

    /** A plugin of a class that is already added is ignored, like the embedding does. */
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding());
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(new k.T0_2(activity));
        }
    }

    /** Detaches every plugin: first from the activity, then from the engine. */
    public void removeAll() {
        List<FlutterPlugin> added = new ArrayList<>(plugins.values());
        plugins.clear();
        for (FlutterPlugin plugin : added) {
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding());
        }
    }
}
