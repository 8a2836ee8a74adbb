/*
 * Packs one deferred unit of work into a Runnable: a receiver object, a payload and an integer
 * kind fixed at construction decide what run does. Each kind casts receiver and payload to the
 * types its branch expects, then either forwards to a method on the receiver or does the work
 * inline, such as mixing audio, reading contacts, answering a Flutter MethodChannel.Result or
 * updating camera and media-session state. Some branches hand work onward: the contacts query ends
 * by posting a new dispatcher of kind 28 to the UI thread, and its failures are posted as separate
 * reporter runnables. Instances share nothing; all touched state belongs to the receiver, so the
 * receiver and payload types must match the kind or run fails with a ClassCastException.
 */
package org.apache.tika.pipes.async

import app.bridge.AppleMusicPlugin
import app.platform2.ContactsHandler
import app.bridge.DelayedReply
import app.bridge.ErrorRunnable
import app.bridge.MediaSessionBridge
import app.bridge.NetworkStatusWatcher
import app.bridge.PcmBuffer
import app.bridge.SecurityFailureReporter
import app.bridge.SqliteFailureReporter
import app.bridge.StateFailureReporter
import app.bridge.WindowTokenRegistry
import app.compat.StackTraces
import audio.SoundMixer
import camera.CameraSession
import camera.CaptureCallbackHolder
import camera.CaptureSessionController
import camera.ResultListener
import camera.SessionConfigRequest
import cameraaccess.CameraAccessFailure
import cameraaccess.CameraIdSource
import camerabase.CameraIdentifier
import camerabase.CameraListError
import camerabase.FrameProcessor
import cameracore.AttachInfo
import cameracore.StateObserver
import cameracore.StateUpdate
import io.flutter.plugin.common.MethodChannel
import concurrent.Completer
import events.EventErrorCallback
import imaging.ImageWriterHolder
import queue.EventQueue
import queue.QueuedEvent
import app.schedule.DelayedRefresh
import com.apple.android.music.playback.aw
import com.apple.android.music.playback.en
import com.apple.android.music.playback.j9
import com.apple.android.music.playback.jj
import com.apple.android.music.playback.kj
import com.apple.android.music.playback.o2_2
import com.apple.android.music.playback.o9
import com.apple.android.music.playback.pa
import com.apple.android.music.playback.tl
import com.apple.android.music.playback.y5_2
import com.apple.android.music.playback.z5
import com.apple.android.sdk.authentication.TokenError
import com.lordatix.ultrapod.AppleMusicWebAuthActivity
import android.database.sqlite.SQLiteException
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.media.AudioTrack
import android.media.ImageWriter
import android.os.IBinder
import android.provider.ContactsContract
import android.util.Log
import android.view.Surface
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.json.JSONObject

/**
 * The three fields are set once and read only by run; kind selects the branch, and any value
 * outside 0 to 28 reaches the fallback that passes payload to an EventErrorCallback receiver.
 */
class TaskDispatcher(
    @JvmField val receiver: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
) : Runnable {

    /**
     * Shortcut for kind 25, which hands the list to result.success unchanged.
     */
    constructor(result: MethodChannel.Result, values: List<*>) : this(result, values, 25)

    /**
     * Shortcut for kind 18; the plugin argument is not stored, so only the result and the possibly
     * null error reach run.
     */
    constructor(result: MethodChannel.Result, plugin: AppleMusicPlugin?, error: TokenError?) : this(result, error, 18)

    /**
     * Used by kind 28: sends the contact maps, without their numeric keys, as a list in insertion
     * order, which is ascending contact id because kind 27 fills the map from a cursor sorted by
     * _id.
     */
    private fun deliverContacts() {
        val result = receiver as MethodChannel.Result
        val contacts = payload as LinkedHashMap<*, *>
        result.success(contacts.values.toList())
    }

    /**
     * Executes exactly one branch per call; every cast below assumes the constructor received the
     * types that match this kind.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> AsyncProcessor.a(receiver as AsyncProcessor, payload as TotalCounter)
            1 -> {
                val holder = receiver as CaptureCallbackHolder
                val result = payload as TotalCaptureResult
                // Listeners whose onCaptureResult returns true are collected here and removed
                // after the loop, because removing from the HashSet while iterating it would throw
                // ConcurrentModificationException; a listener returning false stays for the next
                // result.
                val completed = HashSet<ResultListener>()
                val listeners = holder.listeners as HashSet<ResultListener>
                for (listener in listeners) {
                    if (listener.onCaptureResult(result)) {
                        completed.add(listener)
                    }
                }
                if (!completed.isEmpty()) {
                    listeners.removeAll(completed)
                }
            }
            2 -> {
                val camera = receiver as CameraSession
                val useCaseId = payload as String
                camera.debugLog("Use case " + useCaseId + " INACTIVE", null)
                val infos = camera.attachState.attachInfos as LinkedHashMap<String, Any?>
                if (infos.containsKey(useCaseId)) {
                    val info = infos[useCaseId] as AttachInfo
                    info.active = false
                    // Drop the entry once the use case is neither active nor attached
                    if (!info.attached) {
                        infos.remove(useCaseId)
                    }
                }
                // Runs whether or not the id was found, so the session config is rebuilt on every
                // inactive notice.
                camera.updateSessionConfig()
            }
            3 -> (receiver as StateObserver).onUpdate(payload as StateUpdate)
            4 -> {
                val surface = receiver as Surface
                val texture = payload as SurfaceTexture
                // The Surface is released before the SurfaceTexture that backs it.
                surface.release()
                texture.release()
            }
            5 -> (receiver as CaptureSessionController).submit(payload as SessionConfigRequest)
            6 -> {
                val source = receiver as CameraPresenceSource
                val completer = payload as Completer
                try {
                    // Each camera id becomes its own single-element CameraIdentifier, and the same
                    // list goes both to the source and to the completer, so both see one snapshot.
                    val ids = (source.cameraManager as CameraIdSource).cameraIdList()
                    val cameras = ArrayList<CameraIdentifier>(ids.size)
                    for (id in ids) {
                        cameras.add(CameraIdentifier(arrayListOf(id), null))
                    }
                    Log.d("Camera2PresenceSrc", "[FetchData] Refreshed camera list: " + cameras.joinToString())
                    source.updateData(cameras, null)
                    completer.set(cameras)
                } catch (e: CameraAccessFailure) {
                    Log.e("Camera2PresenceSrc", "[FetchData] Failed to get camera list for refresh.", e)
                    // On failure the source receives a null list with the error, and the completer
                    // fails with that same CameraListError object.
                    val error = CameraListError(e)
                    source.updateData(null, error)
                    completer.setException(error)
                }
            }
            7 -> {
                val processor = receiver as FrameProcessor
                val holder = payload as ImageWriterHolder
                // The processor is released first, then the holder is flagged inactive before the
                // writer, which may be null, is closed.
                processor.release()
                (holder.active as AtomicBoolean).set(false)
                val writer = holder.writer as ImageWriter?
                writer?.close()
            }
            8 -> (receiver as aw).a(payload as Surface)
            9 -> (receiver as aw).b(payload as pa)
            10 -> j9.b(receiver as CopyOnWriteArrayList<*>, payload as o2_2)
            11 -> jj.a(receiver as jj, payload as kj)
            12 -> (receiver as o9).b(payload as en)
            13 -> (receiver as tl).a(payload as String)
            14 -> (receiver as y5_2).a(payload as z5)
            15 -> {
                val queue = receiver as EventQueue
                val event = payload as QueuedEvent
                // Events offered after the queue is closed are dropped; otherwise the event is
                // appended and flushed at once only when activeIndex is zero or more, else it
                // waits in pending.
                if (!queue.closed) {
                    queue.pending.add(event)
                    if (queue.activeIndex >= 0) {
                        queue.flush()
                    }
                }
            }
            16 -> {
                val registry = receiver as WindowTokenRegistry
                val token = payload as IBinder
                // The token leaves both maps before syncState and notifyChanged run, so anything
                // notified sees the registry without it.
                registry.tokens.remove(token)
                registry.viewsByToken.remove(token)
                registry.syncState()
                registry.notifyChanged()
            }
            17 -> {
                val plugin = receiver as AppleMusicPlugin
                val event = payload as HashMap<*, *>
                // Events arriving after disposal, or while eventSink is null, are discarded.
                if (!plugin.disposed) {
                    plugin.eventSink?.success(event)
                }
            }
            18 -> {
                val result = receiver as MethodChannel.Result
                val error = payload as TokenError?
                val code = AppleMusicPlugin.authErrorCode(error)
                // With a null error the details fall back to name UNKNOWN and errorCode -1, so the
                // message ends in UNKNOWN and the details map is {errorCode=-1}.
                val errorName = error?.name ?: "UNKNOWN"
                val message = "Apple Music token refresh failed: ".plus(errorName)
                val errorCode: Int = error?.errorCode ?: -1
                result.error(code, message, mapOf("errorCode" to errorCode))
            }
            19 -> {
                val json = receiver as String?
                val activity = payload as AppleMusicWebAuthActivity
                try {
                    // A null payload becomes an empty string, which JSONObject rejects with
                    // JSONException, so it ends in the catch below with only a log line.
                    val data = JSONObject(json ?: "")
                    val userToken = data.optString("musicUserToken", "").trim()
                    // A blank storefront id becomes null, so finishWithToken receives either a
                    // trimmed id or null; a blank user token only logs a warning and leaves the
                    // activity open.
                    var storefrontId: String? = data.optString("storefrontId", "").trim()
                    if (storefrontId!!.length == 0) {
                        storefrontId = null
                    }
                    if (userToken.length == 0) {
                        Log.w("UltraPodAMWebAuth", "JS bridge reported empty musicUserToken")
                    } else {
                        activity.closePopup()
                        AppleMusicWebAuthActivity.finishWithToken(activity, userToken, storefrontId)
                    }
                } catch (e: Throwable) {
                    // Any failure while parsing or finishing is logged and swallowed; the activity
                    // is not finished in that case.
                    Log.e("UltraPodAMWebAuth", "Failed to parse web auth payload", e)
                }
            }
            20 -> {
                val watcher = receiver as NetworkStatusWatcher
                val reply = payload as DelayedReply
                // Only the reply that is still pending gets answered
                if (watcher.pendingReply === reply) {
                    // A cancelled reply is left unanswered; if currentStatus throws a
                    // RuntimeException the sink receives error code download_network_unavailable
                    // with the message and a stack trace description instead.
                    val cancelled = reply.cancelled
                    val sink = reply.eventSink
                    if (!cancelled) {
                        try {
                            sink.success(watcher.currentStatus())
                        } catch (e: RuntimeException) {
                            sink.error("download_network_unavailable", e.message, StackTraces.describe(e))
                        }
                    }
                }
            }
            21 -> {
                val bridge = receiver as MediaSessionBridge
                val state = payload as Map<String, Any?>?
                if (bridge.listening && !bridge.permissionPending) {
                    // Status is pushed only while listening with no permission request pending;
                    // otherwise the state is dropped.
                    bridge.pushStatus(state)
                }
            }
            22 -> {
                val bridge = receiver as MediaSessionBridge
                val queue = payload as List<Any?>?
                if (bridge.listening && !bridge.permissionPending) {
                    // A null queue is treated as empty, and pushStatus(null) follows so a status
                    // goes out after the sessions are updated.
                    bridge.updateSessions(queue ?: emptyList<Any?>())
                    bridge.pushStatus(null)
                }
            }
            23 -> {
                val bridge = receiver as MediaSessionBridge
                val packageName = payload as String?
                val started = bridge.listening
                val handler = bridge.mainHandler
                if (started && !bridge.permissionPending) {
                    val controller = bridge.activeController
                    if (controller != null) {
                        val controllerPackage = controller.packageName
                        // Only changes from the active controller's package count, compared
                        // case-insensitively; metadataVersion is bumped on every such change, even
                        // when the queued refresh is later replaced.
                        if (controllerPackage != null && controllerPackage.equals(packageName, ignoreCase = true)) {
                            bridge.metadataVersion += 1L
                            // Debounce: replace any refresh that is still queued
                            val pending = bridge.pendingCallback
                            if (pending != null) {
                                handler.removeCallbacks(pending)
                            }
                            val refresh = DelayedRefresh(bridge)
                            bridge.pendingCallback = refresh
                            // The refresh runs 120 ms after the last matching change: three
                            // changes 50 ms apart yield one refresh, 120 ms after the third.
                            handler.postDelayed(refresh, 120L)
                        }
                    }
                }
            }
            24 -> {
                val mixer = receiver as SoundMixer
                val track = payload as AudioTrack
                // Mixing works in blocks of 480 samples: an Int accumulator lets sums of several
                // voices pass the 16-bit range before clamping, and a Short buffer is what the
                // track receives.
                val mixed = IntArray(480)
                val out = ShortArray(480)
                // Counts consecutive blocks mixed with no voices; it resets to 0 whenever a voice
                // is present.
                var idleBlocks = 0
                // The do-while keeps producing blocks until AudioTrack.write returns a negative
                // error code.
                do {
                    val lock = mixer.lock
                    synchronized(lock) {
                        // The released flag is checked under the lock once per block; return
                        // leaves run entirely, ending the loop.
                        if (mixer.released) {
                            return
                        }
                        // After a long idle stretch, pause the track until new sound arrives
                        while ((mixer.voices as ArrayList<*>).isEmpty() && idleBlocks >= 3000) {
                            track.pause()
                            (mixer.lock as java.lang.Object).wait()
                            if (mixer.released) {
                                return
                            }
                            track.play()
                            idleBlocks = 0
                        }
                        Arrays.fill(mixed, 0, 480, 0)
                        val iterator = (mixer.voices as ArrayList<*>).iterator()
                        while (iterator.hasNext()) {
                            val voice = iterator.next() as PcmBuffer
                            // Each voice adds up to 480 samples from its own position, scaled by
                            // gain and truncated to Int; a voice that runs out mid-block stops
                            // contributing for the rest of that block.
                            for (i in 0 until 480) {
                                val position = voice.position
                                val samples = voice.samples
                                if (position >= samples.size) {
                                    break
                                }
                                val current = mixed[i]
                                voice.position = position + 1
                                mixed[i] = current + (samples[position] * voice.gain).toInt()
                            }
                            // Finished voices are removed through the iterator, which keeps the
                            // ArrayList iteration valid.
                            if (voice.position >= voice.samples.size) {
                                iterator.remove()
                            }
                        }
                        if ((mixer.voices as ArrayList<*>).isEmpty()) {
                            idleBlocks++
                        } else {
                            idleBlocks = 0
                        }
                    }
                    for (i in 0 until 480) {
                        // Clamping to plus or minus 32767 prevents wraparound: two voices at 20000
                        // with gain 1.0 sum to 40000 and are written as 32767.
                        out[i] = mixed[i].coerceIn(-32767, 32767).toShort()
                    }
                } while (track.write(out, 0, 480) >= 0)
            }
            25 -> {
                val result = receiver as MethodChannel.Result
                val values = payload as List<*>
                result.success(values)
            }
            26 -> {
                val result = receiver as MethodChannel.Result
                // SecurityException maps to permission_denied and any other exception to
                // calendar_query_failed, with the exception message and no details.
                val error = payload as Exception
                result.error(
                    if (error is SecurityException) "permission_denied" else "calendar_query_failed",
                    error.message,
                    null,
                )
            }
            27 -> {
                val activity = (receiver as ContactsHandler).activity
                val result = payload as MethodChannel.Result
                try {
                    // Keyed by contact id; the LinkedHashMap keeps the order of the _id ASC query,
                    // so the final list is sorted by id.
                    val contacts = LinkedHashMap<Long, MutableMap<String, Any?>>()
                    // The first pass creates one map per contact with empty lists and null
                    // placeholders for the data pass to fill; a null cursor becomes
                    // IllegalStateException so it reaches the matching reporter.
                    val cursor = activity.contentResolver.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        arrayOf("_id", "display_name", "sort_key"),
                        null,
                        null,
                        "_id ASC",
                    ) ?: throw IllegalStateException("Contacts provider returned no cursor")
                    cursor.use {
                        while (cursor.moveToNext()) {
                            val id = cursor.getLong(0)
                            contacts[id] = mutableMapOf<String, Any?>(
                                "id" to cursor.getLong(0).toString(),
                                "name" to cursor.getString(1),
                                "sortName" to cursor.getString(2),
                                "phones" to ArrayList<String>(),
                                "emails" to ArrayList<String>(),
                                "addresses" to ArrayList<String>(),
                                "organization" to null,
                                "phoneLabels" to LinkedHashMap<String, String>(),
                                "jobTitle" to null,
                                "phoneticName" to null,
                            )
                        }
                    }
                    // The second pass reads rows of five mime types; indexes below follow this
                    // projection, so index 2 is data1, index 3 is data2 and index 6 is data7.
                    val dataCursor = activity.contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        arrayOf("contact_id", "mimetype", "data1", "data2", "data3", "data4", "data7", "data8", "data9"),
                        "mimetype IN (?,?,?,?,?)",
                        arrayOf(
                            "vnd.android.cursor.item/phone_v2",
                            "vnd.android.cursor.item/email_v2",
                            "vnd.android.cursor.item/postal-address_v2",
                            "vnd.android.cursor.item/organization",
                            "vnd.android.cursor.item/name",
                        ),
                        "_id ASC",
                    ) ?: throw IllegalStateException("Contacts data provider returned no cursor")
                    dataCursor.use {
                        while (dataCursor.moveToNext()) {
                            // Data rows for contacts absent from the first pass are skipped.
                            val contact = contacts[dataCursor.getLong(0)] ?: continue
                            val mimeType = dataCursor.getString(1)
                            // Name rows set givenName from data2 and familyName from data3, join
                            // the non-null phonetic parts data7 to data9 with spaces (an empty
                            // string if none), and never add to the lists.
                            if (mimeType == "vnd.android.cursor.item/name") {
                                contact["givenName"] = dataCursor.getString(3)
                                contact["familyName"] = dataCursor.getString(4)
                                contact["phoneticName"] = listOfNotNull(
                                    dataCursor.getString(6),
                                    dataCursor.getString(7),
                                    dataCursor.getString(8),
                                ).joinToString(" ")
                                continue
                            }
                            if (mimeType == "vnd.android.cursor.item/organization") {
                                // jobTitle comes from data4 of organization rows and is set before
                                // the null check, so it is stored even when data1 is null.
                                contact["jobTitle"] = dataCursor.getString(5)
                            }
                            val value = dataCursor.getString(2)
                            if (value != null) {
                                // Null or blank data1 values add nothing further.
                                if (value.isBlank()) {
                                    continue
                                }
                                // The phone label is keyed by the trimmed number and built from
                                // type data2 and custom label data3; a later row with the same
                                // number overwrites the earlier label.
                                if (mimeType == "vnd.android.cursor.item/phone_v2") {
                                    (contact["phoneLabels"] as MutableMap<String, String>)[value.trim()] =
                                        ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                            activity.resources,
                                            dataCursor.getInt(3),
                                            dataCursor.getString(4),
                                        ).toString()
                                }
                                // Any mime type reaching this point other than phone, email or
                                // postal address is organization.
                                val key = when (dataCursor.getString(1)) {
                                    "vnd.android.cursor.item/phone_v2" -> "phones"
                                    "vnd.android.cursor.item/email_v2" -> "emails"
                                    "vnd.android.cursor.item/postal-address_v2" -> "addresses"
                                    else -> "organization"
                                }
                                if (key.equals("organization")) {
                                    // organization holds one string, so the last non-blank
                                    // organization row wins, while the other kinds append to their
                                    // lists.
                                    contact[key] = value
                                    continue
                                }
                                (contact[key] as MutableList<String>).add(value)
                            }
                        }
                    }
                    // Results return to the UI thread as kind 28 instead of calling result on this
                    // thread.
                    activity.runOnUiThread(TaskDispatcher(result, contacts, 28))
                } catch (e: SecurityException) {
                    // Each caught exception type is posted to the UI thread through its own
                    // reporter; exception types not listed here are not caught.
                    activity.runOnUiThread(SecurityFailureReporter(result, e, 0))
                } catch (e: SQLiteException) {
                    activity.runOnUiThread(SqliteFailureReporter(result, e, 0))
                } catch (e: IllegalArgumentException) {
                    activity.runOnUiThread(ErrorRunnable(result, e, 1))
                } catch (e: IllegalStateException) {
                    activity.runOnUiThread(StateFailureReporter(result, e, 0))
                }
            }
            28 -> deliverContacts()
            else -> (receiver as EventErrorCallback).handle(payload)
        }
    }
}
