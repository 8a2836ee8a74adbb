/*
 * Connects the audio player to the Flutter engine. On attach it builds a q_2 from the application
 * context, the binary messenger and an empty map. It then registers that object as the method call
 * handler and adds an engine lifecycle listener. On detach it calls e() on the q_2, drops it and
 * unregisters the handler.
 */
package app.audio;

import android.content.Context;

import java.util.HashMap;

import r3.q_2;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.embedding.engine.FlutterEngine;

public class JustAudioPlugin implements FlutterPlugin {
    public MethodChannel methodChannel;
    public q_2 playerManager;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        BinaryMessenger messenger = binding.getBinaryMessenger();
        q_2 playerManager = new q_2();
        playerManager.s = new HashMap<>();
        playerManager.q = context;
        playerManager.r = messenger;
        this.playerManager = playerManager;
        MethodChannel methodChannel = new MethodChannel(messenger, "com.ryanheise.just_audio.methods");
        this.methodChannel = methodChannel;
        // Method calls can arrive once the handler is registered, so the q_2 fields are filled in
        // first.
        methodChannel.setMethodCallHandler(playerManager);
        FlutterEngine flutterEngine = binding.getFlutterEngine();
        D4.a_2 pluginCallBack = new D4.a_2(this, 1);
        flutterEngine.addEngineLifecycleListener(pluginCallBack);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Relies on onAttachedToEngine having run first; otherwise playerManager is null here.
        this.playerManager.e();
        this.playerManager = null;
        this.methodChannel.setMethodCallHandler(null);
    }
}
