// Stand-in for the Flutter embedding's FlutterActivity (creates the stand-in engine and lets the app configure it).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    /** Builds the engine, gives its navigation channel the initial route, then lets the app configure it. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = createFlutterEngine();
        flutterEngine.getNavigationChannel().setInitialRoute(getInitialRoute());
        configureFlutterEngine(flutterEngine);
    }

    /** The engine of this activity; activity-aware plugins are attached to this activity. */
    protected FlutterEngine createFlutterEngine() {
        return new FlutterEngine(getApplicationContext(), this);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** The "route" extra of the launch intent, else the activity meta-data "io.flutter.InitialRoute", else null. */
    public String getInitialRoute() {
        if (getIntent() != null && getIntent().hasExtra("route")) {
            return getIntent().getStringExtra("route");
        }
        try {
            Bundle metaData = getMetaData();
            return metaData != null ? metaData.getString("io.flutter.InitialRoute") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected Bundle getMetaData() throws PackageManager.NameNotFoundException {
        return getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }
}
