// Stand-in for the webview_flutter plugin's pigeon registrar under a made-up name (CallbackTask kinds 0 and 1, which nothing builds); members only, no behaviour.
package pigeon;

import io.flutter.plugin.common.MessageCodec;

public class PigeonHost {
    public Object instanceManager;
    public Object messenger;

    public MessageCodec<Object> getCodec() {
        return null;
    }
}
