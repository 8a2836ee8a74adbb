/*
 * Supplies queue items for library content named by cloud ids: single songs or music videos
 * (containerKind 0) or one album (1) or playlist (2). An instance is built with Builder, or
 * restored from a Parcel or an Externalizable stream. load first asks ItemCursorLoader for locally
 * stored rows. Only when that cursor is empty does it send a catalog "library" request, keep the
 * returned items in memory and submit a SaveItemsTask. Readers use the cursor first and fall back
 * to the in-memory list, both under the instance lock. A successful load ends by sending message 1
 * to the handler.
 */
package com.apple.android.music.playback.queue;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.apple.android.music.playback.CatalogData;
import com.apple.android.music.playback.CatalogItemEntry;
import com.apple.android.music.playback.CatalogRequest;
import com.apple.android.music.playback.CatalogRequestBuilder;
import com.apple.android.music.playback.CatalogResponse;
import com.apple.android.music.playback.ErrorInfo;
import com.apple.android.music.playback.ItemCursorLoader;
import com.apple.android.music.playback.MapResponseBody;
import com.apple.android.music.playback.MediaItemBuilder;
import com.apple.android.music.playback.RequestConfig;
import com.apple.android.music.playback.ResponseBody;
import com.apple.android.music.playback.ResponseError;
import com.apple.android.music.playback.model.CursorItemFactory;
import com.apple.android.music.playback.model.PlayerMediaItem;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatFlagsException;

public final class LibraryPlaybackQueueItemProvider extends PlaybackQueueItemProvider2 {
    private static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<LibraryPlaybackQueueItemProvider> CREATOR = new LibraryProviderCreator();
    /**
     * Container identifier whose meaning is set by containerIdKind. containers() sets it to the
     * first cloud id.
     */
    public volatile String containerId;
    /**
     * Kind 1 means containerId is a numeric store id; kind 2 means it is a global id.
     * configureItem acts on this only when containerKind is 0.
     */
    public volatile int containerIdKind;
    /**
     * 0 means individual items chosen by itemKind, 1 an album and 2 a playlist. load throws on any
     * other value.
     */
    public int containerKind;
    /**
     * Must be non-empty before load. For containers, only the first entry is used as the container
     * cloud id.
     */
    public String[] cloudIds;
    /**
     * Copied unchanged into every item's MediaItemBuilder by configureItem.
     */
    public long cloudId;
    /**
     * Used only when containerKind is 0: 1 requests songs and 2 requests music videos. 0 or any
     * other value makes load throw.
     */
    public int itemKind;
    /**
     * Filled from the catalog response only when the local cursor was empty. It is read only when
     * the cursor is null or the index falls outside the cursor.
     */
    public volatile List items;
    /**
     * Result of the local query. It is left null after an empty query so that reads go to items.
     */
    public volatile Cursor cursor;

    /**
     * Collects provider settings; build() copies them into a new provider. startItemIndex defaults
     * to -1 and shuffleMode to 0.
     */
    public static final class Builder {
        public String[] cloudIds;
        public String containerId;
        public int containerKind;
        public int itemKind;
        public String featureName;
        public String playlistVersionHash;
        public int startItemIndex;
        public int shuffleMode;
        public long cloudId;
        public int containerIdKind;

        public Builder() {
            containerIdKind = 0;
            startItemIndex = -1;
            shuffleMode = 0;
        }

        public PlaybackQueueItemProvider build() {
            return new LibraryPlaybackQueueItemProvider(this);
        }

        public Builder cloudId(long cloudId) {
            this.cloudId = cloudId;
            return this;
        }

        /**
         * Uses type both as the container kind and as the container id kind, and resets itemKind
         * to 0. An empty ids array throws ArrayIndexOutOfBoundsException on ids[0].
         */
        public Builder containers(int type, String... ids) {
            containerKind = type;
            itemKind = 0;
            cloudIds = ids;
            containerId = ids[0];
            containerIdKind = type;
            return this;
        }

        public Builder featureName(String featureName) {
            this.featureName = featureName;
            return this;
        }

        /**
         * Leaves containerId and containerIdKind as they were, so a fresh builder keeps null and
         * 0.
         */
        public Builder items(int type, String... ids) {
            containerKind = 0;
            itemKind = type;
            cloudIds = ids;
            return this;
        }

        public Builder items(int type, int containerIdKind, String containerId, String... ids) {
            // All fields are assigned before validation, so the builder keeps these values even
            // when the check below throws.
            this.containerIdKind = containerIdKind;
            this.containerId = containerId;
            containerKind = 0;
            itemKind = type;
            cloudIds = ids;
            // A numeric container id is required for this container kind
            if (containerIdKind == 1) {
                try {
                    // Parsed only to validate the id; the result is discarded. For example, "123"
                    // passes and "abc" throws.
                    Long.parseLong(containerId);
                    return this;
                } catch (NumberFormatException e) {
                    // The original parse exception is replaced by one carrying a fixed message.
                    throw new NumberFormatException("Invalid container Id");
                }
            }
            return this;
        }

        public Builder playlistVersionHash(String keybag) {
            playlistVersionHash = keybag;
            return this;
        }

        public Builder shuffleMode(int shuffleMode) {
            this.shuffleMode = shuffleMode;
            return this;
        }

        public Builder startItemIndex(int startItemIndex) {
            this.startItemIndex = startItemIndex;
            return this;
        }
    }

    /**
     * No-argument constructor that leaves the kinds at 0 and containerId null until readExternal
     * fills them in.
     */
    public LibraryPlaybackQueueItemProvider() {
        containerKind = 0;
        itemKind = 0;
        containerIdKind = 0;
        containerId = null;
    }
    /**
     * shuffleMode, startItemIndex, featureName and playlistVersionHash are inherited fields, so
     * this constructor sets state in both classes.
     */
    public LibraryPlaybackQueueItemProvider(Builder builder) {
        cloudIds = builder.cloudIds;
        containerKind = builder.containerKind;
        itemKind = builder.itemKind;
        shuffleMode = builder.shuffleMode;
        startItemIndex = builder.startItemIndex;
        featureName = builder.featureName;
        containerId = builder.containerId;
        containerIdKind = builder.containerIdKind;
        playlistVersionHash = builder.playlistVersionHash;
        cloudId = builder.cloudId;
    }
    /**
     * Reads the base fields first, then the id count, the ids, containerKind, itemKind,
     * containerId, containerIdKind and cloudId. This order must match writeToParcel exactly.
     */
    public LibraryPlaybackQueueItemProvider(Parcel in) {
        super(in);
        // The count is used to size the array before readStringArray fills it.
        int numOfIds = in.readInt();
        cloudIds = new String[numOfIds];
        in.readStringArray(cloudIds);
        containerKind = in.readInt();
        itemKind = in.readInt();
        containerId = in.readString();
        containerIdKind = in.readInt();
        cloudId = in.readLong();
    }

    @Override
    public final void close(boolean deleteItems) {
        // The listener is cleared first so that no callbacks reach it after close. The cursor is
        // closed but its reference is kept.
        listener = null;
        if (cursor != null) {
            cursor.close();
        }
        if (deleteItems && queueManager != null) {
            try {
                // Removes only this provider's rows, matched on providerId. Any failure is
                // swallowed, so close never throws from here.
                queueManager.getDatabase().delete("provider_media_item", "provider_id = ?", new String[]{Integer.toString(providerId)});
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void configureItem(MediaItemBuilder mediaItemBuilder, int i) {
        // After the base configuration, fills the container ids and the item's store and cloud ids
        // from the item at index i. Nothing beyond the base configuration happens if that index
        // has no item.
        String str;
        super.configureItem(mediaItemBuilder, i);
        PlayerMediaItem itemAtIndex = getItemAtIndex(i);
        if (itemAtIndex != null) {
            str = containerId;
            switch (containerKind) {
                case 1:
                    try {
                        // The album's subscription store id becomes the container store id. A null
                        // or non-numeric value makes parseLong throw NumberFormatException, which
                        // falls back to 0.
                        mediaItemBuilder.containerStoreId = Long.parseLong(itemAtIndex.getAlbumSubscriptionStoreId());
                    } catch (NumberFormatException e) {
                        mediaItemBuilder.containerStoreId = 0;
                    }
                    // For albums the first cloud id serves as both the container cloud id and the
                    // album cloud id.
                    mediaItemBuilder.containerCloudId = mediaItemBuilder.albumCloudId = cloudIds[0];
                    break;
                case 2:
                    try {
                        mediaItemBuilder.containerStoreId = Long.parseLong(itemAtIndex.getSubscriptionStoreId());
                    } catch (NumberFormatException e3) {
                        mediaItemBuilder.containerStoreId = 0;
                    }
                    // For playlists the container is identified by the first cloud id, and the
                    // persistent id is forced to 0.
                    mediaItemBuilder.containerPersistentId = 0;
                    mediaItemBuilder.containerCloudId = (String)cloudIds[0];
                    // The item's container global id is copied only when it is present, so an
                    // existing builder value is not overwritten with null.
                    if (itemAtIndex.getContainerGlobalId() != null) {
                        mediaItemBuilder.containerGlobalId = itemAtIndex.getContainerGlobalId();
                        break;
                    }
                    break;
                default:
                    // For individual items the container comes from containerId: kind 1 parses it
                    // as a store id (checked as numeric by the three-argument items builder), and
                    // kind 2 uses it as a global id.
                    if (containerIdKind == 1) {
                        if (str != null) {
                            mediaItemBuilder.containerStoreId = Long.parseLong(str);
                        }
                    } else if (containerIdKind == 2) {
                        mediaItemBuilder.containerGlobalId = str;
                        mediaItemBuilder.containerCloudId = itemAtIndex.getCloudLibraryUniversalId();
                        break;
                    }
                    break;
            }

            str = itemAtIndex.getSubscriptionStoreId();
            if (str != null) {
                // This parse has no catch, so a non-numeric subscription id propagates
                // NumberFormatException to the caller.
                mediaItemBuilder.subscriptionStoreId = Long.parseLong(str);
            }
            str = itemAtIndex.getCloudLibraryUniversalId();
            if (str != null) {
                mediaItemBuilder.cloudLibraryUniversalId = str;
            }
            long c = itemAtIndex.getStoreId();
            // A store id of 0 falls back to the subscription id. For example, 0 with subscription
            // "1234" gives 1234. A null or non-numeric subscription id leaves the value at 0.
            if (0 == c) {
                try {
                    c = Long.parseLong(itemAtIndex.getSubscriptionStoreId());
                } catch (NumberFormatException e5) {
                }
            }
            mediaItemBuilder.storeId = c;
            // The provider-level cloudId, the same for every item.
            mediaItemBuilder.cloudId = cloudId;
        }
    }

    @Override
    public final boolean isAutoPlay() {
        return false;
    }

    @Override
    public final PlayerMediaItem getItemAtIndex(int position) {
        // Positions inside the cursor's range are read from the cursor, with a new item made each
        // call. Otherwise the in-memory list is used. Anything else returns null. For example,
        // with a cursor count of 3, position 5 and items null, the result is null.
        synchronized (this) {
            if (this.cursor == null || position < 0 || position >= this.cursor.getCount()) {
                if (this.items != null && position >= 0 && position < this.items.size()) {
                    return (PlayerMediaItem) this.items.get(position);
                }
                return null;
            }
            this.cursor.moveToPosition(position);
            PlayerMediaItem item = CursorItemFactory.fromCursor(this.cursor);
            return item;
        }
    }

    @Override
    public final int getItemCount() {
        synchronized (this) {
            // The cursor count takes precedence even when items is also set. With neither present
            // the count is 0.
            if (this.cursor != null) {
                return this.cursor.getCount();
            } else if (this.items != null) {
                return this.items.size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public final int getItemType() {
        // Returns the container id kind, not itemKind.
        return containerIdKind;
    }

    @Override
    public final void load() throws IOException {
        if (cloudIds == null || cloudIds.length == 0) {
            // The argument error is wrapped so that callers see an IOException.
            throw new IOException(new IllegalArgumentException("Cloud item ids cannot be empty"));
        }

        ItemCursorLoader itemCursorLoader = new ItemCursorLoader(queueManager);
        cursor = itemCursorLoader.query(this);
        // Local rows win. Only an empty result leads to the network request, and the cursor is
        // nulled so that reads fall through to items.
        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = null;
            RequestConfig requestConfig = new RequestConfig();
            // Comma-separated list of the requested cloud ids
            StringBuilder idsBuilder = new StringBuilder();
            // Joins the ids with commas and no trailing comma. For example, {"a","b","c"} gives
            // "a,b,c".
            for (int i = 0; i < cloudIds.length; i++) {
                idsBuilder.append(cloudIds[i]);
                if (i < cloudIds.length - 1) {
                    idsBuilder.append(',');
                }
            }
            CatalogRequestBuilder requestBuilder = new CatalogRequestBuilder(playerContext, requestConfig, true);
            // Every request path starts with "library". The segment appended below selects the
            // resource type.
            requestBuilder.uriBuilder.appendPath("library");
            Map queryParameters = MapsKt.mapOf(new Pair[]{
                    new Pair("ids", idsBuilder.toString()),
                    new Pair("extend", "enhancedHlsWithMultipleDRMs"),
                    new Pair("hlsEncryption", "CBC")});
            switch (containerKind) {
                case 0:
                    // A request for individual items needs an item kind. Kind 0 throws
                    // IllegalArgumentException rather than IOException.
                    if (itemKind == 0) {
                        throw new IllegalArgumentException("type not specified");
                    }
                    if (itemKind == 1) {
                        // Songs get all three query parameters; music videos, in the branch below,
                        // get only the ids.
                        requestBuilder.uriBuilder.appendPath("songs");
                        requestBuilder.appendQueryParameters(queryParameters);
                    } else if (itemKind == 2) {
                        requestBuilder.uriBuilder.appendPath("music-videos");
                        requestBuilder.uriBuilder.appendQueryParameter("ids", idsBuilder.toString());
                    } else {
                        throw new UnknownFormatFlagsException("The container type and item type is unknown");
                    }
                    break;
                case 1:
                    // Albums add the shared parameters plus include, fields and relate parameters
                    // for their songs.
                    requestBuilder.uriBuilder.appendPath("albums");
                    CatalogRequestBuilder albumRequestBuilder = requestBuilder.appendQueryParameters(queryParameters);
                    albumRequestBuilder.uriBuilder.appendQueryParameter("include[library-songs]", "catalog");
                    albumRequestBuilder.uriBuilder.appendQueryParameter("fields[songs]", "name");
                    albumRequestBuilder.uriBuilder.appendQueryParameter("relate[songs]", "albums");
                    break;
                case 2:
                    requestBuilder.uriBuilder.appendPath("playlists");
                    // Playlists add the shared parameters and include their tracks.
                    requestBuilder.appendQueryParameters(queryParameters).uriBuilder.appendQueryParameter("include", "tracks");
                    break;
                default:
                    throw new UnknownFormatFlagsException("The container type and item type is unknown");
            }
            CatalogRequest request = requestBuilder.build();
            request.execute();
            // The response is read right after execute. A null response leaves both body and error
            // null.
            CatalogResponse response = request.response;
            ResponseBody body = response != null ? response.body : null;
            ResponseError error = response != null ? response.error : null;
            CatalogData catalogData = null;
            if (body != null) {
                // Only a non-empty map body becomes data. A body of another type, or an empty one,
                // leaves catalogData null, and the error is then ignored.
                if (body instanceof MapResponseBody) {
                    Map data = ((MapResponseBody) body).data;
                    if (data != null && !data.isEmpty()) {
                        catalogData = new CatalogData(data, null);
                    }
                }
            } else if (error != null) {
                // The error is used only when there is no body at all.
                catalogData = new CatalogData(null, new ErrorInfo(error.getCode(), error.getTitle(), error.getDetail()));
            }
            if (catalogData == null) {
                // Neither usable data nor an error was received.
                throw new IOException("Library Tracks Data Response is null");
            } else if (catalogData.data == null || catalogData.data.isEmpty()) {
                // Data is null here, so the error is converted into the thrown exception.
                throw PlaybackQueueItemProvider2.toException(catalogData.error);
            } else {
                Map map = catalogData.data;
                CatalogItemEntry catalogItemEntry;
                if (cloudIds.length == 1) {
                    // With a single id the entry's own list is taken as it is. A missing entry
                    // leaves items unchanged.
                    if ((catalogItemEntry = (CatalogItemEntry) map.get(cloudIds[0])) != null) {
                        items = catalogItemEntry.items;
                    }
                } else {
                    // With several ids the entries are merged in cloudIds order, and ids with no
                    // entry are skipped.
                    items = new ArrayList(cloudIds.length);
                    for (String cloudId : cloudIds) {
                        if ((catalogItemEntry = (CatalogItemEntry) map.get(cloudId)) != null) {
                            items.addAll(catalogItemEntry.items);
                        }
                    }
                }
                if (items != null && !items.isEmpty()) {
                    // The items are saved on the executor only when some were found, so load does
                    // not wait for the save.
                    executorService.submit(new SaveItemsTask(this));
                }
            }
        }
        // Reached after a cursor hit or a successful fetch. Any exception above skips this
        // message.
        handler.sendEmptyMessage(1);
    }

    @Override
    public final String getContainerId() {
        return containerId;
    }

    /**
     * Must read in the same order writeExternal writes.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        cloudIds = (String[]) in.readObject();
        containerKind = in.readInt();
        itemKind = in.readInt();
        cloudId = in.readLong();
        containerId = (String) in.readObject();
        containerIdKind = in.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writes cloudIds, containerKind, itemKind, cloudId, containerId and containerIdKind. This
        // order differs from writeToParcel, so the two formats cannot be mixed.
        super.writeExternal(out);
        out.writeObject(cloudIds);
        out.writeInt(containerKind);
        out.writeInt(itemKind);
        out.writeLong(cloudId);
        out.writeObject(containerId);
        out.writeInt(containerIdKind);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // cloudIds must be non-null here. The length written first is what the Parcel constructor
        // uses to size its array.
        dest.writeInt(cloudIds.length);
        dest.writeStringArray(cloudIds);
        dest.writeInt(containerKind);
        dest.writeInt(itemKind);
        dest.writeString(containerId);
        dest.writeInt(containerIdKind);
        dest.writeLong(cloudId);
    }
}
