// Stand-in for the system's media store provider (authority "media"): images, video, audio and playlists in SQLite, files in the app's cache folder.
package com.android.providers.media;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the URIs {@code content://media/VOLUME/images|video|audio/media[/ID]},
 * {@code VOLUME/audio/playlists[/ID]}, {@code VOLUME/audio/playlists/ID/members[/ID]} and
 * {@code VOLUME/file[/ID]}. Every volume name shows the same rows; a row's volume_name is the
 * volume it was inserted under ("external" counts as "external_primary"). As on a device, a
 * collection hides pending and trashed rows unless the query-argument bundle asks for them
 * ({@link MediaStore#QUERY_ARG_MATCH_PENDING}, {@link MediaStore#QUERY_ARG_MATCH_TRASHED},
 * {@link MediaStore#QUERY_ARG_MATCH_FAVORITE}). A row's file is its {@code _data} path; when an
 * insert gives none it is {@code CACHE/media/VOLUME/RELATIVE_PATH/DISPLAY_NAME}.
 */
public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int AUDIO = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final int PLAYLIST = MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST;

    private static final String[] FILE_COLUMNS = {"_id", "media_type", "_data", "_display_name", "_size", "mime_type",
            "title", "date_added", "date_modified", "datetaken", "relative_path", "volume_name", "is_pending",
            "is_trashed", "is_favorite", "width", "height", "orientation", "duration", "owner_package_name",
            "bucket_display_name", "artist", "artist_id", "album", "album_id", "album_artist", "genre", "track",
            "year", "is_music", "is_ringtone", "is_notification", "is_alarm", "is_recording", "is_podcast",
            "is_audiobook", "name"};
    private static final String[] MEMBER_COLUMNS = {"_id", "playlist_id", "audio_id", "play_order"};
    private static final Set<String> FILE_COLUMN_SET = new HashSet<>(Arrays.asList(FILE_COLUMNS));
    private static final Set<String> MEMBER_COLUMN_SET = new HashSet<>(Arrays.asList(MEMBER_COLUMNS));
    private static final String[] COVER_NAMES = {"cover.jpg", "folder.jpg", "AlbumArt.jpg", "albumart.jpg"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER NOT NULL, _data TEXT,"
                + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, relative_path TEXT, volume_name TEXT, is_pending INTEGER NOT NULL DEFAULT 0,"
                + " is_trashed INTEGER NOT NULL DEFAULT 0, is_favorite INTEGER NOT NULL DEFAULT 0, width INTEGER,"
                + " height INTEGER, orientation INTEGER, duration INTEGER, owner_package_name TEXT,"
                + " bucket_display_name TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                + " album_artist TEXT, genre TEXT, track INTEGER, year INTEGER, is_music INTEGER NOT NULL DEFAULT 0,"
                + " is_ringtone INTEGER NOT NULL DEFAULT 0, is_notification INTEGER NOT NULL DEFAULT 0,"
                + " is_alarm INTEGER NOT NULL DEFAULT 0, is_recording INTEGER NOT NULL DEFAULT 0,"
                + " is_podcast INTEGER NOT NULL DEFAULT 0, is_audiobook INTEGER NOT NULL DEFAULT 0, name TEXT)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER)");
        return true;
    }

    /** What a URI names: the media type (or members of a playlist), and the row it picks, if any. */
    private static final class Target {
        String volume;
        int mediaType;      // 0 for the whole files table
        boolean members;    // playlist members of playlistId
        long playlistId = -1;
        long id = -1;
    }

    private static Target parse(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || s.size() < 2) throw new IllegalArgumentException("Unknown URI " + uri);
        Target t = new Target();
        t.volume = s.get(0);
        int next;
        if (s.get(1).equals("file")) {
            next = 2;
        } else if (s.size() >= 3 && s.get(2).equals("media") && (s.get(1).equals("images") || s.get(1).equals("video") || s.get(1).equals("audio"))) {
            t.mediaType = s.get(1).equals("images") ? IMAGE : s.get(1).equals("video") ? VIDEO : AUDIO;
            next = 3;
        } else if (s.size() >= 3 && s.get(1).equals("audio") && s.get(2).equals("playlists")) {
            t.mediaType = PLAYLIST;
            next = 3;
            if (s.size() >= 5 && s.get(4).equals("members")) {
                t.members = true;
                t.playlistId = number(s.get(3), uri);
                next = 5;
            }
        } else {
            // Other media paths, such as audio albums, artists, genres, downloads or thumbnails,
            // throw here, while the system provider answers them.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (s.size() == next + 1) t.id = number(s.get(next), uri);
        else if (s.size() != next) throw new IllegalArgumentException("Unknown URI " + uri);
        return t;
    }

    private static long number(String segment, Uri uri) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String volumeOf(Target t) {
        return MediaStore.VOLUME_EXTERNAL.equals(t.volume) ? MediaStore.VOLUME_EXTERNAL_PRIMARY : t.volume;
    }

    // The WHERE clause and its values for a target; the caller's selection is added in brackets.
    private static String where(Target t, String selection, List<String> args) {
        StringBuilder sql = new StringBuilder();
        if (t.members) {
            sql.append("playlist_id = ?");
            args.add(Long.toString(t.playlistId));
        } else if (t.mediaType != 0) {
            sql.append("media_type = ?");
            args.add(Integer.toString(t.mediaType));
        } else {
            sql.append("1");
        }
        if (t.id >= 0) {
            sql.append(" AND _id = ?");
            args.add(Long.toString(t.id));
        }
        if (selection != null && !selection.trim().isEmpty()) sql.append(" AND (").append(selection).append(")");
        return sql.toString();
    }

    private static void match(StringBuilder sql, Bundle extras, String key, String column, int fallback) {
        int mode = extras != null ? extras.getInt(key, fallback) : fallback;
        if (mode == MediaStore.MATCH_EXCLUDE) sql.append(" AND ").append(column).append(" = 0");
        else if (mode == MediaStore.MATCH_ONLY) sql.append(" AND ").append(column).append(" != 0");
    }

    private static String checkColumn(String column, Set<String> known) {
        if (!known.contains(column)) throw new IllegalArgumentException("Invalid column " + column);
        return column;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        if (signal != null) signal.throwIfCanceled();
        // No permission or ownership check filters rows here, unlike the system provider, which
        // shows other apps' items only to callers holding the media read permissions.
        Target t = parse(uri);
        Bundle a = queryArgs != null ? queryArgs : Bundle.EMPTY;
        Set<String> known = t.members ? MEMBER_COLUMN_SET : FILE_COLUMN_SET;
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null || projection.length == 0) {
            sql.append(String.join(", ", t.members ? MEMBER_COLUMNS : FILE_COLUMNS));
        } else {
            for (int i = 0; i < projection.length; i++) sql.append(i == 0 ? "" : ", ").append(checkColumn(projection[i], known));
        }
        sql.append(" FROM ").append(t.members ? "audio_playlists_map" : "files").append(" WHERE ");
        List<String> args = new ArrayList<>();
        sql.append(where(t, a.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), args));
        String[] given = a.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
        if (given != null) args.addAll(Arrays.asList(given));
        if (!t.members && t.id < 0) {
            // A collection hides pending and trashed rows unless asked for them.
            match(sql, a, MediaStore.QUERY_ARG_MATCH_PENDING, "is_pending", MediaStore.MATCH_EXCLUDE);
            match(sql, a, MediaStore.QUERY_ARG_MATCH_TRASHED, "is_trashed", MediaStore.MATCH_EXCLUDE);
            match(sql, a, MediaStore.QUERY_ARG_MATCH_FAVORITE, "is_favorite", MediaStore.MATCH_INCLUDE);
        }
        String order = a.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String[] sortColumns = a.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        if (order == null && sortColumns != null) {
            StringBuilder o = new StringBuilder();
            boolean descending = a.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING)
                    == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING;
            for (String column : sortColumns) {
                o.append(o.length() == 0 ? "" : ", ").append(checkColumn(column, known)).append(descending ? " DESC" : " ASC");
            }
            order = o.toString();
        }
        if (order != null && !order.trim().isEmpty()) sql.append(" ORDER BY ").append(order);
        String limit = a.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null && a.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = a.getInt(ContentResolver.QUERY_ARG_LIMIT) + " OFFSET " + a.getInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        }
        if (limit != null) {
            if (!limit.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*|OFFSET\\s+\\d+\\s*)?")) throw new IllegalArgumentException("Invalid limit " + limit);
            sql.append(" LIMIT ").append(limit);
        }
        Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]), signal);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target t = parse(uri);
        // A collection URI gives null in this stub, while the system provider returns the
        // collection's directory type, such as vnd.android.cursor.dir/image for images.
        if (t.id < 0 || t.members) return null;
        try (Cursor c = db.rawQuery("SELECT mime_type FROM files WHERE _id = ?", new String[]{Long.toString(t.id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = parse(uri);
        // Inserts into a file URI are refused here, although the system provider accepts them; the
        // stub also never checks a MIME type or top folder against the collection, where the
        // system rejects, for example, an audio type under images.
        if (t.id >= 0 || (t.mediaType == 0 && !t.members)) throw new UnsupportedOperationException("Insert not allowed into " + uri);
        ContentValues row = new ContentValues(values != null ? values : new ContentValues());
        for (String key : row.keySet()) checkColumn(key, t.members ? MEMBER_COLUMN_SET : FILE_COLUMN_SET);
        long id;
        if (t.members) {
            row.put("playlist_id", t.playlistId);
            id = db.insertOrThrow("audio_playlists_map", null, row);
        } else {
            // owner_package_name is kept only when the caller gives it, whereas the system
            // provider records the calling package itself.
            long now = System.currentTimeMillis() / 1000;
            row.put("media_type", t.mediaType);
            if (!row.containsKey("volume_name")) row.put("volume_name", volumeOf(t));
            if (!row.containsKey("date_added")) row.put("date_added", now);
            if (!row.containsKey("date_modified")) row.put("date_modified", now);
            if (!row.containsKey("relative_path")) {
                row.put("relative_path", t.mediaType == IMAGE ? "Pictures/" : t.mediaType == VIDEO ? "Movies/"
                        : t.mediaType == PLAYLIST ? "Playlists/" : "Music/");
            }
            String display = row.getAsString("_display_name");
            if (!row.containsKey("title") && display != null) {
                row.put("title", display.lastIndexOf('.') > 0 ? display.substring(0, display.lastIndexOf('.')) : display);
            }
            if (row.getAsString("_data") != null && !row.containsKey("_size") && new File(row.getAsString("_data")).isFile()) {
                row.put("_size", new File(row.getAsString("_data")).length());
            }
            id = db.insertOrThrow("files", null, row);
            if (row.getAsString("_data") == null) {
                String name = display != null ? display : t.mediaType + "-" + id;
                File file = new File(new File(new File(getContext().getCacheDir(), "media"), row.getAsString("volume_name")),
                        row.getAsString("relative_path") + "/" + name);
                ContentValues path = new ContentValues();
                path.put("_data", file.getAbsolutePath());
                db.update("files", path, "_id = ?", new String[]{Long.toString(id)});
            }
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        notify(inserted);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        for (String key : values.keySet()) checkColumn(key, t.members ? MEMBER_COLUMN_SET : FILE_COLUMN_SET);
        List<String> args = new ArrayList<>();
        String where = where(t, selection, args);
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        int count = db.update(t.members ? "audio_playlists_map" : "files", values, where, args.toArray(new String[0]));
        if (count > 0) notify(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        List<String> args = new ArrayList<>();
        String where = where(t, selection, args);
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        String[] whereArgs = args.toArray(new String[0]);
        if (t.members) {
            int count = db.delete("audio_playlists_map", where, whereArgs);
            if (count > 0) notify(uri);
            return count;
        }
        List<String> files = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id, _data FROM files WHERE " + where, whereArgs)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
                files.add(c.getString(1));
            }
        }
        for (String id : ids) {
            db.delete("audio_playlists_map", "audio_id = ? OR playlist_id = ?", new String[]{id, id});
            db.delete("files", "_id = ?", new String[]{id});
        }
        for (String path : files) {
            if (path != null) new File(path).delete();
        }
        if (!ids.isEmpty()) notify(uri);
        return ids.size();
    }

    // Notifies the URI and, for another volume, the same path under "external", as the system does.
    private void notify(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        List<String> s = uri.getPathSegments();
        if (!s.isEmpty() && !MediaStore.VOLUME_EXTERNAL.equals(s.get(0))) {
            Uri.Builder external = uri.buildUpon().path(MediaStore.VOLUME_EXTERNAL);
            for (String segment : s.subList(1, s.size())) external.appendPath(segment);
            resolver.notifyChange(external.build(), null);
        }
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        Target t = parse(uri);
        if (t.id < 0 || t.members) throw new FileNotFoundException("No file for " + uri);
        List<String> args = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _data FROM files WHERE " + where(t, null, args), args.toArray(new String[0]))) {
            if (!c.moveToFirst() || c.isNull(0)) throw new FileNotFoundException("No item at " + uri);
            return new File(c.getString(0));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opening a file needs no permission or ownership here, unlike the system provider.
        File file = fileOf(uri);
        int flags = ParcelFileDescriptor.parseMode(mode);
        if ((flags & ParcelFileDescriptor.MODE_CREATE) != 0) file.getParentFile().mkdirs();
        if ((flags & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 || (flags & ParcelFileDescriptor.MODE_READ_WRITE) != 0) {
            // The size is kept up to date when the writer closes the file.
            long id = ContentUris.parseId(uri);
            try {
                return ParcelFileDescriptor.open(file, flags, new android.os.Handler(android.os.Looper.getMainLooper()), e -> {
                    ContentValues size = new ContentValues();
                    size.put("_size", file.length());
                    db.update("files", size, "_id = ?", new String[]{Long.toString(id)});
                });
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return ParcelFileDescriptor.open(file, flags);
    }

    /**
     * A thumbnail: an image's own file (the caller scales it), or for audio and video the album art
     * in the item's folder (cover.jpg, folder.jpg, AlbumArt.jpg).
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        // Only a request with a size (ContentResolver.loadThumbnail) asks for a thumbnail.
        if (opts == null || !opts.containsKey(ContentResolver.EXTRA_SIZE)) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
        if (signal != null) signal.throwIfCanceled();
        Target t = parse(uri);
        File file = fileOf(uri);
        if (t.mediaType != IMAGE) {
            File art = null;
            for (String name : COVER_NAMES) {
                File candidate = new File(file.getParentFile(), name);
                if (candidate.isFile()) {
                    art = candidate;
                    break;
                }
            }
            if (art == null) throw new FileNotFoundException("No thumbnail for " + uri);
            file = art;
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /**
     * The write, favorite, trash and delete requests answer a pending intent for the system's
     * confirmation screen; the rows change only when that screen applies them.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case "create_write_request":
            case "create_favorite_request":
            case "create_trash_request":
            case "create_delete_request": {
                Intent intent = new Intent(method)
                        .setComponent(new ComponentName("com.android.providers.media", "com.android.providers.media.PermissionActivity"));
                if (extras != null) {
                    ClipData clip = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
                    if (clip != null) intent.setClipData(clip);
                    ContentValues values = extras.getParcelable(MediaStore.EXTRA_CONTENT_VALUES);
                    if (values != null) {
                        Bundle asked = new Bundle();
                        for (String key : values.keySet()) asked.putString(key, values.getAsString(key));
                        intent.putExtra(MediaStore.EXTRA_CONTENT_VALUES, asked);
                    }
                }
                Bundle result = new Bundle();
                result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return result;
            }
            default:
                // Other methods, such as the version query behind MediaStore.getVersion, fall to
                // the base ContentProvider and get null, unlike the system provider, which answers
                // them.
                return super.call(method, arg, extras);
        }
    }
}
