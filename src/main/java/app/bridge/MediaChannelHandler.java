/*
 * Exposes the device's images and videos to a method channel through MediaStore queries.
 * onMethodCall answers the cheap cases inline: the permission state, favorite support, opening a
 * viewer and opening app settings. It hands queries, thumbnails, raw image bytes and favorite
 * reads to a single-thread executor, and parks permission and favorite prompts in pending fields
 * until the system answers. readMedia does that off-thread work and posts every result or caught
 * failure back with runOnUiThread. queryPage merges the photo and video collections into one
 * ranked, offset-paged list. permissionState and readPermission pick the permission to check from
 * the API level.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Size;

import call.MediaCallTask;
import call.MethodCall;
import app.platform.dispatch.MediaResultRunnable;
import result.MethodResult;
import stream.EventStreamHandler;
import build.ListBuilder;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import app.compat.StreamUtils;
import kotlin.collections.CollectionsKt;
import compare.ValueComparator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the user's images and videos over a scoped, paged Media Store gateway.
 */
public final class MediaChannelHandler implements EventStreamHandler {
    /**
     * Supplies the content resolver, permission checks, the UI thread for posting results, and the
     * context for starting viewers and system prompts.
     */
    public final Activity activity;
    /**
     * Runs one task at a time in submission order, so background media requests never overlap each
     * other.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Non-null while a permission prompt is open; requestPermission refuses a second prompt rather
     * than overwrite it.
     */
    public MethodResult pendingPermissionResult;
    /**
     * Non-null while a favorite consent prompt is open; it is set only after that prompt has
     * launched.
     */
    public MethodResult pendingFavoriteResult;
    /**
     * Records whether the open permission prompt is for videos or for images.
     */
    public boolean pendingPermissionVideo;

    public MediaChannelHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        // A missing or non-Boolean "video" argument counts as false, so requests default to
        // images.
        boolean video = Boolean.TRUE.equals(call.argument("video"));
        String method = (String) call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "access":
                result.success(permissionState(video));
                break;
            case "favoriteCapabilities":
                // Both flags are true only from API 30, the same level that toggleFavorite and the
                // favorite branches of readMedia require.
                result.success(MapsKt.mapOf(
                        new Pair("read", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R),
                        new Pair("write", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)));
                break;
            case "readPage":
            case "read":
            case "thumbnail":
            case "resolve":
            case "image":
            case "favorite":
                // Provider queries and decoding leave the calling thread; with a single worker
                // thread, a slow thumbnail delays any page read queued behind it.
                MediaCallTask task = new MediaCallTask(call, this, video, result);
                executor.execute(task);
                break;
            case "requestPermission":
                // If the read permission is already granted, the caller gets "full" at once and no
                // prompt is shown.
                if (permissionState(video).equals("full")) {
                    result.success("full");
                } else if (pendingPermissionResult != null) {
                    result.error("permission_pending", "A media permission request is already open", null);
                } else {
                    // The video flag and the result are kept in fields because the answer comes
                    // back later through the activity's permission callback, not from this call.
                    pendingPermissionVideo = video;
                    pendingPermissionResult = result;
                    // From API 34 the prompt also asks for READ_MEDIA_VISUAL_USER_SELECTED, so a
                    // partial grant is possible; permissionState reports that case as "limited".
                    activity.requestPermissions(Build.VERSION.SDK_INT >= 34 ? new String[]{
                            readPermission(video), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED} : new String[]{
                            readPermission(video)}, 6206);
                }
                break;
            case "toggleFavorite":
                // MediaStore.createFavoriteRequest needs API 30, so older devices get an error
                // before any URI parsing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    result.error("favorites_unsupported", "System media favorites require Android 11 or later", null);
                } else if (pendingFavoriteResult != null) {
                    result.error("favorite_pending", "A media favorite request is already open", null);
                } else {
                    try {
                        String raw = (String) call.argument("uri");
                        if (raw == null) {
                            throw new IllegalArgumentException("Missing media URI");
                        }
                        Uri uri = Uri.parse(raw);
                        // Only content URIs with the "media" authority pass. Anything else ends as
                        // invalid_media before the provider is queried.
                        if (!"content".equals(uri.getScheme()) || !"media".equals(uri.getAuthority())) {
                            throw new IllegalArgumentException("Expected a system media URI");
                        }
                        // The current IS_FAVORITE value is read first so the request can flip it:
                        // a row holding 1 leads to a request with false, and a row holding 0 to
                        // one with true.
                        boolean favorite = false;
                        try (Cursor cursor = activity.getContentResolver().query(
                                uri,
                                new String[]{MediaStore.MediaColumns.IS_FAVORITE},
                                null,
                                null,
                                null)) {
                            if (cursor == null) {
                                throw new IllegalStateException("Media provider returned no cursor");
                            }
                            if (!cursor.moveToFirst()) {
                                throw new IllegalStateException("The media asset is no longer accessible");
                            }
                            favorite = cursor.getInt(0) != 0;
                        }
                        // The PendingIntent opens a system consent screen, and the change is
                        // applied only if the user accepts it there.
                        PendingIntent request = MediaStore.createFavoriteRequest(
                                activity.getContentResolver(), (Collection) CollectionsKt.listOf(uri), !favorite);
                        activity.startIntentSenderForResult(
                                request.getIntentSender(), 6207, null, 0, 0, 0);
                        // The result is stored only after the launch succeeds. A throwing launch
                        // is answered by a catch below, which leaves the field null and lets the
                        // next toggle proceed.
                        pendingFavoriteResult = result;
                    } catch (IntentSender.SendIntentException exception) {
                        result.error("favorite_request_failed", exception.getMessage(), null);
                    } catch (SecurityException exception) {
                        result.error("permission_denied", exception.getMessage(), null);
                    } catch (IllegalArgumentException exception) {
                        result.error("invalid_media", exception.getMessage(), null);
                    } catch (IllegalStateException | SQLiteException exception) {
                        result.error("media_query_failed", exception.getMessage(), null);
                    }
                }
                break;
            case "open":
                String raw = (String) call.argument("uri");
                // A null argument gives a null URI, which fails the check below the same way a
                // foreign scheme or authority does.
                Uri uri = raw == null ? null : Uri.parse(raw);
                if (uri == null || !"content".equals(uri.getScheme()) || !"media".equals(uri.getAuthority())) {
                    result.error("invalid_media_uri", "Expected a system media URI", null);
                    break;
                }
                try {
                    // The MIME type follows the caller's video flag, not the asset itself. The
                    // grant flag lets the viewer read this content URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, video ? "video/*" : "image/*")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                    // Success is reported as soon as the viewer starts, not when it closes.
                    result.success(null);
                } catch (ActivityNotFoundException exception) {
                    result.error("viewer_unavailable", exception.getMessage(), null);
                } catch (SecurityException exception) {
                    result.error("permission_denied", exception.getMessage(), null);
                }
                break;
            case "settings":
                // Opens this app's details page in system settings. No failure is caught here, so
                // the result is always success.
                activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Runs on the executor thread. Each branch posts its answer to the UI thread, and every
     * Security, UnsupportedOperation, IO, IllegalArgument, IllegalState and SQLite exception is
     * also posted there through its own runnable.
     */
    public static void readMedia(MethodCall call, MediaChannelHandler handler, boolean video, MethodResult result) {
        Activity activity = handler.activity;
        String method = (String) call.method;
        try {
            // A missing method name ends up in the thumbnail branch.
            switch (method == null ? "" : method) {
                case "readPage":
                    // queryPage signals bad arguments, missing permission and provider problems
                    // through the exception types that the catches below turn into errors.
                    Map<?, ?> page = handler.queryPage(call);
                    activity.runOnUiThread(new CallbackRunnable(result, page, 0));
                    break;
                case "resolve":
                    // "limited" is allowed through; only "none" is refused before the provider is
                    // queried.
                    if (handler.permissionState(video).equals("none")) {
                        throw new SecurityException("Media read permission is not granted");
                    }
                    String raw = (String) call.argument("uri");
                    if (raw == null) {
                        throw new IllegalArgumentException("Missing media URI");
                    }
                    Uri uri = Uri.parse(raw);
                    if (!"content".equals(uri.getScheme()) || !"media".equals(uri.getAuthority())) {
                        throw new IllegalArgumentException("Expected a system media URI");
                    }
                    // The column order fixes the cursor indices: 0 is _ID, 1 is DISPLAY_NAME and 2
                    // is DATE_TAKEN, which readDateTaken reads. Index 3 is IS_FAVORITE, appended
                    // only from API 30.
                    List<String> projection = ListBuilder.of(new String[]{
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.MediaColumns.DATE_TAKEN});
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        projection.add(MediaStore.MediaColumns.IS_FAVORITE);
                    }
                    try (Cursor cursor = activity.getContentResolver().query(
                            uri,
                            projection.toArray(new String[0]),
                            null,
                            null,
                            null)) {
                        if (cursor == null) {
                            throw new IllegalStateException("Media provider returned no cursor");
                        }
                        // If no row is found, the caller gets null rather than an error.
                        // "favorite" is null before API 30 because column 3 is missing there.
                        Map<?, ?> asset = cursor.moveToFirst()
                                ? MapsKt.mapOf(
                                        TuplesKt.to("uri", uri.toString()),
                                        TuplesKt.to("title", cursor.getString(1)),
                                        TuplesKt.to("video", video),
                                        TuplesKt.to("created", readDateTaken(cursor)),
                                        TuplesKt.to("favorite", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                                ? cursor.getInt(3) != 0 : null))
                                : null;
                        activity.runOnUiThread(new OperationTask(result, asset, 2));
                    }
                    break;
                case "favorite":
                    // Unlike resolve, this branch treats a missing row as an error. It does not
                    // call permissionState, so access depends on what the provider allows.
                    String rawFavoriteUri = (String) call.argument("uri");
                    if (rawFavoriteUri == null) {
                        throw new IllegalArgumentException("Missing media URI");
                    }
                    Uri favoriteUri = Uri.parse(rawFavoriteUri);
                    if (!"content".equals(favoriteUri.getScheme())
                            || !"media".equals(favoriteUri.getAuthority())) {
                        throw new IllegalArgumentException("Expected a system media URI");
                    }
                    // The API check comes after URI validation, so a malformed URI is reported as
                    // an invalid argument even on older devices.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        throw new UnsupportedOperationException(
                                "System media favorites require Android 11 or later");
                    }
                    try (Cursor cursor = activity.getContentResolver().query(
                            favoriteUri,
                            new String[]{MediaStore.MediaColumns.IS_FAVORITE},
                            null,
                            null,
                            null)) {
                        if (cursor == null) {
                            throw new IllegalStateException("Media provider returned no cursor");
                        }
                        if (!cursor.moveToFirst()) {
                            throw new IllegalStateException("The media asset is no longer accessible");
                        }
                        // A stored value of 0 means not favorite; any other value means favorite.
                        boolean favorite = cursor.getInt(0) != 0;
                        activity.runOnUiThread(new MediaResultRunnable(7, result, favorite));
                    }
                    break;
                case "image": {
                    String rawImageUri = (String) call.argument("uri");
                    if (rawImageUri == null) {
                        throw new IllegalArgumentException("Missing media URI");
                    }
                    Uri imageUri = Uri.parse(rawImageUri);
                    if (!"content".equals(imageUri.getScheme())
                            || !"media".equals(imageUri.getAuthority())) {
                        throw new IllegalArgumentException("Expected a system media URI");
                    }
                    byte[] image;
                    // The whole stream is read into memory. A null stream is turned into an
                    // IOException so it is reported through the same catch as read failures.
                    try (InputStream input = activity.getContentResolver().openInputStream(imageUri)) {
                        if (input == null) {
                            throw new IOException("Media provider returned no image stream");
                        }
                        image = StreamUtils.readBytes(input);
                    }
                    activity.runOnUiThread(new ByteResultRunnable(result, image, 2));
                    break;
                }
                case "read":
                    if (handler.permissionState(video).equals("none")) {
                        throw new SecurityException("Media read permission is not granted");
                    }
                    // "read" returns the whole collection in one list, with no paging.
                    Uri collection = video
                            ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    boolean favoriteOnly = Boolean.TRUE.equals(call.argument("favorites"));
                    if (favoriteOnly && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        throw new UnsupportedOperationException(
                                "System media favorites require Android 11 or later");
                    }
                    List<String> readProjection = ListBuilder.of(new String[]{
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.MediaColumns.DATE_TAKEN});
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        readProjection.add(MediaStore.MediaColumns.IS_FAVORITE);
                    }
                    // Rows come newest DATE_TAKEN first, with ties broken by _ID descending;
                    // queryPage breaks ties by _ID ascending instead.
                    try (Cursor cursor = activity.getContentResolver().query(
                            collection,
                            readProjection.toArray(new String[0]),
                            favoriteOnly ? MediaStore.MediaColumns.IS_FAVORITE + " = 1" : null,
                            null,
                            MediaStore.MediaColumns.DATE_TAKEN + " DESC, "
                                    + MediaStore.MediaColumns._ID + " DESC")) {
                        if (cursor == null) {
                            throw new IllegalStateException("Media provider returned no cursor");
                        }
                        List<Map<?, ?>> assets = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            Uri item = ContentUris.withAppendedId(collection, cursor.getLong(0));
                            assets.add(MapsKt.mapOf(
                                    TuplesKt.to("uri", item.toString()),
                                    TuplesKt.to("title", cursor.getString(1)),
                                    TuplesKt.to("video", video),
                                    TuplesKt.to("favorite", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                            ? cursor.getInt(3) != 0 : null),
                                    TuplesKt.to("created", readDateTaken(cursor))));
                        }
                        activity.runOnUiThread(new CallbackRunnable(result, assets, 1));
                    }
                    break;
                default:
                    // "thumbnail" is served here, along with any other method name that reaches
                    // this branch.
                    String rawThumbnailUri = (String) call.argument("uri");
                    if (rawThumbnailUri == null) {
                        throw new IllegalArgumentException("Missing media URI");
                    }
                    Uri thumbnailUri = Uri.parse(rawThumbnailUri);
                    if (!"content".equals(thumbnailUri.getScheme())
                            || !"media".equals(thumbnailUri.getAuthority())) {
                        throw new IllegalArgumentException("Expected a system media URI");
                    }
                    // From API 29 the thumbnail comes from ThumbnailLoader at 320×320. Earlier
                    // versions use the legacy MINI_KIND thumbnails, looked up by the numeric id
                    // parsed from the URI's last segment. A non-numeric segment throws
                    // NumberFormatException, which the IllegalArgumentException catch handles.
                    Bitmap thumbnail = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? ThumbnailLoader.loadThumbnail(activity.getContentResolver(), thumbnailUri, new Size(320, 320))
                            : video
                            ? MediaStore.Video.Thumbnails.getThumbnail(
                                    activity.getContentResolver(),
                                    ContentUris.parseId(thumbnailUri),
                                    MediaStore.Images.Thumbnails.MINI_KIND,
                                    null)
                            : MediaStore.Images.Thumbnails.getThumbnail(
                                    activity.getContentResolver(),
                                    ContentUris.parseId(thumbnailUri),
                                    MediaStore.Images.Thumbnails.MINI_KIND,
                                    null);
                    if (thumbnail == null) {
                        throw new IllegalStateException("Media thumbnail is unavailable");
                    }
                    byte[] encoded;
                    // The bitmap is encoded as JPEG at quality 85. The finally block recycles it
                    // whether compress succeeds, returns false or throws, and the encoded bytes
                    // are copied out before that happens.
                    try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        if (!thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, output)) {
                            throw new IllegalStateException("Thumbnail encoding failed");
                        }
                        encoded = output.toByteArray();
                    } finally {
                        thumbnail.recycle();
                    }
                    activity.runOnUiThread(new CallbackRunnable(result, encoded, 1));
                    break;
            }
        } catch (SecurityException exception) {
            activity.runOnUiThread(new SecurityFailureReporter(result, exception, 2));
        } catch (UnsupportedOperationException exception) {
            activity.runOnUiThread(new OperationTask(result, exception, 1));
        } catch (IOException exception) {
            activity.runOnUiThread(new IoFailureReporter(result, exception, 1));
        } catch (IllegalArgumentException exception) {
            activity.runOnUiThread(new StateFailureReporter(result, exception, 2));
        } catch (IllegalStateException exception) {
            activity.runOnUiThread(new SqliteFailureReporter(result, exception, 1));
        } catch (SQLiteException exception) {
            activity.runOnUiThread(new ErrorRunnable(result, exception, 1));
        }
    }

    /**
     * Performs a k-way merge across the selected collections. At each rank it takes the head row
     * that the comparator ranks first among the unfinished cursors, then advances that cursor.
     * Ranks below offset are walked but skipped. Example: offset 20, limit 10 and 25 rows in total
     * run ranks 0 to 24 and return the 5 rows at ranks 20 to 24.
     */
    public Map<?, ?> queryPage(MethodCall call) {
        boolean photos = Boolean.TRUE.equals(call.argument("photos"));
        boolean videos = Boolean.TRUE.equals(call.argument("videos"));
        boolean favoritesOnly = Boolean.TRUE.equals(call.argument("favorites"));
        // offset and limit are required; their absence is an IllegalArgumentException, which
        // readMedia reports as a bad argument.
        Integer rawOffset = (Integer) call.argument("offset");
        if (rawOffset == null) {
            throw new IllegalArgumentException("Missing media page offset");
        }
        int offset = rawOffset;
        Integer rawLimit = (Integer) call.argument("limit");
        if (rawLimit == null) {
            throw new IllegalArgumentException("Missing media page limit");
        }
        int limit = rawLimit;
        String afterUri = (String) call.argument("afterUri");
        // At least one of photos or videos must be true, offset must be zero or more, and limit
        // must be positive.
        if (!photos && !videos || offset < 0 || limit <= 0) {
            throw new IllegalArgumentException("Invalid media page scope or range");
        }
        // The anchor is compared with the row at rank offset - 1, so offset 0 has no row to
        // compare.
        if (afterUri != null && offset == 0) {
            throw new IllegalArgumentException("A media page anchor requires a positive offset");
        }
        if (favoritesOnly && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            throw new UnsupportedOperationException(
                    "System media favorites require Android 11 or later");
        }
        List<Pair> cursors = new ArrayList<>();
        try {
            // Photos are opened before videos, so on a comparator tie the photo cursor wins, being
            // earlier in the list.
            for (boolean video : (List<Boolean>) CollectionsKt.listOf(new Boolean[]{Boolean.FALSE, Boolean.TRUE})) {
                if ((video && !videos) || (!video && !photos)) {
                    continue;
                }
                // Permission is checked per selected collection, so a photo cursor may already be
                // open when the video check throws; the finally block closes it.
                if (permissionState(video).equals("none")) {
                    throw new SecurityException("Media read permission is not granted");
                }
                Uri collection = video
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                List<String> projection = ListBuilder.of(new String[]{
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATE_TAKEN});
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    projection.add(MediaStore.MediaColumns.IS_FAVORITE);
                }
                // Within each cursor, rows come newest DATE_TAKEN first, with ties broken by _ID
                // ascending.
                Cursor cursor = activity.getContentResolver().query(
                        collection,
                        projection.toArray(new String[0]),
                        favoritesOnly ? MediaStore.MediaColumns.IS_FAVORITE + " = 1" : null,
                        null,
                        MediaStore.MediaColumns.DATE_TAKEN + " DESC, "
                                + MediaStore.MediaColumns._ID + " ASC");
                if (cursor == null) {
                    throw new IllegalStateException("Media provider returned no cursor");
                }
                // The cursor is recorded before anything else can throw, so the finally block
                // always closes it.
                cursors.add(new Pair(collection, cursor));
                // An empty cursor cannot move to a first row; the count check in the active filter
                // keeps it out of the merge.
                cursor.moveToFirst();
            }
            List<Map<?, ?>> assets = new ArrayList<>();
            int total = 0;
            for (Pair entry : cursors) {
                total += ((Cursor) entry.getSecond()).getCount();
            }
            // While rank is below total, at least one cursor still has rows, so next is never
            // null. If offset + limit overflows int, for example offset Integer.MAX_VALUE with
            // limit 1, the bound goes negative and no rows are walked.
            for (int rank = 0; rank < Math.min(total, offset + limit); rank++) {
                // The active list is rebuilt at each rank because the cursor chosen last time may
                // now be past its last row.
                List<Pair> active = new ArrayList<>();
                for (Pair entry : cursors) {
                    if (!((Cursor) entry.getSecond()).isAfterLast() && ((Cursor) entry.getSecond()).getCount() > 0) {
                        active.add(entry);
                    }
                }
                // Take the open cursor the comparator ranks first; on a tie the earlier one stays.
                ValueComparator comparator = new ValueComparator(8);
                Iterator<Pair> iterator = active.iterator();
                Pair next = null;
                if (iterator.hasNext()) {
                    next = iterator.next();
                    while (iterator.hasNext()) {
                        Pair candidate = iterator.next();
                        if (((Number) comparator.invoke(next, candidate)).intValue() > 0) {
                            next = candidate;
                        }
                    }
                }
                Uri collection = (Uri) next.getFirst();
                Cursor cursor = (Cursor) next.getSecond();
                Uri item = ContentUris.withAppendedId(collection, cursor.getLong(0));
                String uri = item.toString();
                // The row at rank offset - 1 must equal the caller's afterUri, the last item of
                // the page before. For example, with offset 30, rank 29 must still hold that item,
                // or the library has shifted and the page is refused.
                if (afterUri != null && rank == offset - 1 && !uri.equals(afterUri)) {
                    throw new IllegalStateException(
                            "The media page anchor changed; refresh the current library");
                }
                if (rank >= offset) {
                    assets.add(MapsKt.mapOf(
                            new Pair("uri", uri),
                            new Pair("title", cursor.getString(1)),
                            new Pair("video", collection.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)),
                            new Pair("created", readDateTaken(cursor)),
                            new Pair("favorite", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                    ? cursor.getInt(3) != 0 : null)));
                }
                // Only the chosen cursor moves forward; the others keep their current head rows
                // for the next rank.
                cursor.moveToNext();
            }
            // When offset exceeds total, rank offset - 1 was never reached, so the anchor could
            // not be checked. When offset equals total, the anchor was checked at the last rank
            // and an empty page is returned.
            if (afterUri != null && offset > total) {
                throw new IllegalStateException(
                        "The media page anchor disappeared; refresh the current library");
            }
            // total counts every matching row in the selected collections, not just the rows in
            // this page.
            return MapsKt.mapOf(
                    new Pair("assets", assets),
                    new Pair("total", total));
        } finally {
            // Runs on success and on every exception, closing each cursor that was opened.
            for (Pair entry : cursors) {
                ((Cursor) entry.getSecond()).close();
            }
        }
    }

    /**
     * Called from both the calling thread and the executor thread. The main read permission gives
     * "full"; on API 34 and later a user-selected grant alone gives "limited"; otherwise the
     * result is "none".
     */
    public String permissionState(boolean video) {
        String permission = readPermission(video);
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return "full";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                == PackageManager.PERMISSION_GRANTED) {
            return "limited";
        }
        return "none";
    }

    /**
     * From API 33 images and videos have separate permissions; before that, both use
     * READ_EXTERNAL_STORAGE.
     */
    public static String readPermission(boolean video) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return video
                    ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Reads column 2, which every projection in this class fills with DATE_TAKEN in milliseconds.
     * A null or non-positive value becomes null, so 0 gives null and 5 gives 5.
     */
    public static Long readDateTaken(Cursor cursor) {
        return !cursor.isNull(2) && cursor.getLong(2) > 0 ? cursor.getLong(2) : null;
    }
}
