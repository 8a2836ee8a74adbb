// Stand-in for an alias of the Flutter embedding's FlutterEngine (i = navigation channel, v = engine lifecycle listeners).
package D4;

import android.app.Activity;
import android.content.Context;

import java.util.Set;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class c_2 extends FlutterEngine {
    public final M4.a_2 i;
    public final Set<FlutterEngine.EngineLifecycleListener> v;

    public c_2(Context context, Activity activity) {
        super(context, activity);
        this.i = (M4.a_2) getNavigationChannel();
        this.v = engineLifecycleListeners;
    }

    @Override
    protected NavigationChannel createNavigationChannel(DartExecutor executor) {
        return new M4.a_2(executor);
    }
}
