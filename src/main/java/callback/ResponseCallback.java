/*
 * Answers the SDK's token requests by reading the plugin's fields at each call. It returns
 * whatever they hold at that moment, null included, so tokens stored later are seen from then on.
 */
package callback;

import app.bridge.AppleMusicPlugin;

import com.apple.android.sdk.authentication.TokenProvider;

/**
 * The music SDK's token provider for one plugin: the plugin's current developer and music user
 * tokens, read at each call.
 */
public final class ResponseCallback implements TokenProvider {
    public final AppleMusicPlugin plugin;

    public ResponseCallback(AppleMusicPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getDeveloperToken() {
        return plugin.developerToken;
    }

    @Override
    public String getUserToken() {
        return plugin.musicUserToken;
    }
}
