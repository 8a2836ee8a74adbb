// Stand-in for the camera plugin's pigeon message handlers of the Recording API (a kind number picks the method) under an obfuscated name; no behaviour.
package S4;

import io.flutter.plugin.common.BasicMessageChannel;

public class e0_2 implements BasicMessageChannel.MessageHandler<Object> {
    public final i0_2 api;
    public final int kind;

    public e0_2(i0_2 api, int kind) {
        this.api = api;
        this.kind = kind;
    }

    /**
     * Empty body never replies; the plugin's generated handler answers every message.
     */
    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
    }
}
