// Stand-in for an alias of the Flutter embedding's FlutterPlugin (binding type app.engine.EngineBinding).
package app.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public interface EnginePlugin extends FlutterPlugin {
    void onAttachedToEngine(EngineBinding binding);

    void onDetachedFromEngine(EngineBinding binding);

    @Override
    default void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        onAttachedToEngine((EngineBinding) binding);
    }

    @Override
    default void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        onDetachedFromEngine((EngineBinding) binding);
    }
}
