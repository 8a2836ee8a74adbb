/*
 * Saves JPEG photos into a gallery folder under Pictures and handles three named calls arriving at
 * z. requestPermission asks for WRITE_EXTERNAL_STORAGE and holds the result of one open request at
 * a time. save and discardPending check their arguments on the calling thread, then queue a
 * PlatformTask or DeviceSnapshotPoster on a single worker thread. savePhoto checks the bytes,
 * creates or reuses a MediaStore entry, then writes and publishes it. On failure it either deletes
 * the entry or keeps its URI in pendingUris. Close failures are shared by all instances through
 * the static pendingErrors map.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

/**
 * Writes JPEG bytes as a new UltraPod gallery photo through MediaStore.
 *
 * A new entry is closed and published before its URI is returned. The URI of
 * an entry that could not be completed or removed is remembered so that
 * discardPending can clean it up.
 */
public final class PhotoSaver implements T4.n_2 {
  private static final String RELATIVE_PICTURES_DIRECTORY = android.os.Environment.DIRECTORY_PICTURES;
  private static final String GALLERY_FOLDER = "UltraPod";
  private static final int PHOTO_PERMISSION_REQUEST_CODE = 6210;

  public final Activity activity;
  /**
   * A single thread, so queued saves and discards never overlap and run in the order they were
   * queued.
   */
  public final ExecutorService worker = Executors.newSingleThreadExecutor();
  /** Close failures of photo streams, keyed by stream, each paired with the URI it wrote. */
  public static final ConcurrentHashMap<OutputStream, i5.c_2> pendingErrors = new ConcurrentHashMap<>();
  /**
   * URIs of entries left in place after a failed save. A later successful save to the same URI
   * removes it again.
   */
  public final LinkedHashSet<String> pendingUris = new LinkedHashSet<>();

  /**
   * Result of the one permission request in progress, or null. A second request is refused while
   * this is set.
   */
  public S4.i pendingPermissionResult;

  public PhotoSaver(Activity activity) {
    this.activity = activity;
  }

  public final boolean hasStoragePermission() {
    // From API 29 the method reports true without checking any permission. Below that, only a
    // granted WRITE_EXTERNAL_STORAGE counts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return true;
    }
    return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
      == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Writes [jpeg] to [destinationUri], or to a new MediaStore entry when it is
   * null, and returns the URI once closed and published. A failed write removes
   * the entry unless its stream failed to close; an entry that remains is
   * recorded in pendingUris.
   */
  public final String savePhoto(String destinationUri, byte[] jpeg) throws IOException {
    ConcurrentHashMap<OutputStream, i5.c_2> stableErrors = pendingErrors;
    java.util.LinkedHashSet<String> stablePendingUris = pendingUris;
    // inJustDecodeBounds reads only the header into bounds and decodes no pixels. PNG bytes, for
    // example, report image/png and are rejected here, before any entry exists and outside the
    // try, so this IllegalArgumentException is not wrapped.
    android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
    if (!Intrinsics.areEqual(bounds.outMimeType, "image/jpeg") || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
      throw new IllegalArgumentException("Expected a decodable JPEG photo");
    }

    // A random UUID keeps file names unique across repeated saves.
    String fileName = "UltraPod_" + UUID.randomUUID() + ".jpg";
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
    values.put(MediaStore.Images.Media.WIDTH, bounds.outWidth);
    values.put(MediaStore.Images.Media.HEIGHT, bounds.outHeight);
    // From API 29 the entry is placed by relative path and marked IS_PENDING until the publish
    // step after the write. Earlier versions need the folder created on disk and an absolute _DATA
    // path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      values.put(MediaStore.Images.Media.RELATIVE_PATH,
        RELATIVE_PICTURES_DIRECTORY + "/" + GALLERY_FOLDER);
      values.put(MediaStore.Images.Media.IS_PENDING, 1);
    } else {
      File directory = new File(
        android.os.Environment.getExternalStoragePublicDirectory(RELATIVE_PICTURES_DIRECTORY),
        GALLERY_FOLDER);
      if (!directory.isDirectory() && !directory.mkdirs()) {
        throw new IOException("Could not create photo directory");
      }
      values.put(MediaStore.Images.Media._DATA, new File(directory, fileName).getAbsolutePath());
    }

    ContentResolver resolver = activity.getContentResolver();
    Uri uri;
    // A given destination is reused as is; otherwise a new entry is inserted. A null insert result
    // throws before the try, so no cleanup runs.
    if (destinationUri != null) {
      uri = Uri.parse(destinationUri);
    } else {
      uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      if (uri == null) {
        throw new IOException("Photo provider did not create an asset");
      }
    }

    // Stays null unless the failed entry could not be deleted; it becomes the photoUri of the
    // thrown PhotoWriteException.
    String photoUriToRetain = null;
    ConcurrentHashMap<OutputStream, i5.c_2> callerErrors = stableErrors;
    try {
      // A stream of this URI that already failed to close fails the save again.
      i5.c_2 callerError = null;
      // This check sits inside the try, so the rethrown exception reaches the catch. The catch
      // finds the same record and keeps the entry instead of deleting it.
      for (i5.c_2 pendingError : callerErrors.values()) {
        if (Intrinsics.areEqual(pendingError.a, uri.toString())) {
          callerError = pendingError;
          break;
        }
      }
      if (callerError != null) throw (Exception) callerError.b;

      // A null stream throws into the catch, which deletes the entry unless a close failure is
      // recorded for it.
      OutputStream output = resolver.openOutputStream(uri, "w");
      if (output == null) {
        throw new IOException("Photo provider did not open the asset");
      }
      // The write failure is held, not thrown, so close always runs. A close failure is recorded
      // in pendingErrors under this stream together with the URI string. It then either becomes
      // the thrown error or is passed to app.compat.E_2.a along with the write failure.
      Exception writeException = null;
      try {
        output.write(jpeg);
      } catch (Exception failure) {
        writeException = failure;
      }
      try {
        output.close();
      } catch (Exception closeException) {
        final Uri finalUri = uri;
        callerErrors.put(output, new i5.c_2(finalUri.toString(), closeException));
        if (writeException == null) {
          writeException = closeException;
        } else {
          app.compat.E_2.a(writeException, closeException);
        }
      }
      if (writeException != null) throw writeException;

      // Clearing IS_PENDING publishes the entry. Any update count other than exactly one row
      // counts as a failure and goes to the cleanup below.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ContentValues publishedValues = new ContentValues();
        publishedValues.put(MediaStore.Images.Media.IS_PENDING, 0);
        int published = resolver.update(uri, publishedValues, null, null);
        if (published != 1) {
          throw new IOException("Photo provider did not publish the asset");
        }
      }
      // On success the URI no longer counts as left behind, which matters when a retained URI is
      // passed back as the destination.
      stablePendingUris.remove(uri.toString());
      return uri.toString();
    } catch (Exception failure) {
      // A close failure recorded for this URI, in this save or an earlier one, means the entry is
      // kept rather than deleted. It is added to pendingUris, and its URI travels in the
      // exception.
      boolean reportedByClose = false;
      for (i5.c_2 pendingError : callerErrors.values()) {
        if (Intrinsics.areEqual(pendingError.a, uri.toString())) {
          reportedByClose = true;
          break;
        }
      }
      if (reportedByClose) {
        stablePendingUris.add(uri.toString());
        throw new PhotoWriteException(failure, uri.toString());
      }
      // Otherwise the entry is deleted, and any count other than one is a failed cleanup. Example:
      // the write fails and delete returns 1, so the exception carries a null URI. If delete
      // returns 0 instead, the cleanup failure goes to app.compat.E_2.a and the exception carries
      // the URI, which also stays in pendingUris.
      try {
        int deleted = resolver.delete(uri, null, null);
        if (deleted != 1) {
          throw new IOException("Could not remove incomplete photo " + uri);
        }
        stablePendingUris.remove(uri.toString());
      } catch (Exception cleanupFailure) {
        app.compat.E_2.a(failure, cleanupFailure);
        photoUriToRetain = uri.toString();
        stablePendingUris.add(uri.toString());
      }
      throw new PhotoWriteException(failure, photoUriToRetain);
    }
  }

  @Override
  public final void z(R0.A_2 call, S4.i result) {
    // A null method name selects the default branch.
    String method = (String) call.b;
    switch (method != null ? method : "") {
      case "requestPermission":
        // A permission already granted, or API 29 and later, answers true without any request.
        if (hasStoragePermission()) {
          result.a(Boolean.TRUE);
          return;
        }
        if (pendingPermissionResult != null) {
          result.b("permission_pending", "Photo permission request is already open", null);
          return;
        }
        // Without window focus the request is refused at once rather than left open.
        if (!activity.hasWindowFocus()) {
          result.b("not_foreground", "Photo permission requires a foreground activity", null);
          return;
        }
        // The result is stored before requesting, so it is held while the request is open. If
        // requestPermissions throws, it is cleared so later requests are not refused as already
        // pending.
        pendingPermissionResult = result;
        try {
          activity.requestPermissions(
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            PHOTO_PERMISSION_REQUEST_CODE
          );
        } catch (RuntimeException exception) {
          pendingPermissionResult = null;
          result.b("permission_request_failed", exception.getMessage(), exception.getClass().getName());
        }
        return;
      case "discardPending": {
        // The destination must be a non-empty string; the discard itself runs on the worker.
        Object requestedUri = call.M("destination");
        if (!(requestedUri instanceof String)
            || ((String) requestedUri).length() == 0) {
          result.b("invalid_photo_destination", "Destination must be a URI string", null);
          return;
        }
        worker.execute(
          new DeviceSnapshotPoster(this, (String) requestedUri, result)
        );
        return;
      }
      case "save":
        // Checks run in order: destination type, then JPEG presence, then permission, and each
        // failure answers through result.b and stops. A null destination passes; only a non-string
        // one is refused.
        byte[] jpeg = (byte[]) call.M("jpeg");
        Object destinationArgument = call.M("destination");
        if (destinationArgument != null
            && !(destinationArgument instanceof String)) {
          result.b("invalid_photo_destination", "Destination must be a URI string", null);
          return;
        }
        final String destinationUri = (String) destinationArgument;
        if (jpeg == null || jpeg.length == 0) {
          result.b("invalid_photo", "Missing JPEG bytes", null);
          return;
        }
        if (!hasStoragePermission()) {
          result.b("permission_denied", "Photo library write permission is required", null);
          return;
        }
        worker.execute(
          new app.platform.dispatch.PlatformTask(destinationUri, this, jpeg, result)
        );
        return;
      default:
        result.c();
    }
  }
}
