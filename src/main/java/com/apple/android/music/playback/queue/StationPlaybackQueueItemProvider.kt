/*
 * Supplies radio-station items to the playback queue in two modes. With no singleItem, it defers
 * to the superclass queue, backed by a RadioQueueProvider built from the station. With a
 * singleItem, it presents that item as a one-item queue. Station state is filled in by the
 * Builder, by a Parcel, or by externalization, and most accessors lock on this instance. Every
 * write path stores superclass state first and then its own fields, so each read path must mirror
 * that order exactly. Externalization omits stationKey and position, while parceling keeps them.
 */
package com.apple.android.music.playback.queue

import android.os.Parcel
import com.apple.android.music.playback.MediaItemBuilder
import com.apple.android.music.playback.PlayerRadioStation
import com.apple.android.music.playback.QueueItemProvider
import com.apple.android.music.playback.QueueItemProviderBuilder
import com.apple.android.music.playback.RadioQueueProvider
import com.apple.android.music.playback.StationCreator
import com.apple.android.music.playback.model.PlayerMediaItem
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import java.util.regex.Pattern

class StationPlaybackQueueItemProvider : QueueItemProvider {

    companion object {
        @JvmField
        val CREATOR = StationCreator()
    }

    @JvmField
    var radioStation: PlayerRadioStation? = null

    @JvmField
    var playPosition: Int = 0

    @JvmField
    var queueIndex: Int = 0
    @Volatile @JvmField var stationKey: String? = null
    @Volatile @JvmField var position: Int = 0

    constructor() : super()

    override fun refreshItems() {
        TODO("Not yet implemented")
    }

    override fun prepareQueueProvider() {
        // A null radioStation leaves queueProvider null before the superclass prepares it.
        queueProvider = radioStation?.let { RadioQueueProvider(it) }
        super.prepareQueueProvider()
    }

    override fun getIsQueueBacked(): Boolean {
        return singleItem == null
    }

    override fun handleMetadata(metadataItems: List<*>) {

    }

    override fun configureBuilder(builder: MediaItemBuilder, index: Int) {
        super.configureBuilder(builder, index)
        synchronized(this) {
            // The kind and store id are set only in single-item mode. Queue-backed items keep
            // whatever the superclass configured.
            singleItem?.let { mediaItem ->
                builder.kind = 4
                // The store id is the numeric part of the station id.
                val stationId = radioStation?.id?.let { id ->
                    Pattern.compile("\\D+").matcher(id).replaceAll("")
                }
                // The store id comes from the station id with every non-digit run removed. For
                // example, "ra.123456" gives 123456. If the id has no digits, nothing is left to
                // parse and toLong throws.
                val storeId = if (stationId != null) {
                    mediaItem.subscriptionStoreId
                    stationId.toLong()
                } else {
                    0L
                }

                // Metadata is copied only when metadataMap holds an entry under the stripped digit
                // string.
                metadataMap.containsKey(stationId).takeIf { it }?.let {
                    builder.metadata = metadataMap[stationId]
                }

                builder.storeId = storeId
            }
        }
    }

    override fun canHandleType(type: Int): Boolean {
        // This provider takes only these five type codes, and only while no single item is set.
        return (type == 1 || type == 5 || type == 6 || type == 7 || type == 3) && singleItem == null
    }

    override fun getItemAtIndex(index: Int): PlayerMediaItem? {
        synchronized(this) {
            try {
                // The queue-backed branch returns the superclass item directly. Only the
                // single-item path falls through, and any exception yields null.
                val mediaItem = if (singleItem == null) {
                    return super.getItemAtIndex(index)
                } else {
                    singleItem
                }

                mediaItem?.title
                return mediaItem
            } catch (e: Exception) {
                e.message
                return null
            }
        }
    }

    override fun getItemCount(): Int {
        synchronized(this) {
            try {
                // The result is 1 in single-item mode and the superclass count otherwise. An
                // exception gives 0.
                val numberOfItems = if (singleItem == null) {
                    return super.getItemCount()
                } else {
                    1
                }

                return numberOfItems
            } catch (e: Exception) {
                e.message
                return 0
            }
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readExternal(input: ObjectInput) {
        super.readExternal(input)
        synchronized(this) {
            // These fields must be read in the same order writeExternal writes them, after the
            // superclass state.
            radioStation = input.readObject() as PlayerRadioStation
            playPosition = input.readInt()
            queueIndex = input.readInt()
        }
    }

    override fun toString(): String {
        synchronized(this) {
            return String.format("MusicKitRadioPlaybackQueueItemProvider {id = %s}", radioStation?.id)
        }
    }

    @Throws(IOException::class)
    override fun writeExternal(out: ObjectOutput) {
        super.writeExternal(out)
        synchronized(this) {
            out.writeObject(radioStation)
            out.writeInt(playPosition)
            out.writeInt(queueIndex)
        }
    }

    /**
     * Writes five fields after the superclass state. The Parcel constructor reads them back in
     * this exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        synchronized(this) {
            parcel.writeSerializable(radioStation)
            parcel.writeInt(playPosition)
            parcel.writeInt(queueIndex)
            parcel.writeString(stationKey)
            parcel.writeInt(position)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The nullable cast lets a station that was written as null come back as null.
        radioStation = parcel.readSerializable() as PlayerRadioStation?
        playPosition = parcel.readInt()
        queueIndex = parcel.readInt()
        stationKey = parcel.readString()
        position = parcel.readInt()
    }

    override fun setPlaybackActive(isPlaybackActive: Boolean) {
        synchronized(this) {
            // Locking here keeps the playback flag from changing midway through a locked read or
            // serialization.
            super.setPlaybackActive(isPlaybackActive)
        }
    }

    /**
     * playPosition and position both take builder.position. queueIndex keeps its default of 0.
     */
    constructor(builder: Builder) : super(builder) {
        radioStation = PlayerRadioStation(
            builder.id,
            builder.title,
            builder.subtitle,
            builder.artwork,
            builder.stationType,
            builder.attributes
        )

        playPosition = builder.position
        stationKey = builder.stationKey
        position = builder.position
    }

    class Builder: QueueItemProviderBuilder() {
        var stationKey: String? = null

        var position = 0

        override fun build(): QueueItemProvider {
            return StationPlaybackQueueItemProvider(this)
        }

        /**
         * id becomes stationId. stationKey copies the builder's inherited key, so key must already
         * be set for it to carry over.
         */
        fun containers(position: Int, stationId: String): Builder {
            id = stationId
            this.stationKey = key
            this.position = position

            return this
        }
    }
}
