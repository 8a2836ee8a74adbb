// Stand-in for an alias of the Flutter embedding's FlutterPluginBinding (binaryMessenger); the binding object the stand-in plugin registry builds.
package app.engine;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class EngineBinding extends FlutterPlugin.FlutterPluginBinding {
    public final BinaryMessenger binaryMessenger;

    public EngineBinding(Context applicationContext, FlutterEngine engine, BinaryMessenger messenger) {
        super(applicationContext, engine, messenger);
        this.binaryMessenger = messenger;
    }
}
