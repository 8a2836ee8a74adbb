// Stand-in for the music SDK's catalog answer (items by id, or the error); its two decompiled namings share the values.
package com.apple.android.music.playback;

import java.util.Map;

public class CatalogData {
    public final Map itemsById;
    public final Map data;
    public final ErrorInfo errorInfo;
    public final ErrorInfo error;

    public CatalogData(Map data, ErrorInfo error) {
        this.itemsById = data;
        this.data = data;
        this.errorInfo = error;
        this.error = error;
    }
}
