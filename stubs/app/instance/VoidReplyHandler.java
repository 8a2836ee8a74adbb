// Stand-in for webview_flutter_android's pigeon result lambda of a callback without a return value (the reply is ignored).
package app.instance;

import io.flutter.plugin.common.BasicMessageChannel;

public class VoidReplyHandler implements BasicMessageChannel.Reply<Object> {
    public final int kind;

    public VoidReplyHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void reply(Object reply) {
    }
}
