/*
 * Supplies playback queue items for catalog ids. They come from a cursor returned by
 * ItemCursorLoader or, when that cursor is empty, from a catalog web request. loadItems tries the
 * cursor first. Otherwise it resolves the storefront, builds a request path from containerType and
 * itemType, turns the response into items ordered by itemIds, and hands this provider to a
 * LoadedItemsTask. Reads prefer the cursor and run under a lock on this. The Builder fills the
 * request fields, which round-trip through Externalizable and Parcel in one fixed order.
 */
package com.apple.android.music.playback.queue;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.apple.android.music.playback.CatalogRequestBuilder;
import com.apple.android.music.playback.CatalogRequest;
import com.apple.android.music.playback.configuration.PlaybackStoreConfigurationImpl;
import com.apple.android.music.playback.CatalogResponse;
import com.apple.android.music.playback.CatalogItemEntry;
import com.apple.android.music.playback.ItemCursorLoader;
import com.apple.android.music.playback.MediaItemBuilder;
import com.apple.android.music.playback.ResponseBody;
import com.apple.android.music.playback.ResponseMetadata;
import com.apple.android.music.playback.MapResponseBody;
import com.apple.android.music.playback.PlaybackRequestConfig;
import com.apple.android.music.playback.ItemRequestParams;
import com.apple.android.music.playback.ContainerRequestParams;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.CatalogData;
import com.apple.android.music.playback.player.MediaPlayerContext;
import com.apple.android.music.playback.StoreFrontRequest;
import com.apple.android.music.playback.ItemInfo;
import com.apple.android.music.playback.StoreFrontResponse;
import com.apple.android.music.playback.StoreFrontParams;
import com.apple.android.music.playback.StoreItemType;

import kotlin.collections.MapsKt;
import kotlin.Pair;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatFlagsException;

public final class CatalogPlaybackQueueItemProvider extends BasePlaybackQueueItemProvider {

    private static final long serialVersionUID = 1L;
    /**
     * Set by loadItems only when the cursor has rows. While it is non-null, getItemCount uses it
     * alone, and getItemAtIndex uses it for indexes inside its range.
     */
    public volatile Cursor cursor;
    /**
     * Holds PlayerMediaItem objects from the catalog response. It is read when cursor is null, or
     * when an index falls outside the cursor.
     */
    public volatile List items;
    /**
     * The order of these ids decides the order of the loaded items. loadItems rejects a null or
     * empty array.
     */
    public String[] itemIds;
    /**
     * 0 means itemIds are single items typed by itemType. 1, 2 and 3 select the albums, playlists
     * and stations paths in loadItems.
     */
    public int containerType = 0;
    /**
     * Read only when containerType is 0: 1 requests songs, 2 music videos, and 0 throws.
     */
    public int itemType = 0;
    public volatile String containerId = null;
    /**
     * 2 makes populateRecord keep containerId as text. containers() sets this equal to
     * containerType.
     */
    public volatile int kind = 0;
    public static final Parcelable.Creator<CatalogPlaybackQueueItemProvider> CREATOR = new CatalogPlaybackQueueItemProviderCreator();

    public CatalogPlaybackQueueItemProvider() {
        // Required for Externalizable deserialization
    }

    @Override
    public final boolean isCatalogBacked() {
        return true;
    }

    @Override
    @WorkerThread
    public final void loadItems() throws IOException {
        // Empty or null ids are reported as an IOException whose cause is
        // IllegalArgumentException, before any query runs.
        if (this.itemIds == null || this.itemIds.length == 0) {
            throw new IOException(new IllegalArgumentException("Subscription item ids cannot be empty"));
        }
        // A cursor with rows skips the whole network branch, so only the handler message follows.
        // An empty cursor is closed and dropped so that reads fall back to items.
        this.cursor = new ItemCursorLoader(this.queueManager).query(this);
        if (this.cursor.getCount() == 0) {
            this.cursor.close();
            this.cursor = null;

            MediaPlayerContext mMediaPlayerContext = this.playerContext;
            // The configuration must be a PlaybackStoreConfigurationImpl, or this cast throws
            // ClassCastException. A storefront already held there avoids the separate storefront
            // request.
            String storeFront =
                    ((PlaybackStoreConfigurationImpl) mMediaPlayerContext.getPlaybackStoreConfiguration()).storeFront;
            if (storeFront == null) {
                StoreFrontParams storeFrontParams = new StoreFrontParams();
                StoreFrontRequest storeFrontRequest =
                        new StoreFrontRequest(mMediaPlayerContext, storeFrontParams);
                storeFrontRequest.execute();
                StoreFrontResponse storeFrontResponse = storeFrontRequest.getResponse();
                // A missing response becomes a plain IOException. A response without a storefront
                // becomes the exception that createLoadException builds from its errorInfo.
                if (storeFrontResponse == null) {
                    throw new IOException("User Store Front response is null");
                }
                if (storeFrontResponse.storeFront == null || storeFrontResponse.storeFront.isEmpty()) {
                    throw createLoadException(storeFrontResponse.errorInfo);
                }
                storeFront = storeFrontResponse.storeFront;
            }

            CatalogRequest req;
            String[] subscriptionItemIds = this.itemIds;

            ContainerRequestParams subscriptionParams;
            ItemRequestParams itemRequestParams = new ItemRequestParams(mMediaPlayerContext,
                    storeFront);
            itemRequestParams.itemIds = subscriptionItemIds;
            itemRequestParams.containerType = containerType;
            itemRequestParams.itemType = this.itemType;

            subscriptionParams =
                    new ContainerRequestParams(mMediaPlayerContext, itemRequestParams);
            // Joins ids with commas and no trailing separator: {"1","2","3"} gives "1,2,3", and a
            // single id gives just that id.
            StringBuilder ids = new StringBuilder();

            int i = 0;
            for (int len = subscriptionParams.itemIds.length; i < len; i++) {
                ids.append(subscriptionParams.itemIds[i]);
                if (i < subscriptionParams.itemIds.length - 1) {
                    ids.append(',');
                }
            }


            MediaPlayerContext mediaPlayerContext = subscriptionParams.playerContext;
            PlaybackRequestConfig playbackRequestConfig = subscriptionParams.requestConfig;
            CatalogRequestBuilder mRequestBuilder =
                    new CatalogRequestBuilder(mediaPlayerContext, playbackRequestConfig, false);
            // Every catalog path sends these three query parameters. The stations path sends only
            // ids.
            Map params =
                    MapsKt.mapOf(new Pair[]{new Pair("ids", ids.toString()),
                            new Pair("extend", "enhancedHlsWithMultipleDRMs"),
                            new Pair("hlsEncryption", "CBC")});
            int requestContainerType = subscriptionParams.containerType;
            // For example, containerType 0 with itemType 1 and storefront "us" yields
            // catalog/us/songs, and containerType 2 yields catalog/us/playlists. The
            // IllegalArgumentException and UnknownFormatFlagsException thrown here are unchecked,
            // so they leave loadItems as they are, not as IOException.
            if (requestContainerType == 0) {
                if (subscriptionParams.itemType == 0) {
                    throw new IllegalArgumentException("type not specified");
                } else if (subscriptionParams.itemType == 1) {
                    mRequestBuilder.uriBuilder.appendPath("catalog");
                    mRequestBuilder.uriBuilder.appendPath(subscriptionParams.storeFront);
                    mRequestBuilder.uriBuilder.appendPath("songs");
                    mRequestBuilder.appendQueryParameters(params);
                } else if (subscriptionParams.itemType == 2) {
                    mRequestBuilder.uriBuilder.appendPath("catalog");
                    mRequestBuilder.uriBuilder.appendPath(subscriptionParams.storeFront);
                    mRequestBuilder.uriBuilder.appendPath("music-videos");
                    mRequestBuilder.appendQueryParameters(params);
                } else {
                    throw new UnknownFormatFlagsException(
                            "The container type and item type is unknown");
                }

            } else if (requestContainerType == 1) {
                mRequestBuilder.uriBuilder.appendPath("catalog");
                mRequestBuilder.uriBuilder.appendPath(subscriptionParams.storeFront);
                mRequestBuilder.uriBuilder.appendPath("albums");
                mRequestBuilder.appendQueryParameters(params);
            } else if (requestContainerType == 2) {
                mRequestBuilder.uriBuilder.appendPath("catalog");
                mRequestBuilder.uriBuilder.appendPath(subscriptionParams.storeFront);
                mRequestBuilder.uriBuilder.appendPath("playlists");
                mRequestBuilder.appendQueryParameters(params);
            } else if (requestContainerType == 3) {
                mRequestBuilder.uriBuilder.appendPath("stations");
                mRequestBuilder.uriBuilder.appendPath(subscriptionParams.storeFront);
                mRequestBuilder.uriBuilder.appendQueryParameter("ids", ids.toString());
            } else {
                throw new UnknownFormatFlagsException(
                        "The container type and item type is unknown");

            }
            req = mRequestBuilder.build();

            req.execute();
            CatalogResponse response = req.response;
            CatalogData catalogData = null;
            ResponseBody body = response != null ? response.body : null;
            ResponseMetadata metadata = response != null ? response.metadata : null;
            // A MapResponseBody with non-empty data gives CatalogData with items. A body of
            // another type, or with empty data, leaves catalogData null. No body but metadata
            // gives CatalogData holding only error info. No response at all leaves it null. Null
            // then throws IOException, and error-only data throws the exception from
            // createLoadException.
            if (body != null) {
                MapResponseBody mapResponseBody =
                        body instanceof MapResponseBody ? (MapResponseBody) body : null;
                if (mapResponseBody != null) {
                    Map mapResponseBodyData = mapResponseBody.data;
                    if (mapResponseBodyData == null || mapResponseBodyData.isEmpty()) {
                        catalogData = null;
                    } else {
                        catalogData = new CatalogData(mapResponseBodyData, null);
                    }
                }
            } else if (metadata != null) {
                StoreItemType storeItemType = metadata.getItemType();
                String metaDataTitle = metadata.getTitle();
                String metaDataMessage = metadata.getMessage();
                ItemInfo errorInfo = new ItemInfo(storeItemType, metaDataTitle, metaDataMessage);
                catalogData = new CatalogData(null, errorInfo);
            }
            if (catalogData == null) {
                throw new IOException("Catalog Data Response is null");
            }
            if (catalogData.itemsById == null || catalogData.itemsById.isEmpty()) {
                throw createLoadException(catalogData.errorInfo);
            }
            Map itemIdMap = catalogData.itemsById;
            // With one id, that entry's list is used directly, and a missing entry leaves items as
            // it was. With several ids, entries are appended in itemIds order and missing ids are
            // skipped. So ids {a, b, c} with b absent give a's items followed by c's.
            if (this.itemIds.length == 1) {
                CatalogItemEntry catalogItemEntry =
                        (CatalogItemEntry) itemIdMap.get(this.itemIds[0]);
                if (catalogItemEntry != null) {
                    this.items = catalogItemEntry.items;
                }
            } else {
                List arrayList = new ArrayList(this.itemIds.length);
                int length = this.itemIds.length;
                for (int index = 0; index < length; index++) {
                    CatalogItemEntry catalogItemEntry2 =
                            (CatalogItemEntry) itemIdMap.get(this.itemIds[index]);
                    if (catalogItemEntry2 != null) {
                        arrayList.addAll(catalogItemEntry2.items);
                    }
                }
                this.items = arrayList;
            }
            // The task is submitted only for a non-empty list. The handler message below is sent
            // on every path that does not throw, including after a cursor hit.
            if (this.items != null && !this.items.isEmpty()) {
                this.executor.submit(new LoadedItemsTask(this));
            }
        }
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public final void populateRecord(MediaItemBuilder builder, int i) {
        super.populateRecord(builder, i);
        PlayerMediaItem mediaItem = getItemAtIndex(i);
        if (mediaItem != null) {
            String containerId = this.containerId;
            // Kind 2 keeps the container id as text, other kinds store it as a number
            if (this.kind != 2) {
                // For kinds other than 2, Long.valueOf throws NumberFormatException if the
                // container id is not numeric. A null id leaves storeContainerId untouched.
                if (containerId != null) {
                    builder.storeContainerId = Long.valueOf(containerId).longValue();
                }
            } else {
                builder.libraryContainerId = containerId;
            }
            // The subscription store id gets the same numeric parse. A null id leaves that builder
            // field unchanged.
            String subscriptionStoreId = mediaItem.getSubscriptionStoreId();
            if (subscriptionStoreId != null) {
                builder.subscriptionStoreId = Long.valueOf(subscriptionStoreId).longValue();
            }
            builder.recommendationId = this.recommendationId;
        }
    }

    @Override
    @WorkerThread
    public PlayerMediaItem getItemAtIndex(int i) {
        PlayerMediaItem result;
        // The lock matters because moveToPosition moves the shared cursor, which must stay put
        // between positioning and reading. An index outside the cursor falls through to the items
        // check. With 3 cursor rows and i = 5, the result comes from items if the list has more
        // than 5 entries, else null.
        synchronized (this) {
            if (this.cursor != null && i >= 0 && i < this.cursor.getCount()) {
                this.cursor.moveToPosition(i);
                result = com.apple.android.music.playback.model.CursorItemFactory.fromCursor(this.cursor);
            } else if (this.items == null || i < 0 || i >= this.items.size()) {
                result = null;
            } else {
                result = (PlayerMediaItem) this.items.get(i);
            }
        }
        return result;
    }

    @Override
    @WorkerThread
    public final int getItemCount() {
        // The cursor count wins when a cursor is set. Otherwise the list size is used, and 0 when
        // neither is loaded.
        int i = 0;
        synchronized (this) {
            if (this.cursor == null) {
                if (this.items != null) {
                    i = this.items.size();
                }
            } else {
                i = this.cursor.getCount();
            }
        }
        return i;
    }

    @Override
    public final int getKind() {
        return this.kind;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Must read in the order writeExternal writes.
        super.readExternal(objectInput);
        // Only these fields are restored. cursor and items are not, so a restored provider reports
        // no items until loadItems runs again.
        this.itemIds = (String[]) objectInput.readObject();
        this.containerType = objectInput.readInt();
        this.itemType = objectInput.readInt();
        this.containerId = (String) objectInput.readObject();
        this.kind = objectInput.readInt();
    }

    @Override
    public final String getContainerId() {
        return this.containerId;
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        // The order is superclass state, itemIds, containerType, itemType, containerId, kind.
        // readExternal and the Parcel pair follow the same order.
        super.writeExternal(objectOutput);
        objectOutput.writeObject(this.itemIds);
        objectOutput.writeInt(this.containerType);
        objectOutput.writeInt(this.itemType);
        objectOutput.writeObject(this.containerId);
        objectOutput.writeInt(this.kind);
    }

    @Override
    public final void release(boolean databaseOnly) {
        // The listener is cleared and the cursor closed in every case. This provider's rows in
        // provider_media_item are deleted only when databaseOnly is true and a queueManager is
        // set.
        this.listener = null;
        if (this.cursor != null) {
            this.cursor.close();
        }
        if (databaseOnly && this.queueManager != null) {
            try {
                this.queueManager.getDatabase().delete("provider_media_item", "provider_id = ?", new String[]{Integer.toString(this.providerId)});
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The length goes first because the Parcel constructor allocates the array from it before
        // readStringArray fills it. itemIds must be non-null here.
        dest.writeInt(this.itemIds.length);
        dest.writeStringArray(this.itemIds);
        dest.writeInt(this.containerType);
        dest.writeInt(this.itemType);
        dest.writeString(this.containerId);
        dest.writeInt(this.kind);
    }

    /**
     * containers() and the items() overloads overwrite the mode fields they touch. The last of
     * them called decides whether the ids are treated as containers or items.
     */
    public static final class Builder {
        public String[] itemIds;
        public String containerId;
        public String feature;
        public String playlistVersion;
        public String recommendationId;
        public int containerType = 0;
        public int itemType = 0;
        public int kind = 0;
        public int startItemIndex = -1;
        public int shuffleMode = 0;


        @NonNull
        public PlaybackQueueItemProvider build() {
            return new CatalogPlaybackQueueItemProvider(this);
        }

        /**
         * Sets both containerType and kind to i, resets itemType to 0, and takes the first id as
         * containerId. An empty id list therefore throws ArrayIndexOutOfBoundsException.
         */
        @NonNull
        public Builder containers(int i,
                                  @NonNull String... strArr) {
            this.itemType = 0;
            this.containerType = i;
            this.itemIds = strArr;
            this.containerId = strArr[0];
            this.kind = i;
            return this;
        }


        @NonNull
        public Builder featureName(@NonNull String str) {
            this.feature = str;
            return this;
        }

        /**
         * Switches to item mode by zeroing containerType. kind and containerId keep the values
         * from earlier calls.
         */
        @NonNull
        public Builder items(int i, @NonNull String... strArr) {
            this.containerType = 0;
            this.itemType = i;
            this.itemIds = strArr;
            return this;
        }

        @NonNull
        public Builder playlistVersionHash(@NonNull String str) {
            this.playlistVersion = str;
            return this;
        }

        @NonNull
        public Builder recommendationId(@NonNull String str) {
            this.recommendationId = str;
            return this;
        }

        @NonNull
        public Builder shuffleMode(int i) {
            this.shuffleMode = i;
            return this;
        }

        @NonNull
        public Builder startItemIndex(int startItemIndex) {
            this.startItemIndex = startItemIndex;
            return this;
        }

        /**
         * Sets every mode field at once, so no value from an earlier containers() call survives.
         */
        @NonNull
        public Builder items(int itemType, int kind, String containerId,
                             @NonNull String... itemIds) {
            this.containerType = 0;
            this.itemType = itemType;
            this.kind = kind;
            this.containerId = containerId;
            this.itemIds = itemIds;
            return this;
        }

    }


    /**
     * Copies each builder field. itemIds stays the same array object, so changing that array later
     * also changes this provider's ids.
     */
    public CatalogPlaybackQueueItemProvider(Builder builder) {
        this.itemIds = builder.itemIds;
        this.containerType = builder.containerType;
        this.itemType = builder.itemType;
        this.shuffleMode = builder.shuffleMode;
        this.startItemIndex = builder.startItemIndex;
        this.featureName = builder.feature;
        this.containerId = builder.containerId;
        this.kind = builder.kind;
        this.recommendationId = builder.recommendationId;
        this.playlistVersionHash = builder.playlistVersion;
    }

    /**
     * Reads the fields after the superclass state, in the order writeToParcel writes them.
     */
    public CatalogPlaybackQueueItemProvider(Parcel in) {
        super(in);
        this.itemIds = new String[in.readInt()];
        in.readStringArray(this.itemIds);
        this.containerType = in.readInt();
        this.itemType = in.readInt();
        this.containerId = in.readString();
        this.kind = in.readInt();
    }
}
