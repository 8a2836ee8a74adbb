/*
 * Process-wide cache of Typefaces loaded from app assets, keyed by asset path and held by the
 * single instance in FontCacheHolder. loadTypeface returns the cached face, or creates it from the
 * assets and stores it when creation gives a non-null result. Because the map is concurrent,
 * callers on different threads can share it.
 */
package com.apple.android.sdk.authentication;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

public final class FontCache {
    public final ConcurrentHashMap typefaces = new ConcurrentHashMap();

    public static Typeface loadTypeface(Context context, String str) {
        FontCache fontCache = FontCacheHolder.fontCache;
        ConcurrentHashMap concurrentHashMap = fontCache.typefaces;
        if (concurrentHashMap != null) {
            Typeface typeface = (Typeface) concurrentHashMap.get(str);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), str);
                if (typeface != null) {
                    fontCache.typefaces.put(str, typeface);
                }
            }
            return typeface;
        }
        return null;
    }
}
