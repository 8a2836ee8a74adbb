// Stand-in for an alias of the Flutter embedding's FlutterPluginBinding (a = application context, b = engine, c = messenger).
package J4;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class a_2 extends FlutterPlugin.FlutterPluginBinding {
    public final Context a;
    public final D4.c_2 b;
    public final N4.f_2 c;

    public a_2(Context applicationContext, FlutterEngine engine, BinaryMessenger messenger) {
        super(applicationContext, engine, messenger);
        this.a = applicationContext;
        this.b = engine instanceof D4.c_2 ? (D4.c_2) engine : null;
        this.c = (N4.f_2) messenger;
    }
}
