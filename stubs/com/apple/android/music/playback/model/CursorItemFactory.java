// Stand-in for the music SDK's reader of a stored queue row into a media item.
package com.apple.android.music.playback.model;

import android.database.Cursor;

public final class CursorItemFactory {
    private CursorItemFactory() {
    }

    public static PlayerMediaItem fromCursor(Cursor cursor) {
        BasicMediaItem item = new BasicMediaItem();
        item.subscriptionStoreId = text(cursor, "subscription_store_id");
        item.cloudLibraryUniversalId = text(cursor, "cloud_library_universal_id");
        item.title = text(cursor, "title");
        item.artistName = text(cursor, "artist_name");
        item.albumTitle = text(cursor, "album_title");
        return item;
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
