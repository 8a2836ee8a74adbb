// Stand-in for an alias of the Flutter embedding's FlutterActivity (g = getInitialRoute, h = meta-data, r.b = the engine).
package C4;

import android.content.pm.PackageManager;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class f_2 extends FlutterActivity {
    /** Stand-in for the activity's delegate: b = the engine while the activity lives. */
    public static final class Delegate {
        public D4.c_2 b;
    }

    public final Delegate r = new Delegate();

    @Override
    protected FlutterEngine createFlutterEngine() {
        D4.c_2 engine = new D4.c_2(getApplicationContext(), this);
        r.b = engine;
        return engine;
    }

    public String g() {
        return super.getInitialRoute();
    }

    @Override
    public String getInitialRoute() {
        return g();
    }

    public Bundle h() throws PackageManager.NameNotFoundException {
        return getMetaData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        r.b = null;
    }
}
