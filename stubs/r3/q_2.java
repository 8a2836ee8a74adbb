// Stand-in for just_audio's MainMethodCallHandler (obfuscated name): q = context, r = messenger, s = players by id, e() = dispose all.
package r3;

import android.content.Context;

import app.audio.AudioPlayer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** init creates a player, disposePlayer and disposeAllPlayers dispose; other methods are not implemented. */
public class q_2 implements MethodChannel.MethodCallHandler {
    public Context q;
    public BinaryMessenger r;
    public HashMap<String, AudioPlayer> s;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<?, ?> request = call.arguments instanceof Map ? (Map<?, ?>) call.arguments : new HashMap<>();
        switch (call.method) {
            case "init": {
                String id = (String) request.get("id");
                if (s.containsKey(id)) {
                    result.error("Platform player " + id + " already exists", null, null);
                    return;
                }
                // Only context, messenger and id reach the player; just_audio also passes settings
                // from the request, such as its load configuration and audio effects.
                s.put(id, new AudioPlayer(q, r, id));
                result.success(null);
                return;
            }
            case "disposePlayer": {
                AudioPlayer player = s.remove((String) request.get("id"));
                if (player != null) player.dispose();
                result.success(new HashMap<String, Object>());
                return;
            }
            case "disposeAllPlayers":
                e();
                result.success(new HashMap<String, Object>());
                return;
            default:
                result.notImplemented();
        }
    }

    /** Disposes every player. */
    public void e() {
        for (AudioPlayer player : new ArrayList<>(s.values())) player.dispose();
        s.clear();
    }
}
