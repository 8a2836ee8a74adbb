/*
 * Holds the one FontCache instance whose map FontCache.loadTypeface reads and fills.
 */
package com.apple.android.sdk.authentication;

public abstract class FontCacheHolder {
    public static final FontCache fontCache = new FontCache();
}
