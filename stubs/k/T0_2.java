// Stand-in for the Flutter embedding's ActivityPluginBinding implementation (r = the activity); its Object fields r, s, t, x also serve app/crypto2's KeysetManager options.
package k;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class T0_2 implements ActivityPluginBinding {
    public Object r;
    public Object s;
    public Object t;
    public Object x;

    public T0_2(Activity activity) {
        this.r = activity;
    }
}
