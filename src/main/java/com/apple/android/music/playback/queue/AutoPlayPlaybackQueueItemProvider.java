/*
 * Autoplay queue item provider that is rebuilt from a Parcel and loads through the base class
 * after installing an AutoPlayItemFetcher. It reports 6 as both its container type and item type,
 * and it always reports itself as autoplay. It accepts insertion types 1 through 7 and rejects
 * every other code. Its provider id stays at Integer.MAX_VALUE whatever value is passed in.
 */
package com.apple.android.music.playback.queue;

import android.os.Parcel;

import com.apple.android.music.playback.AutoPlayItemFetcher;
import com.apple.android.music.playback.AutoPlayProviderCreator;
import com.apple.android.music.playback.QueueItemProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.NotImplementedError;

public final class AutoPlayPlaybackQueueItemProvider extends QueueItemProvider {
  public static final AutoPlayProviderCreator CREATOR = new AutoPlayProviderCreator();

  public AutoPlayPlaybackQueueItemProvider(Parcel parcel) {
      super(parcel);
  }

  @Override
  public final void fetchItems() {
      throw new NotImplementedError("An operation is not implemented: Not yet implemented");
  }

  @Override
  public final int getContainerType() {
    return 6;
  }

  @Override
  public final int getItemType() {
      return 6;
  }

  @Override
  public final boolean isInsertionTypeSupported(int i) {
    // Accepts the codes for replace (1) through create station (7) in PlaybackQueueInsertionType.
    // Codes 0 (none), 8, 9 and 10 return false.
    return 2 == i || i == 3 || i == 4 || i == 1 || 5 == i || 6 == i || 7 == i || 3 == i;
  }

  @Override
  public final void execute(List list) {
    // Throws NullPointerException if itemsRepository is null, so the base execute never runs
    // without it.
    Objects.requireNonNull(itemsRepository);
    super.execute(list);
  }

  @Override
  public final void setProviderId(int i) {
    // The argument is ignored, so this provider never takes a position-based id.
    providerId = Integer.MAX_VALUE;
  }

  @Override
  public final String toString() {

    // Produces text such as "AutoPlayPlaybackQueueItemProvider {id = <container id> 2147483647}".
    // The copied two-element array becomes the varargs for the format.
    return String.format("AutoPlayPlaybackQueueItemProvider {id = %s %d}", Arrays.copyOf(new Object[]{getContainerId(), Integer.valueOf(providerId)}, 2));
  }

  @Override
  public final boolean isAutoPlay() {
    return true;
  }

  @Override
  public final void load() {
      // The fetcher is assigned before super.load() so that it is already in place when the base
      // load runs.
      itemFetcher = new AutoPlayItemFetcher();
      super.load();
  }
}
