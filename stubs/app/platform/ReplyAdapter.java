// Stand-in for the webview_flutter plugin's pigeon reply callback under a made-up name (CallbackTask kinds 0 and 1, which nothing builds); members only, no behaviour.
package app.platform;

import io.flutter.plugin.common.BasicMessageChannel;

public final class ReplyAdapter implements BasicMessageChannel.Reply<Object> {
    public ReplyAdapter(results.ResultHolder holder, int kind) {
    }

    @Override
    public void reply(Object reply) {
    }
}
