/*
 * Builds stream data sources for one piece of content and picks which HLS variant to play,
 * switching between offline files and network playback. The constructor stores the content
 * details, makes one random session UUID and one cookie manager per instance, and then derives an
 * OfflineAssetStore from the directory of the download URL. Whether that store is available then
 * steers createDataSource, getPlaybackPath and selectVariant. The order inside the constructor
 * matters: createStorage reads downloadUrl, so that field must be assigned first.
 */
package com.apple.android.music.playback;

import android.net.Uri;

import com.apple.android.music.playback.player.MediaPlayerContext;
import com.apple.android.music.util.AudioDeviceCapabilities;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class HlsMediaSource implements HlsDataSourceConfig {
  public final MediaPlayerContext playerContext;
  public final ContentSource contentSource;
  public final String contentId;
  public final String contentKey;
  public final Uri contentUri;
  public final Uri localUri;
  public final String streamLabel;
  /**
   * Holds the constructor's mediaPath argument; getPlaybackPath returns it only when the offline
   * store is not available.
   */
  public final String fallbackPath;
  public final String downloadUrl;
  /**
   * Made once per instance and passed to every network data source this object creates, so their
   * requests carry the same session id.
   */
  public final UUID sessionUuid;
  /**
   * A null store gives CookieManager its default in-memory store, and the policy accepts cookies
   * only from the server that was requested. The one manager is shared by all network sources
   * created here.
   */
  public final CookieManager cookieManager;
  public final String userAgent;
  public final OfflineAssetStore storage;

  public HlsMediaSource(
      final String userAgent,
      final MediaPlayerContext playerContext,
      final ContentSource contentSource,
      final String contentSourceId,
      final String contentId,
      final String contentKey,
      final Uri contentUri,
      final Uri localUri,
      final String streamLabel,
      final String mediaPath,
      final String downloadUrl,
      final boolean isDownloaded) {
    Intrinsics.checkNotNullParameter(userAgent, "userAgent");
    Intrinsics.checkNotNullParameter(playerContext, "playerContext");
    this.userAgent = userAgent;
    this.playerContext = playerContext;
    this.contentSource = contentSource;
    this.contentId = contentId;
    this.contentKey = contentKey;
    this.contentUri = contentUri;
    this.localUri = localUri;
    this.streamLabel = streamLabel;
    this.fallbackPath = mediaPath;
    this.downloadUrl = downloadUrl;
    final UUID randomUUID = UUID.randomUUID();
    Intrinsics.checkNotNullExpressionValue(randomUUID, "randomUUID(...)");
    this.sessionUuid = randomUUID;
    this.cookieManager =
        new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    // Must stay after the downloadUrl assignment, because createStorage parses that field.
    this.storage = createStorage();


  }

  /**
   * Type 10001 always yields an OfflineHlsDataSource. For any other type, an available store
   * yields a file source: type 4 reads the download file and also passes downloadUrl, while other
   * types read the playlist file with no URL. Without an available store, the result is a network
   * source that shares this instance's cookies and session UUID.
   */
  public final StreamDataSource createDataSource(final int hlsDataSourceType) {
    if (hlsDataSourceType == 10001) {
      Uri uri = this.contentUri;
      Uri uri2 = this.localUri;
      Objects.toString(uri);
      Objects.toString(uri2);

      // The key directory is the parent of the store's key path, or null when the store is
      // unavailable.
      String keyDirectory = storage.isAvailable() ? (new File(storage.getKeyPath())).getParent() : null;
      return new OfflineHlsDataSource(this.playerContext, this.contentId, this.contentKey, this.contentUri, this.localUri, this.streamLabel, keyDirectory);
    }
    Objects.toString(this.sessionUuid);
    // Offline assets are read from local files, everything else goes over the network
    return this.storage.isAvailable()?hlsDataSourceType == 4?
            new FileHlsDataSource(this.downloadUrl, Uri.fromFile(this.storage.getDownloadFile()).toString()):
            new FileHlsDataSource(null, Uri.fromFile(this.storage.getPlaylistFile()).toString()):
            new NetworkHlsDataSource(hlsDataSourceType, this.userAgent, this.playerContext, this.cookieManager, this.sessionUuid, this.contentSource);
  }


  public final OfflineAssetStore createStorage() {
    if (this.downloadUrl == null) {
         return new OfflineAssetStore();
      } else {
      Uri uri = Uri.parse(this.downloadUrl);
      if (uri != null) {
        String absPath = uri.getPath();
        if (absPath != null) {
          String value = new File(absPath).getParent();
          if (value == null) return new OfflineAssetStore();
          OfflineAssetStore store = OfflineAssetStores.load(new File(value));
          store.getKeyPath();
          store.getAssetDirectory();
          store.getPlaybackPath();
          return store;
        }
      }

      return new OfflineAssetStore();
    }
  }

  public final String getPlaybackPath() {
    return this.storage.isAvailable()?this.storage.getPlaybackPath():this.fallbackPath;
  }

  /**
   * Returns a list index: 0 when offline. Otherwise it returns the highest-bitrate ec-3 variant
   * when the Atmos and Dolby Digital Plus conditions hold, or else the result of the quality scan
   * below.
   */
  public final int selectVariant(final List variants) {
    Intrinsics.checkNotNullParameter(variants, "variants");
    if (this.storage.isAvailable()) {
      return 0;
    }
    int selected = 0;
    if ("ALWAYS_ON".equals(this.playerContext.getDolbyAtmosMode()) && AudioDeviceCapabilities.Companion.isDolbyDigitalPlusAvailable()) {
      // Prefer the highest-bitrate E-AC-3 variant when Dolby Digital Plus is available
      ArrayList<i5.c_2> candidates = new ArrayList<>();
      Iterator iterator = variants.iterator();
      int index = 0;
      while (iterator.hasNext()) {
        Object item = iterator.next();
        int next = index + 1;
        // An index goes negative only if the int counter wraps, and the Kotlin helper throws in
        // that case.
        if (index < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }
        HlsVariant variant = (HlsVariant) item;
        i5.c_2 candidate;
        if (Intrinsics.areEqual(variant.format.codecs, "ec-3")) {
          candidate = new i5.c_2(index, variant);
        } else {
          candidate = null;
        }
        if (candidate != null) {
          candidates.add(candidate);
        }
        index = next;
      }
      Iterator candidateIterator = candidates.iterator();
      Object best;
      if (!candidateIterator.hasNext()) {
        best = null;
      } else {
        best = candidateIterator.next();
        if (candidateIterator.hasNext()) {
          int bestBitrate = ((HlsVariant) ((i5.c_2) best).b).format.bitrate;
          do {
            Object candidate = candidateIterator.next();
            int bitrate = ((HlsVariant) ((i5.c_2) candidate).b).format.bitrate;
            // The strict comparison keeps the earlier variant when two bitrates tie.
            if (bestBitrate < bitrate) {
              best = candidate;
              bestBitrate = bitrate;
            }
          } while (candidateIterator.hasNext());
        }
      }
      i5.c_2 bestPair = (i5.c_2) best;
      int bestIndex;
      if (bestPair != null) {
        bestIndex = ((Number) bestPair.a).intValue();
      } else {
        bestIndex = -1;
      }
      // With no ec-3 variant, bestIndex is -1 and selection falls through to the quality scan.
      if (bestIndex >= 0) {
        return bestIndex;
      }
    }
    int quality = this.playerContext.getAudioQuality(true);
    Iterator iterator = variants.iterator();
    int index = 0;
    while (iterator.hasNext()) {
      Object item = iterator.next();
      int next = index + 1;
      if (index < 0) {
        CollectionsKt.throwIndexOverflow();
        throw null;
      }
      TrackFormat trackFormat = ((HlsVariant) item).format;
      // ALAC for lossless qualities (above 48 kHz only at quality 3), otherwise 256 kbps AAC at quality 1
      if (((quality != 2 && quality != 3) || !"alac".equals(trackFormat.codecs))
          ? "mp4a.40.2".equals(trackFormat.codecs) && trackFormat.bitrate >= 256000 && quality == 1
          : trackFormat.sampleRate <= 48000 || quality == 3) {
        selected = index;
      }
      index = next;
    }
    return selected;
  }
}
