// Stand-in for the music SDK's queue-record builder (the ids a provider fills in for a queue row).
package com.apple.android.music.playback;

public class MediaItemBuilder {
    public long storeContainerId;
    public long subscriptionStoreId;
    public long containerStoreId;
    public long containerPersistentId;
    public long storeId;
    public long cloudId;
    public String libraryContainerId;
    public String recommendationId;
    public String containerCloudId;
    public String albumCloudId;
    public String containerGlobalId;
    public String cloudLibraryUniversalId;
}
