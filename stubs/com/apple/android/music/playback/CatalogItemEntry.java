// Stand-in for the music SDK's catalog entry of one id (its media items).
package com.apple.android.music.playback;

import java.util.List;

public class CatalogItemEntry {
    public List items;
}
