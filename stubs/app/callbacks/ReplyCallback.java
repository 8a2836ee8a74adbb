// Stand-in for webview_flutter_android's pigeon reply lambda: hands the Dart side's reply to the callback's result handler.
package app.callbacks;

import io.flutter.plugin.common.BasicMessageChannel;

public class ReplyCallback implements BasicMessageChannel.Reply<Object> {
    public final BasicMessageChannel.Reply<Object> handler;
    public final int kind;

    public ReplyCallback(BasicMessageChannel.Reply<Object> handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void reply(Object reply) {
        handler.reply(reply);
    }
}
