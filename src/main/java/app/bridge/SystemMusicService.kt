/*
 * Reads the device's music library from MediaStore and serves it through a method dispatcher (z)
 * and an event stream (g and r). Snapshot queries and metadata or artwork jobs are queued on one
 * background thread, and every reply hops back to the UI thread. There, a reply is sent only if
 * its result object is still in pendingResults, so whichever path removes it first is the one that
 * answers. cancellationSignals maps each running query ID to its signal, which lets cancelQuery
 * abort a snapshot or metadata job. queryTracks filters out non-music and recording-like files,
 * then keeps only those playlist members that point at tracks in the same snapshot.
 */
package app.bridge

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.pm.PackageManager
import android.database.SQLException
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.OperationCanceledException
import android.provider.MediaStore
import app.observer.MediaObserver
import app.platform.MediaMetadataHelper
import app.storage.LocalFolderTask
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Device-wide MediaStore audio and playlist access. Metadata and volume names
 * come from MediaStore.
 */
class SystemMusicService(val activity: Activity) :
    T4.n_2, T4.i {
    /**
     * A single thread runs all snapshots and LocalFolderTask jobs one at a time in submission
     * order, so a long snapshot delays later metadata or artwork work.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Result objects that are waiting for an asynchronous reply. Each reply path removes the
     * object first and answers only if it was present, which keeps two paths from answering the
     * same pending result.
     */
    val pendingResults = LinkedHashSet<Any>()
    /**
     * Maps a query ID to its signal. An entry is added before the job is queued and removed on the
     * UI thread when a snapshot ends, so an ID cannot be reused while its query runs.
     */
    val cancellationSignals = LinkedHashMap<String, CancellationSignal>()
    /**
     * Holds the result of the outstanding permission request; while it is non-null,
     * requestAuthorization calls get "busy".
     */
    var pendingPermissionResult: S4.i? = null
    /**
     * Set only after every observer registration in g succeeds, and cleared in r.
     */
    var eventSink: T4.h_2? = null
    /**
     * Lets r and the failure path of g skip unregistering an observer that was never registered.
     */
    var observerRegistered = false
    /**
     * When true, g and z refuse every call with "disposed".
     */
    var disposed = false
    /**
     * One observer instance is registered for the audio URI and for every playlist URI, so a
     * single unregisterContentObserver call detaches it from all of them.
     */
    val contentObserver = MediaObserver(
        this,
        Handler(Looper.getMainLooper()),
        4,
    )

    companion object {
        @JvmField
        var enabled = false
        @JvmField
        val pool = MediaMetadataHelper(11)
        @JvmField
        val uniquePrefix = "music-metadata-${UUID.randomUUID()}-"
    }

    /**
     * Posts to the UI thread and answers only if the result is still pending, passing the error
     * message and the full stack trace text.
     */
    fun replyError(result: T4.o_2, code: String, error: Throwable) {
        activity.runOnUiThread {
            if (pendingResults.remove(result)) {
                result.b(code, error.message, error.stackTraceToString())
            }
        }
    }

    /**
     * Android 13 (TIRAMISU) and later use READ_MEDIA_AUDIO, while earlier versions use
     * READ_EXTERNAL_STORAGE; requestAuthorization asks for the same permission.
     */
    fun hasAudioPermission(): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_AUDIO
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs on the executor. The signal is passed to every query and checked in every loop, so a
     * cancel ends the work with OperationCanceledException. A null cursor from any query fails the
     * whole snapshot with SQLException instead of producing an empty result.
     */
    @Throws(IOException::class)
    fun queryTracks(signal: CancellationSignal): Map<String, Any?> {
        signal.throwIfCanceled()
        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // Columns 0 to 11 are read by position below. On Q and later, VOLUME_NAME is appended at
        // index 12, which is why the volume is read with getString(12). ALBUM_ARTIST, GENRE and
        // DATE_ADDED shift with the API level (DATE_ADDED is at index 15 on R and at index 12 on
        // P), so those columns are read by name.
        val projection = arrayListOf(
        "_id",
        "title",
        "_display_name",
        "artist",
        "album",
        "album_id",
        "duration",
        "_size",
        "date_modified",
        "track",
        "year",
        "artist_id",
    )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection.add(MediaStore.MediaColumns.VOLUME_NAME)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            projection.add(MediaStore.Audio.AudioColumns.ALBUM_ARTIST)
            projection.add(MediaStore.Audio.AudioColumns.GENRE)
        }

        // Before R the audio table has no GENRE column, so genres are read from the genre tables.
        // For each volume this builds a map from audio row ID to genre names joined with "; ". A
        // track in genre "Rock" (ID 3) and genre "Pop" (ID 7) gets "Rock; Pop", because genres are
        // visited in ascending ID order and the set keeps insertion order.
        val legacyGenres = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val genres = mutableMapOf<String, Map<Long, String>>()
            // Before Q only the single "external" volume exists.
            val volumes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.getExternalVolumeNames(activity)
            } else {
                setOf(MediaStore.VOLUME_EXTERNAL)
            }
            for (volume in volumes) {
                signal.throwIfCanceled()
                val names = mutableMapOf<Long, MutableSet<String>>()
                activity.contentResolver.query(
                    MediaStore.Audio.Genres.getContentUri(volume),
                    arrayOf(MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME),
                    null,
                    null,
                    "${MediaStore.Audio.Genres._ID} ASC",
                    signal,
                ).use { genreCursor ->
                    if (genreCursor == null) {
                        throw SQLException("Device music genres returned no cursor for $volume")
                    }
                    while (genreCursor.moveToNext()) {
                        signal.throwIfCanceled()
                        val name = genreCursor.getString(1)
                        // Genres with a null or blank name are skipped and add nothing to a
                        // track's genre text.
                        if (name.isNullOrBlank()) {
                            continue
                        }
                        val genreId = genreCursor.getLong(0)
                        val membersUri = MediaStore.Audio.Genres.Members.getContentUri(volume, genreId)
                        activity.contentResolver.query(
                            membersUri,
                            arrayOf(MediaStore.Audio.Genres.Members.AUDIO_ID),
                            null,
                            null,
                            "${MediaStore.Audio.Genres.Members.AUDIO_ID} ASC",
                            signal,
                        ).use { memberCursor ->
                            if (memberCursor == null) {
                                throw SQLException(
                                    "Device music genre $volume:$genreId returned no members cursor",
                                )
                            }
                            while (memberCursor.moveToNext()) {
                                signal.throwIfCanceled()
                                // Using a set means a track listed twice under the same genre name
                                // still gets that name only once.
                                names.getOrPut(memberCursor.getLong(0)) { mutableSetOf() }.add(name)
                            }
                        }
                    }
                }
                // Keyed by volume name, which matches the volumeName used for the lookup in the
                // track loop.
                genres[volume] = names.mapValues { (_, values) -> values.joinToString("; ") }
            }
            genres
        } else {
            emptyMap()
        }
        // Added after the version-dependent columns, so its index varies and it is looked up by
        // name.
        projection.add(MediaStore.MediaColumns.DATE_ADDED)

        // Music only, leaving out call and voice recordings
        val selection = arrayListOf(
            "is_music != 0",
            "is_ringtone = 0",
            "is_notification = 0",
            "is_alarm = 0",
        )
        // The is_recording column only exists from S onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            selection.add("is_recording = 0")
        }
        // On Q and later the filter uses relative_path (the folder within the volume); earlier
        // versions use _data (the full file path). Both are lowercased before matching.
        val pathColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "relative_path"
        } else {
            "_data"
        }
        // Each keyword excludes any path that contains it anywhere. The conditions are joined with
        // AND, and the SQL is built only from these fixed literals.
        for (keyword in listOf("recording", "recorder", "\u901a\u8bdd", "\u5f55\u97f3", "/call")) {
            selection.add("lower($pathColumn) NOT LIKE '%$keyword%'")
        }
        // Also excludes paths that start with "call". For example, a relative_path of "Calls/"
        // becomes "calls/", which matches 'call%' but not '%/call%'.
        selection.add("lower($pathColumn) NOT LIKE 'call%'")

        // Tracks come out in ascending _ID order across all volumes.
        val tracks = mutableListOf<Map<String, Any?>>()
        activity.contentResolver.query(
            collection,
            projection.toTypedArray(),
            selection.joinToString(" AND "),
            null,
            "${MediaStore.Audio.Media._ID} ASC",
            signal,
        )
            .let { trackCursor ->
                if (trackCursor == null) {
                    // A null cursor is treated as a failure rather than as an empty library.
                    throw SQLException("Device music provider returned no cursor")
                }
                trackCursor.use { cursor ->
                while (cursor.moveToNext()) {
                    signal.throwIfCanceled()
                    val rowId = cursor.getLong(0)
                    // On Q and later a missing or empty volume name fails the whole snapshot.
                    // Before Q every row is put under "external".
                    val volumeName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cursor.getString(12)
                            ?.takeIf { it.isNotEmpty() }
                            ?: throw SQLException("Device music item $rowId has no storage volume")
                    } else {
                        MediaStore.VOLUME_EXTERNAL
                    }
                    val uri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.getContentUri(volumeName),
                        rowId,
                    )
                    // The ID "volume:rowId" (e.g. "external_primary:42") stays unique across
                    // volumes, and the playlist member check below builds IDs in the same form.
                    tracks.add(mapOf(
                        "id" to "$volumeName:$rowId",
                        "volumeName" to volumeName,
                        "uri" to uri.toString(),
                        "title" to cursor.getString(1),
                        "filename" to cursor.getString(2),
                        "artist" to cursor.getString(3),
                        "album" to cursor.getString(4),
                        "albumArtist" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ARTIST),
                            )
                        } else {
                            null
                        },
                        "genre" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.GENRE),
                            )
                        } else {
                            legacyGenres[volumeName]?.get(rowId)
                        },
                        "artistId" to cursor.isNull(11).takeUnless { it }?.let {
                            "$volumeName:${cursor.getLong(11)}"
                        },
                        "albumId" to cursor.isNull(5).takeUnless { it }?.let {
                            "$volumeName:${cursor.getLong(5)}"
                        },
                        "durationMs" to cursor.isNull(6).takeUnless { it }?.let { cursor.getLong(6) },
                        "size" to cursor.isNull(7).takeUnless { it }?.let { cursor.getLong(7) },
                        "modifiedSeconds" to cursor.isNull(8).takeUnless { it }?.let { cursor.getLong(8) },
                        "addedSeconds" to cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED),
                        )
                            .takeUnless {
                                cursor.isNull(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))
                            },
                        "track" to cursor.isNull(9).takeUnless { it }?.let { cursor.getInt(9) },
                        "year" to cursor.isNull(10).takeUnless { it }?.let { cursor.getInt(10) },
                    ))
                }
            }
            }

        // Playlist members are kept only if their ID appears in this set, so files removed by the
        // music filter never show up in playlists.
        val availableAudioIds = tracks.map { it["id"] as String }.toSet()
        val playlists = mutableListOf<Map<String, Any?>>()
        // Volumes are sorted, so playlists come out in a stable order: by volume name, then by
        // playlist _ID.
        val volumeNames = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.getExternalVolumeNames(activity).toList().sorted()
        } else {
            listOf(MediaStore.VOLUME_EXTERNAL)
        }
        for (volumeName in volumeNames) {
            signal.throwIfCanceled()
            // Before Q there is one playlist table, and the members URI is built with volume name
            // "external".
            val playlistUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Audio.Playlists.getContentUri(volumeName)
            } else {
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
            }
            activity.contentResolver.query(
                playlistUri,
                arrayOf(MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME),
                null,
                null,
                "${MediaStore.Audio.Playlists._ID} ASC",
                signal,
            ).let { playlistCursor ->
                if (playlistCursor == null) {
                    throw SQLException("Device music provider returned no playlist cursor")
                }
                playlistCursor.use { cursor ->
                while (cursor.moveToNext()) {
                    signal.throwIfCanceled()
                    val id = cursor.getLong(0)
                    // A playlist with no name fails the whole snapshot.
                    val name = cursor.getString(1)
                        ?: throw SQLException("Device playlist $id has no name")
                    val membersUri = MediaStore.Audio.Playlists.Members.getContentUri(volumeName, id)
                    // Members are ordered by PLAY_ORDER. Members that are not in availableAudioIds
                    // are silently dropped. The trailing ?: throws only when the cursor itself is
                    // null, because the block always returns a list.
                    val orderedAudioIds = activity.contentResolver.query(
                        membersUri,
                        arrayOf(
                            MediaStore.Audio.Playlists.Members.AUDIO_ID,
                            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                        ),
                        null,
                        null,
                        "${MediaStore.Audio.Playlists.Members.PLAY_ORDER} ASC",
                        signal,
                    )
                        ?.use { memberCursor ->
                            val ids = mutableListOf<String>()
                            while (memberCursor.moveToNext()) {
                                signal.throwIfCanceled()
                                // A member row without an audio ID fails the whole snapshot rather
                                // than being skipped.
                                if (memberCursor.isNull(0)) {
                                    throw SQLException(
                                        "Device playlist $id has a member without an audio ID",
                                    )
                                }
                                val audioId = "$volumeName:${memberCursor.getLong(0)}"
                                if (audioId in availableAudioIds) {
                                    ids.add(audioId)
                                }
                            }
                            ids.toList()
                        }
                        ?: throw SQLException("Device music provider returned no playlist members")
                    // A playlist with no members left after filtering is left out entirely.
                    if (orderedAudioIds.isNotEmpty()) {
                        playlists.add(mapOf(
                            "id" to "mediastore:$volumeName:$id",
                            "volumeName" to volumeName,
                            "name" to name,
                            "trackIds" to orderedAudioIds,
                        ))
                    }
                }
            }
            }
        }

        // Both lists go back in a single map that the snapshot reply passes to c.a.
        return mapOf(
            "tracks" to tracks,
            "playlists" to playlists,
        )
    }

    /**
     * Refuses the call if the service is disposed or permission is missing. Otherwise it registers
     * the observer on the audio URI and on each volume's playlist URI, all with descendants.
     * eventSink is stored and events.a(null) is called only after every registration succeeds. On
     * a SecurityException the observer is removed and events.b reports "permission_denied". If
     * removing it also fails, the original exception is rethrown with that failure attached, and
     * events.b is not called.
     */
    override fun g(arguments: Any?, events: T4.h_2) {
        if (disposed) {
            events.b("disposed", "System music service is closed", null)
            return
        }
        if (!hasAudioPermission()) {
            events.b("permission_denied", "Device music access is not authorized", null)
            return
        }
        try {
            activity.contentResolver.registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                true,
                contentObserver,
            )
            observerRegistered = true
            val playlistUris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.getExternalVolumeNames(activity).map {
                    MediaStore.Audio.Playlists.getContentUri(it)
                }
            } else {
                listOf(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)
            }
            for (uri in playlistUris) {
                activity.contentResolver.registerContentObserver(uri, true, contentObserver)
            }
            eventSink = events
            events.a(null)
        } catch (error: SecurityException) {
            if (observerRegistered) {
                try {
                    activity.contentResolver.unregisterContentObserver(contentObserver)
                    observerRegistered = false
                    eventSink = null
                } catch (unregisterError: RuntimeException) {
                    error.addSuppressed(unregisterError)
                    throw error
                }
            }
            events.b(
                "permission_denied",
                error.message,
                error.stackTraceToString(),
            )
        }
    }

    /**
     * A single unregister call detaches the observer from every URI it was registered on. The sink
     * is cleared whether or not an observer was registered.
     */
    override fun r(arguments: Any?) {
        if (observerRegistered) {
            activity.contentResolver.unregisterContentObserver(contentObserver)
            observerRegistered = false
        }
        eventSink = null
    }

    /**
     * Dispatches on the method name. Calls with no name and unknown names both end in c.c().
     */
    @Suppress("LongMethod")
    override fun z(call: R0.A_2, c: S4.i) {
        if (disposed) {
            c.b("disposed", "System music service is closed", null)
            return
        }
        val method = call.b ?: run {
            c.c()
            return
        }
        when (method) {
            "authorized" -> c.a(hasAudioPermission())
            "requestAuthorization" -> {
                // A permission that is already granted returns true before the pending-request
                // check, so it never yields "busy".
                when {
                    hasAudioPermission() -> c.a(true)
                    pendingPermissionResult != null -> c.b(
                        "busy",
                        "Music permission request is already pending",
                        null,
                    )
                    else -> {
                        // The result is stored before the request is made.
                        pendingPermissionResult = c
                        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            Manifest.permission.READ_MEDIA_AUDIO
                        } else {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        }
                        activity.requestPermissions(
                            arrayOf(permission),
                            6211,
                        )
                    }
                }
            }
            "snapshot" -> {
                if (!hasAudioPermission()) {
                    c.b("permission_denied", "Device music access is not authorized", null)
                    return
                }
                // The ID must be non-empty and not in use. A second snapshot with "q1" while the
                // first "q1" is still running gets "invalid_query_id".
                val queryId = call.M<String>("queryId")
                if (queryId.isNullOrEmpty() || cancellationSignals.containsKey(queryId)) {
                    c.b("invalid_query_id", "Music query ID must be nonempty and unique", null)
                    return
                }
                // The signal is registered and the result added before the job is queued. A
                // cancelQuery that arrives while the job is still waiting therefore makes
                // queryTracks fail at its first check, and the reply is "cancelled".
                val cancellationSignal = CancellationSignal()
                cancellationSignals[queryId] = cancellationSignal
                pendingResults.add(c)
                executor.execute {
                    try {
                        // The query runs on the executor, and the reply is made on the UI thread.
                        // The ID is removed first so it can be used again.
                        val snapshot = queryTracks(cancellationSignal)
                        activity.runOnUiThread {
                            cancellationSignals.remove(queryId)
                            if (pendingResults.remove(c)) {
                                c.a(snapshot)
                            }
                        }
                    } catch (error: OperationCanceledException) {
                        activity.runOnUiThread {
                            cancellationSignals.remove(queryId)
                            if (pendingResults.remove(c)) {
                                c.b("cancelled", "Music snapshot was cancelled", null)
                            }
                        }
                    } catch (error: Exception) {
                        activity.runOnUiThread {
                            cancellationSignals.remove(queryId)
                            if (pendingResults.remove(c)) {
                                c.b(
                                    "snapshot_failed",
                                    error.message ?: "Device music could not be read",
                                    error.stackTraceToString(),
                                )
                            }
                        }
                    }
                }
            }
            "cancelQuery" -> {
                // An unknown or finished ID is not an error. c.a(null) answers right away, and the
                // snapshot's own result later arrives separately, as "cancelled" or as data if it
                // finished first.
                val queryId = call.M<String>("queryId")
                if (queryId.isNullOrEmpty()) {
                    c.b("invalid_query_id", "Music query ID is required", null)
                    return
                }
                cancellationSignals[queryId]?.cancel()
                c.a(null)
            }
            "stageMetadata", "artwork" -> {
                if (!hasAudioPermission()) {
                    c.b("permission_denied", "Device music access is not authorized", null)
                    return
                }
                val rawUri = call.M<String>("uri")
                val uri = rawUri?.let(Uri::parse)
                val segments = uri?.pathSegments
                if (
                    uri == null ||
                    uri.scheme != "content" ||
                    uri.authority != MediaStore.AUTHORITY ||
                    segments == null ||
                    segments.size != 4 ||
                    segments[0].isEmpty() ||
                    segments[1] != "audio" ||
                    segments[2] != "media" ||
                    segments[3].toLongOrNull() == null
                ) {
                    c.b("invalid_music_uri", "Expected a device audio content URI", null)
                    return
                }
                // Only stageMetadata can be cancelled: it needs a unique query ID and registers a
                // signal. artwork runs with a null ID and a null signal.
                val queryId = if (method == "stageMetadata") {
                    call.M<String>("queryId")
                } else {
                    null
                }
                val cancellationSignal = if (method == "stageMetadata") {
                    if (queryId.isNullOrEmpty() || cancellationSignals.containsKey(queryId)) {
                        c.b("invalid_query_id", "A unique metadata query ID is required", null)
                        return
                    }
                    CancellationSignal().also { cancellationSignals[queryId] = it }
                } else {
                    null
                }
                // The result is added to pendingResults before the task is queued, so a reply
                // through replyError or a UI-thread removal can still find it.
                pendingResults.add(c)
                executor.execute(
                    LocalFolderTask(
                        call,
                        cancellationSignal,
                        this,
                        uri,
                        c,
                        queryId,
                        3,
                    ),
                )
            }
            else -> c.c()
        }
    }
}
