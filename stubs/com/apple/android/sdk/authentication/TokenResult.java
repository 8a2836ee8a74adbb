// Stand-in for the music SDK's result of a sign-in (a token and storefronts, or an error).
package com.apple.android.sdk.authentication;

public class TokenResult {
    private final String musicUserToken;
    private final TokenError error;
    public String storefront;
    public String appleMusicStorefront;

    public TokenResult(String musicUserToken) {
        this.musicUserToken = musicUserToken;
        this.error = null;
    }

    public TokenResult(TokenError error) {
        this.musicUserToken = null;
        this.error = error;
    }

    public String getMusicUserToken() {
        return musicUserToken;
    }

    public TokenError getError() {
        return error;
    }

    public String getStorefront() {
        return storefront;
    }

    public void setStorefront(String storefront) {
        this.storefront = storefront;
    }

    public String getAppleMusicStorefront() {
        return appleMusicStorefront;
    }

    public void setAppleMusicStorefront(String appleMusicStorefront) {
        this.appleMusicStorefront = appleMusicStorefront;
    }
}
