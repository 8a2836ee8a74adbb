/*
 * Orders two objects, cast to File, by modification time with the smaller first, and breaks ties
 * by the names' String order.
 */
package com.google.gson.internal;

import java.io.File;
import java.util.Comparator;

/**
 * The app's file order for trimming a cache (kind 2): oldest modification first, so the trim
 * deletes the least recently written or touched files first; equal times keep the name order.
 */
public final class j_2 implements Comparator<Object> {
    public final int kind;

    public j_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        File a = (File) first;
        File b = (File) second;
        // Example: times 100 and 200 give -1, so the first file sorts first; lastModified gives 0
        // for a missing file, which puts it ahead.
        int byTime = Long.compare(a.lastModified(), b.lastModified());
        return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
    }
}
