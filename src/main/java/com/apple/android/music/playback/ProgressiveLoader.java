/*
 * Loads a progressive stream on behalf of its owning period. It opens the counting data source at
 * the saved position, parses the owner's metadata headers from the response, picks an extractor,
 * and feeds it until the stream ends, fails, is canceled or seeks. A shared LoadingCondition
 * throttles loading. After each continueLoadingIntervalBytes the loader closes the condition and
 * posts the owner's continueLoadingRunnable, and reads then block until something reopens the
 * condition. cancelLoad only sets a volatile flag, which is checked between reads.
 */
package com.apple.android.music.playback;

import android.net.Uri;

import java.io.IOException;
import java.util.Objects;

public final class ProgressiveLoader implements LoadTask, MetadataIntervalListener {
  public final ProgressivePlaybackPeriod owner;
  public final Uri uri;
  public final CountingDataSource dataSource;
  public final ExtractorSelector extractorsFactory;
  public final SeekPositionHolder positionHolder;
  public final LoadingCondition loadCondition;
  public final ExtractorOutputSink allocator;
  public SampleTrack trackOutput;
  public DataRequestSpec dataSpec;
  public boolean firstLoad;
  /**
   * Volatile so that a cancel from another thread is seen by the loading loop.
   */
  public volatile boolean loadCanceled;
  /**
   * Holds -1 when the length is unknown. Otherwise it is the absolute end: resuming at 1000 with
   * 4000 bytes remaining gives 5000.
   */
  public long contentLength;
  public boolean seekPending;
  public long timeOffset;

  public ProgressiveLoader(
      final ProgressivePlaybackPeriod owner,
      final Uri uri,
      final StreamDataSource dataSource,
      final ExtractorSelector extractorsFactory,
      final ExtractorOutputSink allocator,
      final LoadingCondition loadCondition) {
    this.owner = owner;
    this.uri = uri;
    this.dataSource = new CountingDataSource(dataSource);
    this.extractorsFactory = extractorsFactory;
    this.allocator = allocator;
    this.loadCondition = loadCondition;
    this.positionHolder = new SeekPositionHolder();
    // The extractor is seeked to the start position only on the first open; later reopens rely on
    // the position holder.
    this.firstLoad = true;
    this.contentLength = -1L;
    this.dataSpec = this.buildDataSpec(0L);
  }

  @Override
  public final void cancelLoad() {
    this.loadCanceled = true;
  }

  @Override
  public final void load() throws IOException, InterruptedException {
    int result = 0;
    // Each pass reopens the source at positionHolder.position, which lets a seek restart the read
    // from its new offset.
    while (result == 0 && !this.loadCanceled) {
      DataInput input = null;
      try {
        long position = this.positionHolder.position;
        DataRequestSpec spec = this.dataSpec = this.buildDataSpec(position);
        long length = this.dataSource.open(spec);
        this.contentLength = length;
        if (length != -1L) {
          this.contentLength = length + position;
        }
        Objects.requireNonNull(this.dataSource.upstream.getUri());

        this.owner.metadataHeaders = StreamMetadataHeaders.parse(this.dataSource.upstream.getResponseHeaders());
        final CountingDataSource dataSource = this.dataSource;
        final StreamMetadataHeaders headers = this.owner.metadataHeaders;
        StreamDataSource source;
        int metadataInterval;
        if (headers != null && (metadataInterval = headers.metadataInterval) != -1) {
          // Streams with interleaved metadata are read through a filtering source and get their own track
          source = new MetadataIntervalDataSource(dataSource, metadataInterval, this);
          (this.trackOutput = this.owner.prepareTrackOutput(new TrackIdentifier(0, true)))
              .setFormat(ProgressivePlaybackPeriod.METADATA_TRACK_FORMAT);
        } else {
          source = dataSource;
        }
        input = new DataInput(source, position, this.contentLength);
        ContainerExtractor extractor = this.extractorsFactory.selectExtractor(input, this.allocator);

        if (this.owner.metadataHeaders != null && extractor instanceof StreamingAudioExtractor) {
          ((StreamingAudioExtractor) extractor).hasStreamMetadata = true;
        }
        if (this.firstLoad) {
          extractor.seek(position, this.timeOffset);
          this.firstLoad = false;
        }
        while (result == 0 && !this.loadCanceled) {
          final LoadingCondition loadCondition = this.loadCondition;
          synchronized (loadCondition) {
            // The loop guards against spurious wakeups. An interrupt surfaces as
            // InterruptedException, which load declares.
            while (!loadCondition.isOpen) {
              loadCondition.wait();
            }
          }
          result = extractor.read(input, this.positionHolder);
          final long inputPosition = input.position;
          // Pause after each interval of bytes and let the owner decide whether to continue
          if (inputPosition > this.owner.continueLoadingIntervalBytes + position) {
            this.loadCondition.close();
            this.owner.handler.post(this.owner.continueLoadingRunnable);
            position = inputPosition;
          }
        }
      } finally {
        // A seek request restarts loading from the position set by the extractor
        if (result == 1) {
          result = 0;
        } else if (input != null) {
          // Otherwise the position reached is saved, so that a later load resumes there.
          this.positionHolder.position = input.position;
        }
        // Runs on every exit, including exceptions, so the upstream connection is closed before
        // any retry.
        StreamUtil.closeQuietly(this.dataSource);
      }
    }
  }

  /**
   * Builds a fresh spec at the given position with an unbounded length of -1, the owner's cache
   * key, and the metadata request headers.
   */
  public final DataRequestSpec buildDataSpec(final long position) {
    return new DataRequestSpec(this.uri, 1, null, position, position, -1L, this.owner.cacheKey, 6, ProgressivePlaybackPeriod.METADATA_REQUEST_HEADERS);
  }
}
