// Stand-in for the music SDK's store item type.
package com.apple.android.music.playback;

public enum StoreItemType {
    UNKNOWN, SONG, MUSIC_VIDEO, ALBUM, PLAYLIST, STATION
}
