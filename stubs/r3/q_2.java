// Stand-in for just_audio's MainMethodCallHandler (obfuscated name): q = context, r = messenger, s = players by id, e() = dispose all.
package r3;

import android.content.Context;

import app.audio.AudioPlayer;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** init creates a player, disposePlayer and disposeAllPlayers dispose; other methods are not implemented. */
public class q_2 implements N4.n_2 {
    public Context q;
    public BinaryMessenger r;
    public HashMap<String, AudioPlayer> s;

    @Override
    public void h(N2.A_2 call, M4.j_2 result) {
        Map<?, ?> request = call.s instanceof Map ? (Map<?, ?>) call.s : new HashMap<>();
        switch (call.r) {
            case "init": {
                String id = (String) request.get("id");
                if (s.containsKey(id)) {
                    result.a("Platform player " + id + " already exists", null, null);
                    return;
                }
                s.put(id, new AudioPlayer(q, r, id));
                result.b(null);
                return;
            }
            case "disposePlayer": {
                AudioPlayer player = s.remove((String) request.get("id"));
                if (player != null) player.dispose();
                result.b(new HashMap<String, Object>());
                return;
            }
            case "disposeAllPlayers":
                e();
                result.b(new HashMap<String, Object>());
                return;
            default:
                result.c();
        }
    }

    /** Disposes every player. */
    public void e() {
        for (AudioPlayer player : new ArrayList<>(s.values())) player.dispose();
        s.clear();
    }
}
