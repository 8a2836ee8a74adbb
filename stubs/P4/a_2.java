// Stand-in for an alias of the Flutter embedding's FlutterPluginBinding (same fields as J4.a_2; c = messenger).
package P4;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public class a_2 extends J4.a_2 {
    public a_2(Context applicationContext, FlutterEngine engine, BinaryMessenger messenger) {
        super(applicationContext, engine, messenger);
    }
}
