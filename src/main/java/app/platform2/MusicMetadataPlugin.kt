/*
 * Serves a Flutter method channel and event channel that read the device audio library through
 * MediaStore. Calls arrive on the UI thread. Snapshot, artwork and metadata work is queued on one
 * background thread, and its reply is posted back to the UI thread. Cancellable work registers a
 * CancellationSignal under a caller-chosen ID in querySignals, guarded by lock, so cancelQuery can
 * reach it while it runs, and the task removes its own entry when it ends. While a stream listener
 * is attached, one content observer watches the audio table and each playlist root.
 */
package app.platform2

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.pm.PackageManager
import android.database.SQLException
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.OperationCanceledException
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import app.observers.CalendarContentObserver
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors

/**
 * One instance answers both method calls and stream subscriptions, using the activity for
 * permissions, the content resolver and posting to the UI thread.
 */
internal class MusicMetadataPlugin(
    @JvmField val activity: Activity,
) : MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {
    /**
     * Shared by every instance of the plugin in the process.
     */
    companion object {
        /**
         * When true, cancellations of snapshot and artwork work are logged at debug level with
         * their stack trace.
         */
        var debugEnabled: Boolean = false

        /**
         * Guards querySignals, which both the UI thread and the executor thread write.
         */
        private val lock = Any()

        /**
         * Built once when the class loads, so it stays the same for the life of the process and
         * changes on each launch.
         */
        @JvmField val idPrefix =
            "music-metadata-${java.util.UUID.randomUUID()}-"
    }

    /**
     * Results whose reply is still owed by a background task. A linked set keeps insertion order,
     * and removal is the gate that lets exactly one path reply.
     */
    @JvmField val resultSet = linkedSetOf<MethodChannel.Result>()

    /**
     * A single worker thread, so snapshot, artwork and metadata tasks run one at a time in the
     * order they were submitted.
     */
    @JvmField val executor = Executors.newSingleThreadExecutor()

    /**
     * Maps a caller's query ID to the signal of its running or queued task. A registered ID is
     * rejected by snapshot and stageMetadata until the task that owns it ends.
     */
    @JvmField val querySignals = linkedMapOf<String, CancellationSignal>()

    /**
     * Non-null while a permission request is outstanding. A second requestAuthorization in that
     * time is answered with busy.
     */
    @JvmField var pendingPermissionResult: MethodChannel.Result? = null

    /**
     * Set only after every observer registration in onListen succeeds, and cleared by onCancel.
     */
    @JvmField var eventSink: EventChannel.EventSink? = null

    /**
     * Once true, method calls are refused with disposed and new stream listeners get the same
     * error.
     */
    @JvmField var disposed = false

    /**
     * Tracks whether contentObserver is registered, so unregistering happens only after a
     * registration.
     */
    private var observing = false

    /**
     * Delivers its callbacks on the main looper. The same observer instance is registered for
     * every watched URI.
     */
    private val contentObserver =
        CalendarContentObserver(
            this,
            Handler(Looper.getMainLooper()),
            4,
        )

    /**
     * The reply is posted to the UI thread. The stack trace travels as the error details. Like every
     * reply here, it is sent only by the task that removes the result from [resultSet], so a result
     * is answered at most once.
     */
    fun postError(
        result: MethodChannel.Result,
        code: String,
        failure: Throwable,
    ) = activity.runOnUiThread { if (resultSet.remove(result)) result.error(code, failure.message, failure.stackTraceToString()) }

    /**
     * Asks for READ_MEDIA_AUDIO from API 33 and READ_EXTERNAL_STORAGE below it. The JvmName gives
     * Java callers hasAudioPermission() instead of a get-prefixed getter.
     */
    @get:JvmName("hasAudioPermission")
    val hasAudioPermission: Boolean
        get() =
            activity.checkSelfPermission(
                if (Build.VERSION.SDK_INT >= 33) {
                    Manifest.permission.READ_MEDIA_AUDIO
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                },
            ) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Builds the snapshot in three passes: a genre map on old Android, the filtered track list,
     * and the playlists limited to those tracks. It runs on the executor thread, and cancellation
     * surfaces as OperationCanceledException from the signal or from the provider queries.
     */
    fun queryTracks(signal: CancellationSignal): Map<String, Any?> {
        // A task canceled while still queued behind another fails here, before any query runs.
        signal.throwIfCanceled()

        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        val projection =
            arrayListOf(
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.ARTIST_ID,
            )

        // On API 29 and above VOLUME_NAME takes cursor index 12, which the track loop reads by
        // position.
        if (Build.VERSION.SDK_INT >= 29) {
            projection.add(MediaStore.Audio.AudioColumns.VOLUME_NAME)
        }
        // These take indexes 13 and 14, but the track loop looks them up by name.
        if (Build.VERSION.SDK_INT >= 30) {
            projection.add(MediaStore.Audio.AudioColumns.ALBUM_ARTIST)
            projection.add(MediaStore.Audio.AudioColumns.GENRE)
        }

        // Below Android 11 the audio table has no genre column, so genres are collected per volume.
        val genresByVolume =
            if (Build.VERSION.SDK_INT >= 30) {
                mapOf()
            } else {
                (
                    if (Build.VERSION.SDK_INT >= 29) {
                        MediaStore.getExternalVolumeNames(activity)
                    } else {
                        @Suppress("DEPRECATION") setOf(MediaStore.VOLUME_EXTERNAL)
                    }
                ).associateWith { volume ->
                    signal.throwIfCanceled()

                    // Track ID to genre names. A set drops a genre repeated for the same track,
                    // and its insertion order follows the genre _ID order.
                    val genresByTrack = mutableMapOf<Long, MutableSet<String>>()

                    val genres =
                        activity.contentResolver.query(
                            MediaStore.Audio.Genres.getContentUri(volume),
                            arrayOf(
                                MediaStore.Audio.Genres._ID,
                                MediaStore.Audio.Genres.NAME,
                            ),
                            null,
                            null,
                            @Suppress("DEPRECATION") "${MediaStore.Audio.Genres._ID} ASC",
                            signal,
                        ) ?: throw SQLException("Device music genres returned no cursor for $volume")

                    // Genres are walked in _ID order, and the members of each genre are queried in
                    // turn.
                    genres.use { cursor ->
                        while (cursor.moveToNext()) {
                            signal.throwIfCanceled()

                            // A genre with a null or blank name is skipped, so its members get no
                            // genre from it.
                            val name = cursor.getString(1)?.takeUnless(String::isBlank) ?: continue
                            val genreId = cursor.getLong(0)

                            // A missing members cursor fails the whole snapshot rather than
                            // leaving that genre out.
                            activity.contentResolver
                                .query(
                                    MediaStore.Audio.Genres.Members.getContentUri(volume, genreId),
                                    arrayOf(MediaStore.Audio.Genres.Members.AUDIO_ID),
                                    null,
                                    null,
                                    @Suppress("DEPRECATION") "${MediaStore.Audio.Genres.Members.AUDIO_ID} ASC",
                                    signal,
                                )?.use { members ->
                                    while (members.moveToNext()) {
                                        signal.throwIfCanceled()

                                        genresByTrack
                                            .getOrPut(members.getLong(0)) { mutableSetOf() }
                                            .add(name)
                                    }
                                } ?: throw SQLException("Device music genre $volume:$genreId returned no members cursor")
                        }
                    }
                    // Joins each track's genres. A track in genre 3 "Rock" and genre 8 "Pop" gets
                    // "Rock; Pop".
                    genresByTrack.mapValues { it.value.joinToString("; ") }
                }
            }

        // Added last, so its index is 12, 13 or 15 depending on the API level. That is why the
        // loop finds it by name.
        projection.add(MediaStore.Audio.AudioColumns.DATE_ADDED)

        // Every condition below is ANDed into one selection string, with no selection arguments.
        val tracks =
            activity.contentResolver.query(
                collection,
                projection.toTypedArray(),
                buildList {
                    // Keeps music and drops ringtones, notifications and alarms. Recordings are
                    // also excluded on API 31 and above, where the column exists.
                    add("${MediaStore.Audio.AudioColumns.IS_MUSIC} != 0")
                    add("${MediaStore.Audio.AudioColumns.IS_RINGTONE} = 0")
                    add("${MediaStore.Audio.AudioColumns.IS_NOTIFICATION} = 0")
                    add("${MediaStore.Audio.AudioColumns.IS_ALARM} = 0")
                    if (Build.VERSION.SDK_INT >= 31) add("${MediaStore.Audio.AudioColumns.IS_RECORDING} = 0")

                    // On API 29 and above, filters on the volume-relative folder. Below that, it
                    // filters on the full file path.
                    val pathColumn = if (Build.VERSION.SDK_INT >= 29) {
                        MediaStore.Audio.AudioColumns.RELATIVE_PATH
                    } else {
                        @Suppress("DEPRECATION")
                        MediaStore.Images.ImageColumns.DATA
                    }

                    // Path fragments that mark call and voice recordings
                    val markers = listOf(
                        "recording",
                        "recorder",
                        "通话",
                        "录音",
                        "/call",
                    )

                    // The path is lowercased, so "Recordings/" is caught by "recording". A
                    // relative path such as "Music/Call/x" is caught by "/call".
                    markers.forEach { marker -> add("lower($pathColumn) NOT LIKE '%$marker%'") }
                    // A top-level folder has no leading slash in a relative path, so "Call
                    // recordings/" is caught only by this prefix test.
                    add("lower($pathColumn) NOT LIKE 'call%'")
                }.joinToString(" AND "),
                null,
                @Suppress("DEPRECATION") "${MediaStore.Audio.AudioColumns._ID} ASC",
                signal,
            ) ?: throw SQLException("Device music provider returned no cursor")

        // Rows come in _ID order. Each becomes a map whose IDs are prefixed with the volume,
        // because MediaStore IDs are unique only within one volume.
        val trackItems =
            tracks.use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        signal.throwIfCanceled()

                        val sourceId = cursor.getLong(0)
                        // On API 29 and above a row without a volume fails the whole snapshot.
                        // Below that, every row is treated as being on the single external volume.
                        val volume =
                            if (Build.VERSION.SDK_INT >= 29) {
                                cursor.getString(12)?.takeIf(String::isNotEmpty)
                                    ?: throw SQLException(
                                        "Device music item $sourceId has no storage volume",
                                    )
                            } else {
                                @Suppress("DEPRECATION")
                                MediaStore.VOLUME_EXTERNAL
                            }
                        val volumeUri =
                            MediaStore.Audio.Media.getContentUri(volume)

                        add(
                            mapOf(
                                "id" to "$volume:$sourceId",
                                "volumeName" to volume,
                                "uri" to
                                    ContentUris
                                        .withAppendedId(
                                            volumeUri,
                                            sourceId,
                                        ).toString(),
                                "title" to cursor.getString(1),
                                "filename" to cursor.getString(2),
                                "artist" to cursor.getString(3),
                                "album" to cursor.getString(4),
                                "albumArtist" to
                                    if (Build.VERSION.SDK_INT >= 30) {
                                        // Looked up by name, though with the projection above it
                                        // sits at index 13.
                                        cursor.getString(
                                            cursor.getColumnIndexOrThrow(
                                                MediaStore.Audio.AudioColumns.ALBUM_ARTIST,
                                            ),
                                        )
                                    } else {
                                        null
                                    },
                                "genre" to
                                    if (Build.VERSION.SDK_INT >= 30) {
                                        cursor.getString(
                                            cursor.getColumnIndexOrThrow(
                                                MediaStore.Audio.AudioColumns.GENRE,
                                            ),
                                        )
                                    } else {
                                        // On API 29 the map is keyed by the real volume name. On
                                        // API 28 and below it is keyed by the external volume name
                                        // that the rows also use.
                                        genresByVolume[volume]?.get(sourceId)
                                    },
                                "artistId" to
                                    if (cursor.isNull(11)) {
                                        null
                                    } else {
                                        "$volume:${cursor.getLong(11)}"
                                    },
                                "albumId" to
                                    if (cursor.isNull(5)) {
                                        null
                                    } else {
                                        "$volume:${cursor.getLong(5)}"
                                    },
                                "durationMs" to
                                    if (cursor.isNull(6)) {
                                        null
                                    } else {
                                        cursor.getLong(
                                            6,
                                        )
                                    },
                                "size" to if (cursor.isNull(7)) null else cursor.getLong(7),
                                "modifiedSeconds" to
                                    if (cursor.isNull(8)) {
                                        null
                                    } else {
                                        cursor.getLong(
                                            8,
                                        )
                                    },
                                "addedSeconds" to
                                    cursor
                                        .getColumnIndexOrThrow(
                                            MediaStore.Audio.AudioColumns.DATE_ADDED,
                                        ).let { column ->
                                            if (cursor.isNull(column)) null else cursor.getLong(column)
                                        },
                                "track" to if (cursor.isNull(9)) null else cursor.getInt(9),
                                "year" to if (cursor.isNull(10)) null else cursor.getInt(10),
                            ),
                        )
                    }
                }
            }

        // Track IDs in the volume:id form, used to decide which playlist members to keep.
        val knownTrackIds = trackItems.mapTo(mutableSetOf()) { it["id"] as String }
        // Volumes are sorted so that playlists come out in a stable volume order.
        val playlistVolumes =
            if (Build.VERSION.SDK_INT >= 29) {
                MediaStore.getExternalVolumeNames(activity).sorted()
            } else {
                listOf(
                    @Suppress("DEPRECATION") MediaStore.VOLUME_EXTERNAL,
                )
            }
        // For each volume this collects playlists in _ID order and drops any playlist left with no
        // known tracks. A playlist ID looks like "mediastore:external_primary:7".
        val playlists =
            playlistVolumes.flatMap { volume ->
                signal.throwIfCanceled()

                val playlistUri =
                    if (Build.VERSION.SDK_INT >= 29) {
                        MediaStore.Audio.Playlists
                            .getContentUri(volume)
                    } else {
                        @Suppress("DEPRECATION")
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
                    }
                val playlistCursor =
                    activity.contentResolver.query(
                        playlistUri,
                        arrayOf(
                            MediaStore.Audio.PlaylistsColumns._ID,
                            MediaStore.Audio.PlaylistsColumns.NAME,
                        ),
                        null,
                        null,
                        @Suppress("DEPRECATION") "${MediaStore.Audio.PlaylistsColumns._ID} ASC",
                        signal,
                    ) ?: throw SQLException("Device music provider returned no playlist cursor")
                playlistCursor
                    .use { cursor ->
                        buildList {
                            while (cursor.moveToNext()) {
                                signal.throwIfCanceled()

                                val sourceId = cursor.getLong(0)
                                // A nameless playlist fails the whole snapshot.
                                val name =
                                    cursor.getString(1)
                                        ?: throw SQLException(
                                            "Device playlist $sourceId has no name",
                                        )
                                // Members come back in play order. A track that appears twice
                                // stays twice, because the list is not deduplicated.
                                val memberCursor =
                                    activity.contentResolver.query(
                                        MediaStore.Audio.Playlists.Members
                                            .getContentUri(volume, sourceId),
                                        arrayOf(
                                            MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                                        ),
                                        null,
                                        null,
                                        @Suppress("DEPRECATION")
                                        "${MediaStore.Audio.Playlists.Members.PLAY_ORDER} ASC",
                                        signal,
                                    ) ?: throw SQLException("Device music provider returned no playlist members")

                                add(
                                    Triple(
                                        sourceId,
                                        name,
                                        memberCursor
                                            .use { members ->
                                                buildList {
                                                    while (members.moveToNext()) {
                                                        signal.throwIfCanceled()

                                                        // A null audio ID fails the snapshot, since getLong
                                                        // would otherwise read it as 0.
                                                        if (members.isNull(0)) {
                                                            throw SQLException(
                                                                "Device playlist $sourceId has a member without an audio ID",
                                                            )
                                                        }

                                                        // Built the same way as track IDs, so membership
                                                        // tests line up with knownTrackIds.
                                                        val id = "$volume:${members.getLong(0)}"

                                                        // Only members that are part of the track list are kept
                                                        if (id in knownTrackIds) add(id)
                                                    }
                                                }
                                            },
                                    ),
                                )
                            }
                        }
                    }.mapNotNull { (sourceId, name, trackIds) ->
                        if (trackIds.isEmpty()) {
                            null
                        } else {
                            mapOf(
                                "id" to "mediastore:$volume:$sourceId",
                                "volumeName" to volume,
                                "name" to name,
                                "trackIds" to trackIds,
                            )
                        }
                    }
            }

        // Both values are plain lists and maps, the shapes the Flutter standard codec can carry.
        return mapOf(
            "tracks" to trackItems,
            "playlists" to playlists,
        )
    }

    /**
     * Runs on the UI thread. Quick checks reply directly, while snapshot, artwork and
     * stageMetadata reply later from the executor through the UI thread.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Checked before any method, so a closed plugin answers every call with an error.
        if (disposed) {
            result.error("disposed", "System music service is closed", null)

            return
        }

        when (call.method) {
            "authorized" -> {
                result.success(hasAudioPermission)
            }

            "requestAuthorization" -> {
                // If access is already granted, it answers true without showing a prompt.
                if (hasAudioPermission) {
                    result.success(true)

                    return
                }
                if (pendingPermissionResult != null) {
                    result.error("busy", "Music permission request is already pending", null)

                    return
                }

                // Stored before the prompt is shown, so an overlapping call sees it and is
                // refused.
                pendingPermissionResult = result

                // Asks for the same permission that hasAudioPermission checks. The answer arrives
                // later through the activity's permission callback, keyed by this request code.
                activity.requestPermissions(
                    arrayOf(
                        if (Build.VERSION.SDK_INT >= 33) {
                            Manifest.permission.READ_MEDIA_AUDIO
                        } else {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                    ),
                    6211,
                )
            }

            "snapshot" -> {
                // The permission is checked again on each call, because it can be revoked while
                // the app runs.
                if (!hasAudioPermission) {
                    result.error(
                        "permission_denied",
                        "Device music access is not authorized",
                        null,
                    )

                    return
                }

                val queryId = call.argument<String>("queryId")

                // An empty ID, or one still owned by a running or queued query, is rejected, so
                // cancelQuery cannot reach the wrong task.
                if (queryId.isNullOrEmpty() || queryId in querySignals) {
                    result.error(
                        "invalid_query_id",
                        "Music query ID must be nonempty and unique",
                        null,
                    )

                    return
                }

                // Registered before the task is queued, so a cancelQuery that comes right after
                // this call already finds the signal.
                val signal = CancellationSignal().also { synchronized(lock) { querySignals[queryId] = it } }

                // Added before execute so the task's later remove is sure to find it.
                resultSet.add(result)

                executor.execute {
                    try {
                        val snapshot = queryTracks(signal)

                        activity.runOnUiThread { if (resultSet.remove(result)) result.success(snapshot) }
                    } catch (cancellation: OperationCanceledException) {
                        // OperationCanceledException is a RuntimeException, so it must be caught
                        // ahead of the general handler to be reported as cancelled.
                        if (debugEnabled) {
                            Log.d(
                                "MusicLibrary",
                                "System music snapshot canceled",
                                cancellation,
                            )
                        }
                        // The caller still gets a reply, with the code cancelled.
                        postError(result, "cancelled", cancellation)
                    } catch (failure: RuntimeException) {
                        // Covers provider SQLExceptions and other runtime failures. Checked
                        // exceptions are not caught here.
                        postError(
                            result,
                            "capture_failed",
                            failure
                        )
                    } finally {
                        // Removes the entry only if it still holds this task's own signal.
                        synchronized(lock) {
                            if (querySignals[queryId] === signal) querySignals.remove(queryId)
                        }
                    }
                }
            }

            "cancelQuery" -> {
                // Needs only a non-empty ID. The permission is not checked here.
                val queryId = call.argument<String>("queryId")

                if (queryId.isNullOrEmpty()) {
                    result.error("invalid_query_id", "Music query ID is required", null)

                    return
                }

                // An unknown or already finished ID does nothing, and the call still succeeds.
                synchronized(lock) { querySignals[queryId] }?.cancel()
                result.success(null)
            }

            "artwork", "stageMetadata" -> {
                if (!hasAudioPermission) {
                    result.error(
                        "permission_denied",
                        "Device music access is not authorized",
                        null,
                    )

                    return
                }

                val uri = call.argument<String>("uri")?.let(Uri::parse)

                val path = uri?.pathSegments

                // Accepts only content://media/<volume>/audio/media/<numeric id>
                 if (uri == null || uri.scheme != "content" || uri.authority != "media" ||
                    path?.size != 4 || path[0].isEmpty() || path[1] != "audio" ||
                    path[2] != "media" || path[3].toLongOrNull() == null
                ) {
                    result.error(
                        "invalid_music_uri",
                        "Expected a device audio content URI",
                        null,
                    )

                    return
                }

                // Only stageMetadata is cancellable, so artwork never registers an ID.
                val queryId = if (call.method == "stageMetadata") call.argument<String>("queryId") else null

                if (call.method == "stageMetadata" && (queryId.isNullOrEmpty() || queryId in querySignals)) {
                    result.error(
                        "invalid_query_id",
                        "A unique metadata query ID is required",
                        null,
                    )

                    return
                }

                // Artwork leaves the signal null, which makes the later queryId check in finally
                // skip removal.
                val signal = if (call.method == "stageMetadata") {
                    CancellationSignal().also { synchronized(lock) { querySignals[queryId!!] = it } }
                } else {
                    null
                }

                // Added just before queuing, as with snapshot, so exactly one later reply can
                // claim it.
                resultSet.add(result)

                executor.execute {
                    try {
                         if (call.method == "stageMetadata") {
                            // Runs entirely on the executor thread with the call's signal, so
                            // cancelQuery on the same ID can stop it.
                            val metadata = DocumentFileCache.stageMetadata(activity.cacheDir, activity.contentResolver, uri, signal!!, DocumentFileCache.SOffsetBudget(
                                    activity.contentResolver, uri, "inline_offset", signal))

                            // The cleanup runs in finally on the UI thread, after the reply is
                            // sent. It also runs when the result had already been answered.
                            activity.runOnUiThread {
                                try {
                                    if (resultSet.remove(result)) result.success(metadata)
                                } finally {
                                    DocumentFileCache.cleanup(metadata)
                                }
                            }
                        } else {
                            // The thumbnail is requested at 720 by 720. A null signal, as for
                            // artwork, means the load cannot be canceled. Below Android 10 there
                            // is no loadThumbnail, so the check answers the call with capture_failed.
                            check(Build.VERSION.SDK_INT >= 29) { "Android music artwork needs Android 10" }
                            val bitmap =
                                activity.contentResolver.loadThumbnail(uri, Size(720, 720), signal)

                            // Declared outside the try so the bytes are still in scope after the
                            // bitmap is recycled.
                            var png: ByteArray? = null

                            try {
                                png =
                                    ByteArrayOutputStream().use { bytes ->
                                        check(
                                            bitmap.compress(
                                                Bitmap.CompressFormat.PNG,
                                                100,
                                                bytes,
                                            ),
                                        ) {
                                            "Android music artwork compression failed"
                                        }

                                        bytes.toByteArray()
                                    }
                            } finally {
                                // Recycled whether or not compression succeeded, because only the
                                // PNG bytes are sent on.
                                bitmap.recycle()
                            }

                            // The reply is a byte array, which the standard codec passes to Dart
                            // as a Uint8List.
                            activity.runOnUiThread { if (resultSet.remove(result)) result.success(png) }
                        }
                    } catch (cancellation: OperationCanceledException) {
                        if (debugEnabled) {
                            Log.d(
                                "MusicLibrary",
                                "System music artwork canceled",
                                cancellation,
                            )
                        }
                        postError(result, "cancelled", cancellation)
                    } catch (failure: Exception) {
                        // Catches checked exceptions as well as runtime ones, unlike the snapshot
                        // handler.
                        postError(result, "capture_failed", failure)
                    } finally {
                        // Only stageMetadata registered a signal, so only it has an entry to
                        // remove.
                        if (queryId != null) synchronized(lock) {
                            if (querySignals[queryId] === signal) querySignals.remove(queryId)
                        }
                    }
                }
            }

            else -> {
                // Any other method name is reported back as unimplemented.
                result.notImplemented()
            }
        }
    }

    /**
     * Subscribing registers the observer and answers with a null event as acknowledgement. A
     * disposed plugin or missing permission gets an error event instead.
     */
    override fun onListen(
        arguments: Any?,
        events: EventChannel.EventSink,
    ) {
        if (disposed) {
            events.error("disposed", "System music service is closed", null)

            return
        }
        if (!hasAudioPermission) {
            events.error(
                "permission_denied",
                "Device music access is not authorized",
                null,
            )

            return
        }
        
        // Uses the same per-volume playlist URIs that the snapshot reads, or the single legacy
        // external URI below API 29.
        fun mediaStorePlaylistRoots() =
            when {
                Build.VERSION.SDK_INT >= 29 ->
                    MediaStore.getExternalVolumeNames(activity).map { volume ->
                        MediaStore.Audio.Playlists.getContentUri(volume)
                    }
                else -> listOf(
                    @Suppress("DEPRECATION") MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                )
            }

        // Registrations descend into child URIs, so changes to single items and to playlist
        // members are also reported.
        try {
            activity.contentResolver.registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                true,
                contentObserver,
            )
            // Set right after the first registration, so a failure on a playlist root can undo it.
            observing = true

            // The same observer instance is registered for each root.
            for (uri in mediaStorePlaylistRoots()) activity.contentResolver.registerContentObserver(uri, true, contentObserver)

            // The sink is stored only after every registration succeeded.
            eventSink = events
            events.success(null)
        } catch (failure: SecurityException) {
            // One unregister call removes every registration of this observer, including any
            // playlist roots added before the failure.
            if (observing) {
                try {
                    activity.contentResolver.unregisterContentObserver(contentObserver)
                    observing = false
                    eventSink = null
                } catch (cleanupFailure: RuntimeException) {
                    failure.addSuppressed(cleanupFailure)
                    // If the cleanup itself fails, the original SecurityException, with the
                    // cleanup failure attached, is thrown to the caller instead of sent as an
                    // event.
                    throw failure
                }
            }

            // The stack trace travels as the error details, as in postError.
            events.error(
                "permission_denied",
                failure.message,
                failure.stackTraceToString(),
            )
        }
    }

    /**
     * Stops watching and drops the sink. It runs safely even if onListen failed and nothing was
     * registered.
     */
    override fun onCancel(arguments: Any?) {
        if (observing) {
            activity.contentResolver.unregisterContentObserver(contentObserver)
            observing = false
        }
        eventSink = null
    }
}
