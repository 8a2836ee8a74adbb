/*
 * LinkedHashMap consults removeEldestEntry after each insertion. For kind 2 it answers true once
 * the size reaches 513, so the 513th distinct key evicts the eldest and the size returns to 512.
 * With accessOrder true, a get moves the entry to the young end.
 */
package util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap that drops its eldest entry beyond a bound; with access order, the least
 * recently used. Kind 2 (the transliteration cache) holds at most 512 entries; other kinds are
 * unbounded.
 */
public final class LruCache extends LinkedHashMap<Object, Object> {
    public final int kind;

    public LruCache(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return kind == 2 && size() > 512;
    }
}
