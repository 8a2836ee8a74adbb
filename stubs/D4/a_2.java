// Stand-in for the plugins' engine-lifecycle listener lambda (kind 1: just_audio's listener, which disposes its players when the engine restarts).
package D4;

import io.flutter.embedding.engine.FlutterEngine;

/** The stand-in engine never restarts and the listener does nothing when the engine is destroyed. */
public final class a_2 implements FlutterEngine.EngineLifecycleListener {
    public final Object owner;
    public final int kind;

    public a_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPreEngineRestart() {
    }

    @Override
    public void onEngineWillDestroy() {
    }
}
