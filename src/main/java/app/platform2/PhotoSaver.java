/*
 * Serves the Flutter photo channel methods save, requestPermission and discardPending, writing
 * JPEG bytes into the shared MediaStore images collection. Save and discard are checked on the
 * calling thread and then handed to a single-thread executor, and savePhoto does the actual work
 * there. pendingUris holds the URIs of rows that a failed save left behind, and a later save or
 * discard may target only those rows. The static failures map records output streams whose close
 * failed, and rows listed there are never rewritten or deleted. requestPermission keeps its Result
 * in pendingPermissionResult, so only one permission request is open at a time.
 */
package app.platform2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import camera.pigeon.W3_2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PhotoSaver implements MethodChannel.MethodCallHandler {

    /**
     * Request code given to requestPermissions, so the answer to this request can be told apart
     * from other permission results.
     */
    private static final int WRITE_PERMISSION_REQUEST = 6210;

    // Streams whose close failed, mapped to a pair of (asset URI, close error).
    public static final ConcurrentHashMap failures = new ConcurrentHashMap<>();
    public final Activity activity;
    /**
     * A single thread, so queued saves and discards run one at a time in the order they were
     * submitted.
     */
    public final ExecutorService executor;
    /**
     * String forms of row URIs left in MediaStore by failed saves; a save with a destination only
     * writes to a URI in this set, and success removes it again.
     */
    public final LinkedHashSet<String> pendingUris;
    /**
     * Result of the open permission request; while it is non-null a second request is refused with
     * permission_pending.
     */
    public MethodChannel.Result pendingPermissionResult;

    public PhotoSaver(Activity activity) {
        this.activity = activity;
        executor = Executors.newSingleThreadExecutor();
        pendingUris = new LinkedHashSet<>();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch checks the name with equals as well as its hash, so a hash collision cannot
        // pick the wrong method. A null or unknown name ends in result.notImplemented().
        String str = call.method;
        if (str != null) {
            int hashCode = str.hashCode();
            if (hashCode != 3522941) {
                if (hashCode != 746581438) {
                    if (hashCode == 2087373593 && str.equals("discardPending")) {
                        Object rawDestination = call.argument("destination");
                        // A destination that is not a String is treated like a missing one and is
                        // rejected, unlike save, which accepts null.
                        final String destination = rawDestination instanceof String ? (String) rawDestination : null;
                        if (destination == null || destination.length() == 0) {
                            result.error("invalid_photo_destination", "Destination must be a URI string", null);
                            return;
                        }
                        // Answered on the main thread by the discard flow (WifiDownloadRunnable kind 3).
                        executor.execute(new WifiDownloadRunnable(this, destination, result, 3));
                        return;
                    }
                } else if (str.equals("requestPermission")) {
                    // On API 29 and above hasWritePermission is always true, so the call is
                    // answered at once without any dialog.
                    if (hasWritePermission()) {
                        result.success(true);
                        return;
                    }
                    if (pendingPermissionResult != null) {
                        result.error("permission_pending", "Photo permission request is already open", null);
                        return;
                    }
                    Activity activity = this.activity;
                    // The permission request is made only while the activity has window focus;
                    // otherwise the call fails without recording a pending result.
                    if (!activity.hasWindowFocus()) {
                        result.error("not_foreground", "Photo permission requires a foreground activity", null);
                        return;
                    }
                    // Stored before asking so the answer can be matched to it; it is cleared again
                    // if requestPermissions throws, so a failed ask does not block later requests.
                    pendingPermissionResult = result;
                    try {
                        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, WRITE_PERMISSION_REQUEST);
                        return;
                    } catch (RuntimeException exception) {
                        pendingPermissionResult = null;
                        result.error("permission_request_failed", exception.getMessage(), exception.getClass().getName());
                        return;
                    }
                }
            } else if (str.equals("save")) {
                // A null destination is allowed and means insert a new row; only a non-String
                // value is rejected here.
                final byte[] bytes = (byte[]) call.argument("jpeg");
                Object rawDestination = call.argument("destination");
                if (rawDestination != null && !(rawDestination instanceof String)) {
                    result.error("invalid_photo_destination", "Destination must be a URI string", null);
                    return;
                }
                final String destination = (String) rawDestination;
                if (bytes == null || bytes.length == 0) {
                    result.error("invalid_photo", "Missing JPEG bytes", null);
                    return;
                } else if (!hasWritePermission()) {
                    result.error("permission_denied", "Photo library write permission is required", null);
                    return;
                } else {
                    // Answered on the main thread by the save flow (DispatchTask case 15).
                    executor.execute(new app.callbacks.DispatchTask(destination, this, bytes, result, 15));
                    return;
                }
            }
        }
        result.notImplemented();
    }

    /**
     * On API 29 and above this returns true without a check; below that, WRITE_EXTERNAL_STORAGE
     * must be granted.
     */
    public final boolean hasWritePermission() {
        return Build.VERSION.SDK_INT >= 29
                || activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the JPEG and returns the row URI string. With a null destination a new row is
     * inserted; otherwise the row must be listed in pendingUris and is overwritten. Every
     * throwable is rethrown unchecked. A WrappedIOException carries the URI of a row left in
     * place, or null when the incomplete row was deleted.
     */
    public final String savePhoto(byte[] bytes, String destination) {
        try {
            ConcurrentHashMap concurrentHashMap = failures;
            Set<String> pendingUris = this.pendingUris;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so MIME type, width and height are read without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Bytes that are not a JPEG, or that decode to a zero or negative size, are rejected
            // before any row exists.
            if (!Objects.equals(options.outMimeType, "image/jpeg")
                    || options.outWidth <= 0
                    || options.outHeight <= 0) {
                throw new IllegalArgumentException("Expected a decodable JPEG photo");
            }
            // A random UUID in the name keeps repeated saves from colliding on the same file.
            String fileName = "UltraPod_" + UUID.randomUUID() + ".jpg";
            ContentValues values = new ContentValues();
            values.put("_display_name", fileName);
            values.put("mime_type", "image/jpeg");
            values.put("datetaken", System.currentTimeMillis());
            values.put("width", options.outWidth);
            values.put("height", options.outHeight);
            Uri rowUri;
            // On API 29 and above the row is placed by relative path and marked pending until the
            // bytes are written. Older versions need a real file path in _data, so the directory
            // is created first.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put("relative_path", Environment.DIRECTORY_PICTURES + "/UltraPod");
                values.put("is_pending", 1);
            } else {
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "UltraPod");
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new IOException("Could not create photo directory");
                }
                File file = new File(directory, fileName);
                values.put("_data", file.getAbsolutePath());
            }
            ContentResolver resolver = activity.getContentResolver();
            Uri destinationUri = null;
            // The values built above are used only when inserting; a destination row keeps its
            // existing columns.
            if (destination != null) destinationUri = Uri.parse(destination);
            if (destinationUri != null) {
                // Only rows that an earlier failed save recorded can be targeted, for example the
                // URI carried by its WrappedIOException.
                if (!pendingUris.contains(destinationUri.toString())) {
                    throw new IllegalArgumentException("Destination is not a pending photo");
                }
                rowUri = destinationUri;
            } else {
                Uri insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (insertedUri == null) {
                    throw new IOException("Photo provider did not create an asset");
                }
                rowUri = insertedUri;
            }
            String retainedUri = null;
            try {
                // If an earlier close of a stream to this same row failed, that close error is
                // rethrown instead of writing again; the catch below then keeps the row rather
                // than deleting it.
                Iterator iterator = concurrentHashMap.values().iterator();
                Pair pending = null;
                while (iterator.hasNext()) {
                    Pair candidate = (Pair) iterator.next();
                    if (Objects.equals(candidate.getFirst(), rowUri.toString())) {
                        pending = candidate;
                        break;
                    }
                }
                if (pending != null) {
                    throw (Throwable) pending.getSecond();
                }
                OutputStream outputStream = resolver.openOutputStream(rowUri, "w");
                if (outputStream == null) {
                    throw new IOException("Photo provider did not open the asset");
                }
                // A write error is held rather than thrown so that the stream is still closed.
                Exception writeError = null;
                try {
                    outputStream.write(bytes);
                } catch (Exception e) {
                    writeError = e;
                }

                try {
                    // A close failure is recorded under the stream with this row's URI, which
                    // marks the row as unsafe to touch. A close error becomes the thrown error
                    // only when the write itself succeeded.
                    outputStream.close();
                } catch (Exception closeError) {
                    String uriStr = rowUri.toString();
                    concurrentHashMap.put(outputStream, new Pair(uriStr, closeError));
                    if (writeError == null) {
                        writeError = closeError;
                    } else {
                        W3_2.a(writeError, closeError);
                    }
                }
                if (writeError != null) {
                    throw writeError;
                }
                // Clearing is_pending publishes the row, and exactly one row must be updated; any
                // other count fails the save.
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentValues publishedValues = new ContentValues();
                    publishedValues.put("is_pending", 0);
                    int updated = resolver.update(rowUri, publishedValues, null, null);
                    if (updated != 1) {
                        throw new IOException("Photo provider did not publish the asset");
                    }

                }
                // After success the URI leaves pendingUris, so it can no longer be used as a
                // destination.
                pendingUris.remove(rowUri.toString());
                return rowUri.toString();
            } catch (Exception e) {
                // An asset with a failed close is kept for a later discard instead of being deleted now.
                for (Object value : concurrentHashMap.values()) {
                    if (Objects.equals(((Pair) value).getFirst(), rowUri.toString())) {
                        pendingUris.add(rowUri.toString());
                        throw new WrappedIOException(e, rowUri.toString());
                    }
                }
                // Otherwise the incomplete row is deleted. If the delete does not remove exactly
                // one row, or it throws, the row is kept, added to pendingUris, and its URI is
                // carried in the exception for a later retry or discard.
                try {
                    if (resolver.delete(rowUri, null, null) != 1) {
                        throw new IOException("Could not remove incomplete photo " + rowUri);
                    }
                    pendingUris.remove(rowUri.toString());
                } catch (Exception deleteError) {
                    W3_2.a(e, deleteError);
                    retainedUri = rowUri.toString();
                    pendingUris.add(rowUri.toString());
                }
                // retainedUri is still null here when the delete succeeded, which tells the caller
                // that no row was left behind.
                throw new WrappedIOException(e, retainedUri);
            }
        } catch (Throwable thrown) {
            // Checked and unchecked throwables leave with their original type, even though the
            // method declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so at runtime the original throwable is thrown as it is.
        throw (T) thrown;
    }
}
