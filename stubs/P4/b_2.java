// Stand-in for an alias of the Flutter embedding's FlutterPlugin (binding type P4.a_2).
package P4;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public interface b_2 extends FlutterPlugin {
    void onAttachedToEngine(a_2 binding);

    void onDetachedFromEngine(a_2 binding);

    @Override
    default void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        onAttachedToEngine((a_2) binding);
    }

    @Override
    default void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        onDetachedFromEngine((a_2) binding);
    }
}
