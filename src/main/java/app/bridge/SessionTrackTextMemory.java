/*
 * Immutable value record of a track's text fields, duration, asset id and continuity key, with
 * equals, hashCode and toString covering all nine fields, so two memories match only when every
 * field matches.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class SessionTrackTextMemory {

  public final String baseTitle;

  public final String baseArtist;

  public final String baseAlbum;

  public final long durationMs;

  /**
   * May be null, unlike the title, artist, album, raw title and continuity key, which the
   * constructor rejects when they are null.
   */
  public final String assetId;

  public final String lastRawTitle;

  /**
   * Also nullable; hashCode counts a null here as 0.
   */
  public final String lastRawArtist;

  public final String continuityKey;

  public final boolean observedMidSongTitleShift;

  public SessionTrackTextMemory(String baseTitle, String baseArtist, String baseAlbum, long durationMs, String assetId, String lastRawTitle, String lastRawArtist, String continuityKey, boolean observedMidSongTitleShift) {
    // A null argument here throws before any field is assigned, so the hashCode calls below never
    // meet null in these five fields.
    Intrinsics.checkNotNullParameter(baseTitle, "baseTitle");
    Intrinsics.checkNotNullParameter(baseArtist, "baseArtist");
    Intrinsics.checkNotNullParameter(baseAlbum, "baseAlbum");
    Intrinsics.checkNotNullParameter(lastRawTitle, "lastRawTitle");
    Intrinsics.checkNotNullParameter(continuityKey, "continuityKey");
    this.baseTitle = baseTitle;
    this.baseArtist = baseArtist;
    this.baseAlbum = baseAlbum;
    this.durationMs = durationMs;
    this.assetId = assetId;
    this.lastRawTitle = lastRawTitle;
    this.lastRawArtist = lastRawArtist;
    this.continuityKey = continuityKey;
    this.observedMidSongTitleShift = observedMidSongTitleShift;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    // instanceof is false for null, so equals(null) returns false instead of throwing.
    if (!(other instanceof SessionTrackTextMemory)) return false;
    if (!Intrinsics.areEqual(baseTitle, ((SessionTrackTextMemory) other).baseTitle)) return false;
    if (!Intrinsics.areEqual(baseArtist, ((SessionTrackTextMemory) other).baseArtist)) return false;
    if (!Intrinsics.areEqual(baseAlbum, ((SessionTrackTextMemory) other).baseAlbum)) return false;
    // Durations are compared exactly, so two memories whose durations differ by 1 ms are unequal.
    if (this.durationMs != ((SessionTrackTextMemory) other).durationMs) return false;
    if (!Intrinsics.areEqual(assetId, ((SessionTrackTextMemory) other).assetId)) return false;
    if (!Intrinsics.areEqual(lastRawTitle, ((SessionTrackTextMemory) other).lastRawTitle)) return false;
    if (!Intrinsics.areEqual(lastRawArtist, ((SessionTrackTextMemory) other).lastRawArtist)) return false;
    if (!Intrinsics.areEqual(continuityKey, ((SessionTrackTextMemory) other).continuityKey)) return false;
    return this.observedMidSongTitleShift == ((SessionTrackTextMemory) other).observedMidSongTitleShift;
  }

  @Override
  public final int hashCode() {
    // Each step multiplies by 31 and adds the next field's hash, over the same fields equals
    // checks, so equal memories always hash alike.
    int result = baseTitle.hashCode();
    result = 31 * result + baseArtist.hashCode();
    result = 31 * result + baseAlbum.hashCode();
    // Long.hashCode folds the high 32 bits into the low ones; a duration of 180000 ms hashes to
    // 180000.
    result = 31 * result + Long.hashCode(this.durationMs);
    result = 31 * result + (assetId == null ? 0 : assetId.hashCode());
    result = 31 * result + lastRawTitle.hashCode();
    result = 31 * result + (lastRawArtist == null ? 0 : lastRawArtist.hashCode());
    result = 31 * result + continuityKey.hashCode();
    // Boolean.hashCode gives 1231 for true and 1237 for false, so memories that differ only in
    // observedMidSongTitleShift have hashes 6 apart.
    result = 31 * result + Boolean.hashCode(this.observedMidSongTitleShift);
    return result;
  }

  @Override
  public final String toString() {
    return new StringBuilder("SessionTrackTextMemory(baseTitle=").append(this.baseTitle).append(", baseArtist=").append(this.baseArtist).append(", baseAlbum=").append(this.baseAlbum).append(", durationMs=").append(this.durationMs).append(", assetId=").append(this.assetId).append(", lastRawTitle=").append(this.lastRawTitle).append(", lastRawArtist=").append(this.lastRawArtist).append(", continuityKey=").append(this.continuityKey).append(", observedMidSongTitleShift=").append(this.observedMidSongTitleShift).append(")").toString();
  }
}
