/*
 * Connects a Flutter method channel to the device media library. It reports and requests read
 * permission, lists and pages photos and videos from the system media provider, and returns single
 * entries, full image bytes, JPEG thumbnails and favorite flags. It also opens system viewers, the
 * favorite dialog and app settings. onMethodCall answers quick calls on the calling thread and
 * queues the six provider-reading calls on a single background thread, where runBackgroundCall
 * posts each reply or mapped error back through runOnUiThread. Requests that need a system dialog
 * keep their result in a field, and while it is set a second request of that kind is refused.
 */
package app.platform2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import kotlin.TuplesKt;

import kotlin.Pair;
import app.tasks.DispatchTask;
import kotlin.io.CloseableKt;
import kotlin.io.ByteStreamsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.ordering.ValueComparator;
import app.bridge.ThumbnailLoader;
import kotlin.jvm.internal.Intrinsics;
import app.bridge.BridgeCallTask;
import app.replies.FavoriteReplyRunnable;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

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

public final class MediaBridge implements MethodChannel.MethodCallHandler {
    /**
     * Request code given to requestPermissions, so the result of this permission dialog can be
     * told apart from the activity's other requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 6206;
    /**
     * Request code given to startIntentSenderForResult for the system favorite dialog that
     * toggleFavorite opens.
     */
    private static final int FAVORITE_REQUEST_CODE = 6207;

    public final Activity activity;
    /**
     * One worker thread, so background calls run one after another in submission order and this
     * bridge never queries the provider from two threads at once.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Result of the open permission request. It is set only when a dialog is started, and while it
     * is non-null further requestPermission calls fail with permission_pending.
     */
    public MethodChannel.Result pendingPermissionResult;
    /**
     * Which media kind the open permission request covers (true for video), stored together with
     * pendingPermissionResult.
     */
    public boolean pendingVideoRequest;
    /**
     * Result of the open favorite dialog. It is assigned only after the dialog launches, and while
     * it is non-null further toggleFavorite calls fail with favorite_pending.
     */
    public MethodChannel.Result pendingFavoriteResult;

    public MediaBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the calls that query the media provider off the UI thread and posts the
     * outcome, or the failure, back to the UI thread.
     */
    public static final void runBackgroundCall(MethodCall call, MediaBridge bridge, boolean video, MethodChannel.Result result) {
        // Every reply goes through this activity's runOnUiThread, because this method runs on the
        // executor thread and Flutter results are answered on the main thread.
        Activity activity = bridge.activity;
        try {
            String method = (String) call.method;
            // readPage delegates everything to queryPage, which checks permission per collection
            // itself and throws the same exception types that are mapped at the end of this
            // method.
            if (Intrinsics.areEqual(method, (Object) "readPage")) {
                Map page = bridge.queryPage(call);
                activity.runOnUiThread(new ResultTask(result, page, 0));
                return;
            }
            if (Intrinsics.areEqual(method, (Object) "resolve")) {
                // Only an access level of none is refused, so limited access from a user selection
                // still lets resolve query the URI.
                if (Intrinsics.areEqual(bridge.getAccessLevel(video), (Object) "none")) {
                    throw new SecurityException("Media read permission is not granted");
                }
                String key = (String) call.argument("uri");
                if (key == null) {
                    throw new IllegalArgumentException("Missing media URI");
                }
                Uri systemUri = Uri.parse(key);
                if (!Intrinsics.areEqual(systemUri.getScheme(), (Object) "content") || !Intrinsics.areEqual(systemUri.getAuthority(), (Object) "media")) {
                    throw new IllegalArgumentException("Expected a system media URI");
                }
                // Column order is fixed: readDateTaken reads index 2, and the favorite flag is
                // read from index 3, which exists only when is_favorite is appended on API 30 and
                // later.
                ArrayList proj = CollectionsKt.arrayListOf(new String[]{"_id", "_display_name", "datetaken"});
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 30) {
                    proj.add("is_favorite");
                }
                Cursor query3 = activity.getContentResolver().query(systemUri, (String[]) proj.toArray(new String[0]), null, null, null);
                if (query3 == null) {
                    throw new IllegalStateException("Media provider returned no cursor");
                }
                Map entry;
                try {
                    // An empty cursor is not an error here: the reply is a null entry, for example
                    // for an item removed since it was listed.
                    if (!query3.moveToFirst()) {
                        entry = null;
                    } else {
                        entry = MapsKt.mapOf(TuplesKt.to("uri", systemUri.toString()),
                                TuplesKt.to("title", query3.getString(1)),
                                TuplesKt.to("video", Boolean.valueOf(video)),
                                TuplesKt.to("created", readDateTaken(query3)),
                                TuplesKt.to("favorite", sdk >= 30 ? Boolean.valueOf(query3.getInt(3) != 0) : null));
                    }
                } catch (Throwable th3) {
                    // closeFinally closes the cursor and rethrows the original throwable, so the
                    // catch blocks below see the query failure rather than a close failure.
                    CloseableKt.closeFinally(query3, th3);
                    throw th3;
                }
                CloseableKt.closeFinally(query3, null);
                activity.runOnUiThread(new DispatchTask(result, entry, 14));
                return;
            }
            // read is refused outright when the access level for the requested kind is none.
            if (Intrinsics.areEqual(method, (Object) "read") && Intrinsics.areEqual(bridge.getAccessLevel(video), (Object) "none")) {
                throw new SecurityException("Media read permission is not granted");
            }
            if (Intrinsics.areEqual(method, (Object) "read")) {
                Uri externalContentUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Only a Boolean true argument enables the favorites filter; a missing or
                // non-Boolean value lists every item.
                boolean favorites = Intrinsics.areEqual(call.argument("favorites"), (Object) Boolean.TRUE);
                if (favorites && Build.VERSION.SDK_INT < 30) {
                    throw new UnsupportedOperationException("System media favorites require Android 11 or later");
                }
                ArrayList arrayList = CollectionsKt.arrayListOf(new String[]{"_id", "_display_name", "datetaken"});
                if (Build.VERSION.SDK_INT >= 30) {
                    arrayList.add("is_favorite");
                }
                // Rows come newest first by date taken, with the larger _id first among equal
                // dates. The provider applies the favorites filter through the selection.
                // queryPage breaks ties by ascending _id instead.
                Cursor query = activity.getContentResolver().query(externalContentUri, (String[]) arrayList.toArray(new String[0]), favorites ? "is_favorite = 1" : null, null, "datetaken DESC, _id DESC");
                if (query == null) {
                    throw new IllegalStateException("Media provider returned no cursor");
                }
                ArrayList entries = new ArrayList<>();
                try {
                    while (query.moveToNext()) {
                        // Each row URI is the collection URI with the row _id appended, which is
                        // the form that resolve, image, favorite and thumbnail later accept.
                        Uri contentUri = ContentUris.withAppendedId(externalContentUri, query.getLong(0));
                        entries.add(MapsKt.mapOf(TuplesKt.to("uri", contentUri.toString()),
                                TuplesKt.to("title", query.getString(1)),
                                TuplesKt.to("video", Boolean.valueOf(video)),
                                TuplesKt.to("favorite", Build.VERSION.SDK_INT >= 30 ? Boolean.valueOf(query.getInt(3) != 0) : null),
                                TuplesKt.to("created", readDateTaken(query))));
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(query, th);
                    throw th;
                }
                CloseableKt.closeFinally(query, null);
                Intrinsics.checkNotNull(entries);
                activity.runOnUiThread(new ResultTask(result, entries, 1));
                return;
            }
            // The remaining methods are favorite, image and, for any other name, thumbnail. Each
            // works on a single uri argument that is validated the same way as in resolve.
            String query5 = (String) call.argument("uri");
            if (query5 == null) {
                throw new IllegalArgumentException("Missing media URI");
            }
            Uri systemUri2 = Uri.parse(query5);
            if (!Intrinsics.areEqual(systemUri2.getScheme(), (Object) "content") || !Intrinsics.areEqual(systemUri2.getAuthority(), (Object) "media")) {
                throw new IllegalArgumentException("Expected a system media URI");
            }
            if (Intrinsics.areEqual(method, (Object) "favorite")) {
                if (Build.VERSION.SDK_INT < 30) {
                    throw new UnsupportedOperationException("System media favorites require Android 11 or later");
                }
                Cursor query6 = activity.getContentResolver().query(systemUri2, new String[]{"is_favorite"}, null, null, null);
                if (query6 == null) {
                    throw new IllegalStateException("Media provider returned no cursor");
                }
                boolean favorite2;
                try {
                    if (!query6.moveToFirst()) {
                        throw new IllegalStateException("The media asset is no longer accessible");
                    }
                    // Any nonzero is_favorite value counts as a favorite.
                    favorite2 = query6.getInt(0) != 0;
                } catch (Throwable th4) {
                    CloseableKt.closeFinally(query6, th4);
                    throw th4;
                }
                CloseableKt.closeFinally(query6, null);
                activity.runOnUiThread(new FavoriteReplyRunnable(4, result, favorite2));
                return;
            }
            if (Intrinsics.areEqual(method, (Object) "image")) {
                // image returns the whole stored file, read into one byte array in memory.
                InputStream result2 = activity.getContentResolver().openInputStream(systemUri2);
                if (result2 == null) {
                    throw new IOException("Media provider returned no image stream");
                }
                byte[] bytes;
                try {
                    bytes = ByteStreamsKt.readBytes(result2);
                } catch (Throwable th8) {
                    CloseableKt.closeFinally(result2, th8);
                    throw th8;
                }
                CloseableKt.closeFinally(result2, null);
                activity.runOnUiThread(new ReplyRunnable(result, bytes, 2));
                return;
            }
            // From API 29 the resolver builds a thumbnail bounded by 320 by 320. Older versions
            // use the legacy per-kind thumbnail call with kind 1 (MINI_KIND), which needs the
            // numeric id taken from the URI's last segment.
            Bitmap thumbnail = Build.VERSION.SDK_INT >= 29 ? ThumbnailLoader.loadThumbnail(activity.getContentResolver(), systemUri2, new Size(320, 320)) : video ? MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), ContentUris.parseId(systemUri2), 1, null) : MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), ContentUris.parseId(systemUri2), 1, null);
            if (thumbnail == null) {
                throw new IllegalStateException("Media thumbnail is unavailable");
            }
            Object encoded;
            try {
                // The bitmap is JPEG-encoded at quality 85 into memory, and a false return from
                // compress becomes an IllegalStateException.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    if (!thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, output)) {
                        throw new IllegalStateException("Thumbnail encoding failed");
                    }
                    encoded = output.toByteArray();
                } catch (Throwable th6) {
                    CloseableKt.closeFinally(output, th6);
                    throw th6;
                }
                CloseableKt.closeFinally(output, null);
            } finally {
                // Recycling in finally frees the bitmap's pixels whether encoding succeeded or
                // threw.
                thumbnail.recycle();
            }
            Intrinsics.checkNotNull(encoded);
            activity.runOnUiThread(new ResultTask(result, encoded, 1));
        } catch (SecurityException e22) {
            activity.runOnUiThread(new PermissionDeniedReplyTask(result, e22, 2));
        } catch (UnsupportedOperationException e23) {
            activity.runOnUiThread(new DispatchTask(result, e23, 13));
        } catch (IOException e24) {
            activity.runOnUiThread(new IoFailureReplyTask(result, e24, 1));
        } catch (IllegalArgumentException e25) {
            activity.runOnUiThread(new InvalidMediaReplyTask(result, e25, 1));
        } catch (IllegalStateException e26) {
            activity.runOnUiThread(new IllegalStateReplyTask(result, e26, 1));
        } catch (SQLiteException e27) {
            activity.runOnUiThread(new QueryFailedReplyTask(result, e27, 1));
        }
    }

    /**
     * Below API 33 one storage permission covers both kinds. From API 33 images and videos have
     * separate permissions, chosen by the flag.
     */
    public static String permissionFor(boolean video) {
        if (Build.VERSION.SDK_INT < 33) {
            return "android.permission.READ_EXTERNAL_STORAGE";
        }
        return video ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.READ_MEDIA_IMAGES";
    }

    /**
     * Column 2 must be datetaken in every projection passed here. Null, zero or negative values
     * become null, so a stored 0 gives no created date rather than the epoch.
     */
    public static final Long readDateTaken(Cursor cursor) {
        if (cursor.isNull(2) || cursor.getLong(2) <= 0) {
            return null;
        }
        return cursor.getLong(2);
    }

    /**
     * Returns full when the kind's permission is granted (checkSelfPermission returns 0 for
     * granted). Otherwise it returns limited on API 34 and later if the user granted only selected
     * items, else none. Before API 34 the result is never limited.
     */
    public final String getAccessLevel(boolean video) {
        String permission = permissionFor(video);
        if (activity.checkSelfPermission(permission) != 0) {
            if (Build.VERSION.SDK_INT >= 34 && activity.checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == 0) {
                return "limited";
            }
            return "none";
        }
        return "full";
    }

    /**
     * Builds one page of a combined, date-ordered listing of images and videos by merging two
     * provider cursors, and returns the page together with the total row count. Rows before offset
     * are walked but not returned, so each call takes offset plus limit steps. afterUri, when
     * given, is the URI the caller saw at position offset - 1, and it is checked against the row
     * now at that position.
     */
    public final Map queryPage(MethodCall call) {
        // Each flag is true only for a Boolean true argument; an absent argument means false.
        boolean photos = Intrinsics.areEqual(call.argument("photos"), (Object) Boolean.TRUE);
        boolean videos = Intrinsics.areEqual(call.argument("videos"), (Object) Boolean.TRUE);
        boolean favorites = Intrinsics.areEqual(call.argument("favorites"), (Object) Boolean.TRUE);
        Integer offset = (Integer) call.argument("offset");
        if (offset == null) {
            throw new IllegalArgumentException("Missing media page offset");
        }
        Integer limit = (Integer) call.argument("limit");
        if (limit == null) {
            throw new IllegalArgumentException("Missing media page limit");
        }
        String anchorUri = (String) call.argument("afterUri");
        // At least one kind must be selected, offset must be zero or more and limit at least one.
        // An anchor with offset 0 is rejected because there is no earlier row to compare it with.
        if ((photos || videos) && offset >= 0 && limit > 0) {
            if (anchorUri == null || offset != 0) {
                if (!favorites || Build.VERSION.SDK_INT >= 30) {
                    List<Pair<Uri, Cursor>> cursors = new ArrayList<>();
                    try {
                        // Images are handled before videos. A missing video permission is
                        // therefore found after the image cursor is already open, and the finally
                        // block still closes that cursor.
                        Iterator it = ((List) CollectionsKt.listOf(new Boolean[]{Boolean.FALSE, Boolean.TRUE})).iterator();
                        while (it.hasNext()) {
                            boolean video = ((Boolean) it.next()).booleanValue();
                            if (video ? !videos : !photos) {
                                continue;
                            }
                            if (getAccessLevel(video).equals("none")) {
                                throw new SecurityException("Media read permission is not granted");
                            }
                            Uri externalContentUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            ArrayList proj = CollectionsKt.arrayListOf(new String[]{"_id", "_display_name", "datetaken"});
                            if (Build.VERSION.SDK_INT >= 30) {
                                proj.add("is_favorite");
                            }
                            // Each cursor is sorted on its own, newest date first with ties broken
                            // by ascending _id, and the loop below only ever looks at each
                            // cursor's current row.
                            Cursor query = activity.getContentResolver().query(externalContentUri, (String[]) proj.toArray(new String[0]), favorites ? "is_favorite = 1" : null, null, "datetaken DESC, _id ASC");
                            if (query == null) {
                                throw new IllegalStateException("Media provider returned no cursor");
                            }
                            cursors.add(new Pair<>(externalContentUri, query));
                            // Places each cursor on its first row. An empty cursor cannot be read
                            // and is filtered out by the getCount check below.
                            query.moveToFirst();
                        }
                        ArrayList entries = new ArrayList<>();
                        Iterator it2 = cursors.iterator();
                        // total is the sum of both counts and is returned even when the page is
                        // shorter; for example, 40 images and 12 videos give 52.
                        int total = 0;
                        while (it2.hasNext()) {
                            total += ((Cursor) ((Pair) it2.next()).getSecond()).getCount();
                        }
                        // Walks merged rows up to offset + limit or the end. For example, offset
                        // 20, limit 10 and total 25 run index 0 to 24, return rows 20 to 24 and
                        // check the anchor at index 19.
                        for (int index = 0; index < Math.min(total, offset.intValue() + limit.intValue()); index++) {
                            // Collects the cursors that still hold an unread row. Since index
                            // stays below total, at least one remains, which is why selected is
                            // never null below.
                            ArrayList<Pair<Uri, Cursor>> active = new ArrayList<>();
                            Iterator it3 = cursors.iterator();
                            while (it3.hasNext()) {
                                Pair<Uri, Cursor> item = (Pair) it3.next();
                                if (!((Cursor) item.getSecond()).isAfterLast() && ((Cursor) item.getSecond()).getCount() > 0) {
                                    active.add(item);
                                }
                            }
                            // Take the entry the comparator orders first among the collections still left.
                            ValueComparator comparator = new ValueComparator(5);
                            Iterator activeIterator = active.iterator();
                            Object selected;
                            if (!activeIterator.hasNext()) {
                                selected = null;
                            } else {
                                selected = activeIterator.next();
                                while (activeIterator.hasNext()) {
                                    Object candidate = activeIterator.next();
                                    if (((Number) comparator.invoke(selected, candidate)).intValue() > 0) {
                                        selected = candidate;
                                    }
                                }
                            }
                            Intrinsics.checkNotNull(selected);
                            Pair<Uri, Cursor> item2 = (Pair) selected;
                            Uri collection = (Uri) item2.getFirst();
                            Cursor cursor = (Cursor) item2.getSecond();
                            String uriText = ContentUris.withAppendedId(collection, cursor.getLong(0)).toString();
                            Intrinsics.checkNotNullExpressionValue(uriText, "toString(...)");
                            // The anchor is compared only at index offset - 1. A different row
                            // there means items were added or removed above it, and the page is
                            // refused rather than skipping or repeating rows.
                            if (anchorUri != null && index == offset.intValue() - 1 && !uriText.equals(anchorUri)) {
                                throw new IllegalStateException("The media page anchor changed; refresh the current library");
                            }
                            // Rows before offset only advance their cursor. The video flag of a
                            // returned row comes from which collection it was read from.
                            if (index >= offset.intValue()) {
                                entries.add(MapsKt.mapOf(new Pair<>("uri", uriText),
                                        new Pair<>("title", cursor.getString(1)),
                                        new Pair<>("video", Boolean.valueOf(Intrinsics.areEqual(collection, MediaStore.Video.Media.EXTERNAL_CONTENT_URI))),
                                        new Pair<>("created", readDateTaken(cursor)),
                                        new Pair<>("favorite", Build.VERSION.SDK_INT >= 30 ? Boolean.valueOf(cursor.getInt(3) != 0) : null)));
                            }
                            // Advancing only the chosen cursor keeps the other cursor's current
                            // row as a candidate for the next index.
                            cursor.moveToNext();
                        }
                        // With an anchor and offset above total, the loop never reached index
                        // offset - 1, so the anchor was never checked. For example, offset 30 with
                        // total 25 fails, while offset 25 with total 25 checked the anchor and
                        // returns an empty page.
                        if (anchorUri == null || offset.intValue() <= total) {
                            return MapsKt.mapOf(new Pair<>("assets", entries), new Pair<>("total", Integer.valueOf(total)));
                        }
                        throw new IllegalStateException("The media page anchor disappeared; refresh the current library");
                    } finally {
                        // Closes every cursor opened so far, both on success and on any exception,
                        // including one thrown while the second collection was being opened.
                        Iterator it4 = cursors.iterator();
                        while (it4.hasNext()) {
                            ((Cursor) ((Pair) it4.next()).getSecond()).close();
                        }
                    }
                } else {
                    throw new UnsupportedOperationException("System media favorites require Android 11 or later");
                }
            } else {
                throw new IllegalArgumentException("A media page anchor requires a positive offset");
            }
        } else {
            throw new IllegalArgumentException("Invalid media page scope or range");
        }
    }

    /**
     * Dispatches by method name. toggleFavorite, access, open, requestPermission,
     * favoriteCapabilities and settings are answered here, while the six provider-reading calls
     * are queued on executor. A null or unknown name gets notImplemented. The video argument is
     * read once for all branches and is false unless it is Boolean true.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        boolean video = Intrinsics.areEqual(call.argument("video"), (Object) Boolean.TRUE);
        String method = (String) call.method;
        if (method != null) {
            switch (method) {
                case "toggleFavorite": {
                    if (Build.VERSION.SDK_INT < 30) {
                        result.error("favorites_unsupported", "System media favorites require Android 11 or later", null);
                        return;
                    }
                    if (pendingFavoriteResult != null) {
                        result.error("favorite_pending", "A media favorite request is already open", null);
                        return;
                    }
                    try {
                        String uriText = (String) call.argument("uri");
                        if (uriText == null) {
                            throw new IllegalArgumentException("Missing media URI");
                        }
                        Uri parse = Uri.parse(uriText);
                        if (!Intrinsics.areEqual(parse.getScheme(), (Object) "content") || !Intrinsics.areEqual(parse.getAuthority(), (Object) "media")) {
                            throw new IllegalArgumentException("Expected a system media URI");
                        }
                        // Reads the current flag so the request asks for the opposite value, which
                        // turns this call into a toggle.
                        Cursor queryCursor = activity.getContentResolver().query(parse, new String[]{"is_favorite"}, null, null, null);
                        if (queryCursor == null) {
                            throw new IllegalStateException("Media provider returned no cursor");
                        }
                        boolean currentFavorite;
                        try {
                            if (!queryCursor.moveToFirst()) {
                                throw new IllegalStateException("The media asset is no longer accessible");
                            }
                            currentFavorite = queryCursor.getInt(0) != 0;
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(queryCursor, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(queryCursor, null);
                        // createFavoriteRequest returns a PendingIntent whose sender shows the
                        // system consent dialog, and the provider changes the flag only if the
                        // user accepts.
                        PendingIntent request = MediaStore.createFavoriteRequest(activity.getContentResolver(), (Collection) CollectionsKt.listOf(parse), !currentFavorite);
                        Intrinsics.checkNotNullExpressionValue(request, "createFavoriteRequest(...)");
                        activity.startIntentSenderForResult(request.getIntentSender(), FAVORITE_REQUEST_CODE, null, 0, 0, 0);
                        // The result is stored after the launch call, so a SendIntentException
                        // leaves no pending result and does not block the next toggleFavorite.
                        pendingFavoriteResult = result;
                    } catch (IntentSender.SendIntentException e) {
                        result.error("favorite_request_failed", e.getMessage(), null);
                    } catch (SecurityException e2) {
                        result.error("permission_denied", e2.getMessage(), null);
                    } catch (IllegalArgumentException e3) {
                        result.error("invalid_media", e3.getMessage(), null);
                    } catch (IllegalStateException e4) {
                        result.error("media_query_failed", e4.getMessage(), null);
                    } catch (SQLiteException e5) {
                        result.error("media_query_failed", e5.getMessage(), null);
                    }
                    return;
                }
                case "access":
                    result.success(getAccessLevel(video));
                    return;
                case "readPage":
                case "read":
                case "image":
                case "favorite":
                case "resolve":
                case "thumbnail": {
                    // These calls read the provider or files and can be slow, so they run on
                    // executor. The task gets the call, this bridge, the video flag and the
                    // result.
                    BridgeCallTask task = new BridgeCallTask(call, this, video, result);
                    executor.execute(task);
                    return;
                }
                case "open": {
                    String query = (String) call.argument("uri");
                    Uri parse = query != null ? Uri.parse(query) : null;
                    if (parse != null && Intrinsics.areEqual(parse.getScheme(), (Object) "content") && Intrinsics.areEqual(parse.getAuthority(), (Object) "media")) {
                        try {
                            // The read grant lets the viewer app read this URI.
                            activity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(parse, video ? "video/*" : "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                            result.success(null);
                        } catch (ActivityNotFoundException e6) {
                            result.error("viewer_unavailable", e6.getMessage(), null);
                        } catch (SecurityException e7) {
                            result.error("permission_denied", e7.getMessage(), null);
                        }
                        return;
                    }
                    result.error("invalid_media_uri", "Expected a system media URI", null);
                    return;
                }
                case "requestPermission":
                    // Full access that is already granted is answered at once without a dialog.
                    // Limited access still opens the dialog so the user can widen it.
                    if (getAccessLevel(video).equals("full")) {
                        result.success("full");
                    } else if (pendingPermissionResult != null) {
                        result.error("permission_pending", "A media permission request is already open", null);
                    } else {
                        pendingVideoRequest = video;
                        pendingPermissionResult = result;
                        // On API 34 and later, the selected-items permission is requested together
                        // with the kind's permission, so the user can grant partial access. The
                        // outcome arrives later through the activity's permission callback under
                        // PERMISSION_REQUEST_CODE.
                        activity.requestPermissions(Build.VERSION.SDK_INT >= 34 ? new String[]{permissionFor(video), "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"} : new String[]{permissionFor(video)}, PERMISSION_REQUEST_CODE);
                    }
                    return;
                case "favoriteCapabilities": {
                    int sdk = Build.VERSION.SDK_INT;
                    // Reading and changing favorites both need API 30, the level at which
                    // is_favorite and createFavoriteRequest are used above.
                    result.success(MapsKt.mapOf(new Pair<>("read", Boolean.valueOf(sdk >= 30)), new Pair<>("write", Boolean.valueOf(sdk >= 30))));
                    return;
                }
                case "settings":
                    // Opens this app's system details page, where the user can change permissions.
                    // The call succeeds as soon as the activity is started.
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null)));
                    result.success(null);
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }
}
