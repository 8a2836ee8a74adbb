/*
 * Runs one of many small deferred jobs, chosen by kind, on a target and payload fixed at
 * construction; as a Runnable, the thread is whatever thread runs it. Most kinds cast the two
 * values to fixed types and make one or a few calls, such as answering a Flutter MethodChannel
 * result, completing a future or releasing resources. A few kinds run long loops on the calling
 * thread: a frame-recording loop, an audio mixer that writes 480-sample blocks to an AudioTrack,
 * and a contacts reader. The contacts reader queries the contacts provider, then posts a new
 * DispatchTask of kind 10 or a reply task to the activity's UI thread. Any kind outside 0 to 23
 * falls through to activating a Session in a Hub.
 */
package app.tasks

import android.database.sqlite.SQLiteException
import android.media.AudioTrack
import android.media.ImageWriter
import android.media.MediaFormat
import android.os.IBinder
import android.provider.ContactsContract
import android.util.Log
import app.platform2.DownloadCoordinator as BinderRegistry
import app.platform2.ConnectResult
import app.platform2.ContactsHandler
import app.platform2.DownloadRequest
import app.platform2.IllegalStateReplyTask
import app.platform2.InvalidMediaReplyTask
import app.platform2.NetworkRequestState
import app.platform2.NetworkWatchHandler
import app.platform2.PermissionDeniedReplyTask
import app.platform2.QueryFailedReplyTask
import audio.MixerOutput
import bridge.Hub
import io.flutter.plugin.common.MethodChannel
import app.tasks.Q_2
import app.tasks.o_2
import app.tasks.p_2
import relay.ReplyHolder
import sessions.Binding
import sessions.Controller
import sessions.Session
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Small unit of deferred work.
 *
 * [kind] selects the operation that [run] performs on [target] with [payload].
 */
class DispatchTask(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
) : Runnable {

    /**
     * Each branch casts target and payload to the types it expects, so a task built with a
     * mismatched pair throws ClassCastException when run rather than when created.
     */
    @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override fun run() {
        when (kind) {

            0 -> (target as o_2).A(payload as Q_2)

            // Refreshes the camera list and completes the pending request.
            1 -> {
                // Every camera id from the source is wrapped in its own one-element list, so three
                // ids give three x.r_2 entries; presenter.e and request receive the same list, or
                // the same x.t_2 on an r.a_2 failure.
                val presenter = target as a2.a_2
                val request = payload as g0.h
                try {
                    val cameraIds = (presenter.w as r.q_2).c()
                    val cameraList = ArrayList<x.r_2>(cameraIds.size)
                    for (id in cameraIds) {
                        cameraList.add(x.r_2(arrayListOf(id), null))
                    }
                    Log.d("Camera2PresenceSrc", "[FetchData] Refreshed camera list: ${cameraList.joinToString()}")
                    presenter.e(cameraList, null)
                    request.b(cameraList)
                } catch (e: r.a_2) {
                    Log.e("Camera2PresenceSrc", "[FetchData] Failed to get camera list for refresh.", e)
                    val error = x.t_2(e)
                    presenter.e(null, error)
                    request.c(error)
                }
            }

            2 -> {
                val releasable = target as x.q0_2
                val holder = payload as Y0.r_2
                // The AtomicBoolean in holder.s is cleared before the ImageWriter is closed, and a
                // null writer is skipped.
                releasable.a()
                (holder.s as AtomicBoolean).set(false)
                val writer = holder.r as ImageWriter?
                writer?.close()
            }

            3 -> {
                val encoder = target as q4.f_2
                val chunk = payload as q4.e_2
                // While encoder.H is true, the chunk is dropped; otherwise it is queued, but
                // encoder.d is called only once encoder.B is zero or above.
                if (!encoder.H) {
                    encoder.y.add(chunk)
                    if (encoder.B >= 0) encoder.d()
                }
            }

            // Recording loop on the worker thread.
            4 -> {
                val recorder = target as s4.f_2
                val latch = payload as CountDownLatch
                // The latch is counted down once after start-up and again in finally, so a thread
                // waiting on it is released whether start-up succeeds or throws; a countDown on a
                // latch already at zero does nothing.
                try {
                    val linkage = recorder.e().e(recorder.a, recorder)
                    val encoder = linkage.first as q4.a_2
                    val format = linkage.second as MediaFormat
                    recorder.i = encoder
                    val frames = m4.d_2(recorder.a, format)
                    recorder.h = frames
                    frames.d()
                    encoder.a()
                    recorder.d()
                    latch.countDown()
                    // When recorder.g is set and recorder.d is true, PAUSE is sent and
                    // recorder.e.acquire is called before the loop condition is checked again;
                    // empty pixel batches are skipped without reaching the encoder.
                    while (recorder.a()) {
                        if (recorder.g != null && recorder.d.get()) {
                            recorder.b.a.a(m4.f_2.PAUSE)
                            recorder.e.acquire()
                            continue
                        }
                        val pixels = frames.a()
                        if (pixels.isEmpty()) continue
                        encoder.encode(pixels)
                    }
                } catch (error: Exception) {
                    recorder.c(error)
                } finally {
                    latch.countDown()
                    recorder.f()
                }
            }

            5 -> {
                val registry = target as BinderRegistry
                val binder = payload as IBinder
                // The binder is removed from both maps before pruneOwners and refreshOwners run,
                // so neither sees the removed binder.
                registry.ownersByBinder.remove(binder)
                registry.deathRecipients.remove(binder)
                registry.pruneOwners()
                registry.refreshOwners()
            }

            6 -> {
                val handler = target as NetworkWatchHandler
                val request = payload as NetworkRequestState
                // The identity check answers only if this request is still the handler's current
                // watch, and only if it has not stopped; a replaced or stopped request gets no
                // reply.
                if (handler.watch === request) {
                    val completed = request.stopped
                    val callback = request.sink
                    if (!completed) {
                        try {
                            callback.success(handler.currentNetworkType())
                        } catch (error: RuntimeException) {
                            // A RuntimeException while reading the network type is sent back as an
                            // error carrying its message and stack trace text instead of escaping
                            // the task.
                            callback.error("download_network_unavailable", error.message, error.stackTraceToString())
                        }
                    }
                }
            }

            // Mixes the queued sounds into blocks of 480 samples and writes them to the track.
            7 -> {
                val mixer = target as MixerOutput
                val track = payload as AudioTrack
                val mixed = IntArray(480)
                val output = ShortArray(480)
                // Counts consecutive blocks mixed with no queued sounds; it resets whenever a
                // sound is present or the track resumes.
                var idleBlocks = 0
                do {
                    synchronized(mixer.lock) {
                        // A return here leaves run altogether, which ends the mixer thread when
                        // the mixer is closed.
                        if (mixer.closed) return
                        // After a long silent stretch, pause the track until a sound arrives.
                        while (mixer.sounds.isEmpty() && idleBlocks >= 3000) {
                            track.pause()
                            (mixer.lock as java.lang.Object).wait()
                            if (mixer.closed) return
                            track.play()
                            idleBlocks = 0
                        }
                        mixed.fill(0, 0, 480)
                        val iterator = mixer.sounds.iterator()
                        while (iterator.hasNext()) {
                            val sound = iterator.next()
                            // Each sound adds at most 480 samples per block; one that runs out
                            // mid-block breaks early, leaving the rest of the block to the other
                            // sounds, and is removed once its position reaches the end.
                            for (index in 0 until 480) {
                                val position = sound.position
                                val samples = sound.samples
                                if (position >= samples.size) break
                                sound.position = position + 1
                                // The scaled sample is truncated to Int and summed across sounds,
                                // so two sounds each at 20000 with volume 1.0 give 40000 in that
                                // slot.
                                mixed[index] += (samples[position] * sound.volume).toInt()
                            }
                            if (sound.position >= sound.samples.size) iterator.remove()
                        }
                        if (mixer.sounds.isEmpty()) idleBlocks++ else idleBlocks = 0
                    }
                    for (index in 0 until 480) {
                        // Sums are clamped to plus or minus 32767 before narrowing to Short, so
                        // the 40000 above becomes 32767 instead of wrapping to a negative value.
                        output[index] = mixed[index].coerceIn(-32767, 32767).toShort()
                    }
                } while (track.write(output, 0, 480) >= 0)
            }

            8 -> (target as MethodChannel.Result).success(payload as ArrayList<*>?)

            // Unlike the reply kinds, this one expects the ContactsHandler as target and the
            // MethodChannel.Result as payload.
            9 -> loadContacts()

            // The map's insertion order is kept, so the list follows the contact id order built by
            // loadContacts.
            10 -> (target as MethodChannel.Result).success((payload as LinkedHashMap<*, *>).values.toList())

            11 -> (target as MethodChannel.Result).success(payload)

            // Kinds 12 and 13 report the exception message with null details.
            12 -> (target as MethodChannel.Result).error(
                "system_download_operation_failed",
                (payload as Exception).message,
                null,
            )

            13 -> (target as MethodChannel.Result).error(
                "favorites_unsupported",
                (payload as UnsupportedOperationException).message,
                null,
            )

            14 -> (target as MethodChannel.Result).success(payload as Map<*, *>?)

            15 -> (target as MethodChannel.Result).success(payload as String?)

            // Disconnects the active connection and reports the outcome.
            16 -> {
                val downloadRequest = target as DownloadRequest
                val whenClosed = payload as CompletableFuture<ConnectResult>
                val connection = downloadRequest.connection
                try {
                    // With no connection, disconnect is skipped and the result carries a null
                    // connection; the future is always completed normally, with any
                    // RuntimeException stored in ConnectResult instead.
                    connection?.disconnect()
                    whenClosed.complete(ConnectResult(connection, null))
                } catch (error: RuntimeException) {
                    whenClosed.complete(ConnectResult(connection, error))
                }
            }

            17 -> (target as ReplyHolder).sink.deliver(payload)

            18 -> {
                // Kinds 18 and 21 differ only in the owner type passed to listener.b.
                val owner = target as U.J_2
                val listener = payload as D.p0_2
                listener.b(owner)
            }

            // Clears the registries, stops the worker executor and thread, then completes.
            19 -> {
                val owner = target as x.v_2
                val request = payload as g0.h
                val repository: p_2 = owner.g
                val registry = repository.b
                // The four collections are cleared and g reset to zero under registry.a, so code
                // holding that lock never sees them partly cleared.
                synchronized(registry.a) {
                    registry.c.clear()
                    registry.d.clear()
                    registry.f.clear()
                    registry.e.clear()
                    registry.g = 0
                }
                repository.j.d()
                // The executor is shut down only when owner.f exists and owner.d is an x.p_2,
                // under its lock and only if not already shut down; request.b(null) is called in
                // every case.
                if (owner.f != null) {
                    val executor = owner.d
                    if (executor is x.p_2) {
                        synchronized(executor.q) {
                            if (!executor.r.isShutdown) {
                                executor.r.shutdown()
                            }
                        }
                    }
                    owner.f.quit()
                }
                request.b(null)
            }

            20 -> {
                val first = target as x.q0_2
                val second = payload as x.q0_2?
                first.a()
                // A null second value is skipped; first.a is always called, and called first.
                second?.a()
            }

            21 -> {
                val owner = target as x.i0_2
                val listener = payload as D.p0_2
                listener.b(owner)
            }

            22 -> (target as x.l0_2).a(payload as x.x0_2)

            23 -> {
                val session = target as Session
                val binding = payload as Binding
                // The binding becomes current only after its action has run, so the action still
                // sees the previous current binding, and finish runs last.
                binding.action.run()
                session.current = binding
                session.finish.run()
            }

            else -> {
                val hub = target as Hub
                val session = payload as Session
                synchronized(hub) {
                    // The snapshot holds the sessions active before this one is added, so the new
                    // session is refreshed first and then each earlier one; if it was already
                    // active it is in the snapshot and refreshed twice.
                    val snapshot = HashSet(hub.active)
                    hub.pending.remove(session)
                    hub.active.add(session)
                    val handle = session.current?.handle
                    // A current binding with no handle, or whose Controller is inactive, has its
                    // key dropped from sessionsByKey; with no current binding, nothing is removed.
                    if (handle == null || !(handle.r as Controller).isActive()) {
                        if (session.current?.key() != null) {
                            hub.sessionsByKey.remove(session.current?.key())
                        }
                    }
                    hub.refresh(session)
                    for (other in snapshot) {
                        hub.refresh(other)
                    }
                }
            }
        }
    }

    // Reads all contacts with their details and replies on the UI thread.
    @Suppress("UNCHECKED_CAST")
    private fun loadContacts() {
        // The contacts map is keyed by contact id in ascending order and becomes the kind 10
        // reply; any failure is turned into one of four reply tasks on the UI thread.
        val activity = (target as ContactsHandler).activity
        val result = payload as MethodChannel.Result
        try {
            val contacts = linkedMapOf<Long, LinkedHashMap<String, Any?>>()
            val cursor = activity.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.SORT_KEY_PRIMARY),
                null,
                null,
                "${ContactsContract.Contacts._ID} ASC",
            ) ?: error("Contacts provider returned no cursor")
            cursor.use {
                while (it.moveToNext()) {
                    val id = it.getLong(0)
                    // Every contact starts with empty lists and null optional fields, so contacts
                    // with no detail rows still come back with a full set of keys.
                    contacts[id] = linkedMapOf<String, Any?>(
                        "id" to it.getLong(0).toString(),
                        "name" to it.getString(1),
                        "sortName" to it.getString(2),
                        "phones" to mutableListOf<String>(),
                        "emails" to mutableListOf<String>(),
                        "addresses" to mutableListOf<String>(),
                        "organization" to null,
                        "phoneLabels" to linkedMapOf<String, String>(),
                        "jobTitle" to null,
                        "phoneticName" to null,
                    )
                }
            }
            val dataCursor = activity.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.DATA1,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.LABEL,
                    ContactsContract.CommonDataKinds.Organization.TITLE,
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                ),
                "${ContactsContract.Data.MIMETYPE} IN (?,?,?,?,?)",
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ),
                "${ContactsContract.Data._ID} ASC",
            ) ?: error("Contacts data provider returned no cursor")
            dataCursor.use {
                while (it.moveToNext()) {
                    // Detail rows for ids missing from the first query are skipped, such as a
                    // contact added between the two queries.
                    val contact = contacts[it.getLong(0)] ?: continue
                    val mimeType = it.getString(1)
                    // On name rows, the Phone.TYPE, Phone.LABEL and phonetic columns map to the
                    // same generic data columns that hold given, family and phonetic names, so
                    // indexes 3, 4 and 6 to 8 read name parts here.
                    if (mimeType == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) {
                        contact["givenName"] = it.getString(3)
                        contact["familyName"] = it.getString(4)
                        // Null parts are dropped before joining, so given and family parts with no
                        // middle part give two words with one space, and all null gives an empty
                        // string.
                        contact["phoneticName"] = listOfNotNull(it.getString(6), it.getString(7), it.getString(8))
                            .joinToString(" ")
                        continue
                    }
                    if (mimeType == ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE) {
                        // The job title is stored before the blank check, so an organization row
                        // with no company name still sets it.
                        contact["jobTitle"] = it.getString(5)
                    }
                    val value = it.getString(2)
                    if (value.isNullOrBlank()) continue
                    if (mimeType == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) {
                        (contact["phoneLabels"] as MutableMap<String, String>)[value.trim()] =
                            ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.resources, it.getInt(3), it.getString(4)).toString()
                    }
                    val target = when (mimeType) {
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> "phones"
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> "emails"
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> "addresses"
                        else -> "organization"
                    }
                    // Organization holds a single value, so a later organization row replaces an
                    // earlier one, while the other three kinds add to lists.
                    if (target == "organization") {
                        contact[target] = value
                    } else {
                        (contact[target] as MutableList<String>).add(value)
                    }
                }
            }
            // The reply goes through a new kind 10 task on the UI thread, which sends the map's
            // values as a list.
            activity.runOnUiThread(DispatchTask(result, contacts, 10))
        } catch (error: SecurityException) {
            activity.runOnUiThread(PermissionDeniedReplyTask(result, error, 0))
        } catch (error: SQLiteException) {
            activity.runOnUiThread(QueryFailedReplyTask(result, error, 0))
        } catch (error: IllegalArgumentException) {
            activity.runOnUiThread(InvalidMediaReplyTask(result, error, 0))
        } catch (error: IllegalStateException) {
            activity.runOnUiThread(IllegalStateReplyTask(result, error, 0))
        }
    }
}
