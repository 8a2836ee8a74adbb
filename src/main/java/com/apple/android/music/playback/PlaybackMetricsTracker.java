/*
 * Collects timing and asset facts for one playback session, plus a map of per-URI downloads, and
 * turns them into metric maps sent as message 22 (playback) or 23 (download) to the sink's
 * handler. The record and post methods capture a timestamp on the calling thread and pass task
 * objects to runOnHandler. That method runs the work inline on the playback looper, or else posts
 * it there. Setters that take a session id drop events whose id is not the current one.
 * sendPlaybackMetrics emits once every required timestamp is present, and then reset returns the
 * fields to their unset sentinels for the next session.
 */
package com.apple.android.music.playback;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import assettasks.AssetInfoTask;
import latencytasks.LatencyTask;
import app.playback.MediaTaskRunnable;
import app.playback.PlaybackCallbackTask;
import app.playback.PlayerCommandTask;
import app.playback.TimerStopTask;
import sessiontasks.MediaItemTask;

import com.apple.android.music.playback.model.PlayerMediaItem;

import java.util.HashMap;
import java.util.Objects;

public final class PlaybackMetricsTracker {
    /**
     * Keyed by the download URI string that addDownload stores. Entries leave the map on
     * completion, on removeDownload, or when a zero byte count is reported.
     */
    public final HashMap<String, DownloadMetrics> downloadStates;
    public String featureName;
    public final Handler playbackHandler;
    public long bytesDownloaded;
    public long assetRequestTime;
    public long assetRequestCompleteTime;
    public long bytesToPrepare;
    public PlayerMediaItem mediaItem;
    public final MetricsSink metrics;
    public long firstBufferTime;
    public long firstFrameTime;
    public String assetQuality;
    public String assetKey;
    public int playbackMode;
    public long playbackStartTime;
    public long prepareCompleteTime;
    /**
     * Holds -1 after reset, so an event for any real session is ignored until a session begins.
     */
    public long sessionId;
    public long startTime;
    public boolean isWaitingForLease;
    public int streamSourceType;
    public boolean active;

    /**
     * Posts to a new Handler on the given handler's looper. The sink is typed MetricsSink but is
     * cast back to HandlerMetricsSink when sending.
     */
    public PlaybackMetricsTracker(HandlerMetricsSink metrics, Handler playbackHandler) {
        this.metrics = metrics;
        this.playbackHandler = new Handler(playbackHandler.getLooper());
        this.downloadStates = new HashMap<>();

        this.reset();
    }

    /**
     * Live radio takes priority over the source type, and an unmatched type is reported as
     * Unknown. Any exception is swallowed, which leaves the map without the key.
     */
    public final void addAssetType(HashMap map) {
        PlayerMediaItem mediaItem = this.mediaItem;
        if (mediaItem == null) return;


        try {
            if (mediaItem.isLiveRadio()) {
                map.put("asset-type", "live-radio");
            } else {
                int type = this.mediaItem.getAssetSourceType();
                if (type == 1) {
                    map.put("asset-type", "purchased");
                } else if (type == 2) {
                    map.put("asset-type", "uploaded");
                } else if (type == 3) {
                    map.put("asset-type", "catalog");
                } else {
                    map.put("asset-type", "Unknown");
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Reads streamSourceType as set by setAssetInfo or setDownloadBytes. After a reset it holds
     * -1, which is reported as Unknown.
     */
    public final void addStreamSource(HashMap map) {
        PlayerMediaItem mediaItem = this.mediaItem;
        if (mediaItem == null) return;


        try {
            if (mediaItem.isLiveRadio()) {
                map.put("stream-source", "streaming");
            } else {
                switch (streamSourceType) {
                    case 1:
                        map.put("stream-source", "downloaded");
                        break;
                    case 2:
                        map.put("stream-source", "cached");
                        break;
                    case 3:
                        map.put("stream-source", "progressive-download");
                        break;
                    case 4:
                        map.put("stream-source", "streaming");
                        break;
                    case 5:
                        map.put("stream-source", "progressive-download-fast");
                        break;
                    case 6:
                        map.put("stream-source", "cache-fast");
                        break;
                    case 7:
                        map.put("stream-source", "hls-fast-path");
                        break;
                    case 8:
                        map.put("stream-source", "hls-subplayback-dispatch");
                        break;
                    default:
                        map.put("stream-source", "Unknown");
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * For example, assetType 5 with a media item of type 2 stores 4. Asset type 3 or 5 is kept
     * only for item types 1 and 5, or when no media item is set yet.
     */
    public final void setAssetInfo(long sessionId,
                                     String assetQuality,
                                     String assetUri,
                                     int assetType) {

        if (this.sessionId != sessionId) return;

        this.assetQuality = assetQuality;
        this.assetKey = assetUri;

        if ((assetType == 3 || assetType == 5) && mediaItem != null) {
            int type = mediaItem.getType();
            if (type != 1 && type != 5) {
                // Progressive download is only reported for item types 1 and 5; others count as streaming
                this.streamSourceType = 4;
                return;
            }
        }
        this.streamSourceType = assetType;
    }

    public final void postAssetInfo(long sessionId,
                               String assetQuality,
                               String assetUri,
                               int assetType) {

        runOnHandler(new AssetInfoTask(this, sessionId, assetQuality, assetUri, assetType));
    }

    public final void postMediaItem(long sessionId, PlayerMediaItem mediaItem, String featureName, long startTime) {

        runOnHandler(new MediaItemTask(this, sessionId, mediaItem, featureName, startTime));
    }

    /**
     * A call from the playback looper takes effect before returning. Calls from other threads are
     * queued behind earlier posts, so the fields are changed on one thread.
     */
    public final void runOnHandler(Runnable action) {
        if (playbackHandler.getLooper() == Looper.myLooper()) {
            action.run();
        } else {
            playbackHandler.post(action);
        }
    }

    /**
     * A repeated call with the same id keeps the gathered timings. The start time is only taken
     * while unset, so the first one wins. This method does not set active, so metrics wait for
     * start or beginSessionWithOffset.
     */
    public final void beginSession(long sessionId, PlayerMediaItem mediaItem, String featureName, long startTime) {
        if (this.sessionId != sessionId) {
            // A different session starts tracking afresh
            this.reset();
        }

        this.sessionId = sessionId;
        this.mediaItem = mediaItem;
        this.featureName = featureName;
        if (this.startTime == -9223372036854775807L) {
            this.startTime = startTime;
        }
    }

    /**
     * Resets even when the id is unchanged, and it marks the session active, which
     * sendPlaybackMetrics requires.
     */
    public final void beginSessionWithOffset(long sessionId, long startTimeOffset, int playbackMode) {
        // Reset for new session
        this.reset();
        this.sessionId = sessionId;
        this.startTime = startTimeOffset;
        this.playbackMode = playbackMode;
        this.active = true;
    }

    public final void checkAndSend(long sessionId) {
        sendPlaybackMetrics(sessionId);
    }

    public final void scheduleCheck(long sessionId) {
        runOnHandler(new PlayerCommandTask(this, sessionId, 0));
    }

    /**
     * Does nothing, and keeps the state for a later attempt, unless the session matches, is
     * active, and has a start time, media item, asset quality, playback start, prepare completion
     * and first buffer. Every duration is an offset from startTime.
     */
    public final void sendPlaybackMetrics(long sessionId) {
        if (this.sessionId == sessionId && active) {
            if (startTime != -9223372036854775807L && mediaItem != null &&
                    assetQuality != null && playbackStartTime != -9223372036854775807L &&
                    prepareCompleteTime != -9223372036854775807L &&
                    firstBufferTime != -9223372036854775807L) {
                MetricsSink metrics = this.metrics;
                HashMap<String, Object> info = new HashMap<>();

                try {
                    if (assetRequestTime != -9223372036854775807L) {
                        // A missing request time is reported as 0 rather than left out.
                        info.put("asset-request-ms", assetRequestTime - this.startTime);
                    } else {
                        info.put("asset-request-ms", 0);
                    }

                    if (assetRequestCompleteTime != -9223372036854775807L) {
                        info.put("asset-request-complete-ms", assetRequestCompleteTime - this.startTime);
                    } else {
                        info.put("asset-request-complete-ms", 0);
                    }

                    if (prepareCompleteTime != -9223372036854775807L) {
                        long prepareCompleteTime = this.prepareCompleteTime - this.startTime;
                        // Only this offset is clamped. With a start of 1000 and a prepare
                        // completion of 900 it reports 0, and with a completion of 1350 it reports
                        // 350.
                        info.put("prepare-completed-ms", prepareCompleteTime < 0 ? 0 : prepareCompleteTime);
                    }

                    if (playbackStartTime != -9223372036854775807L) {
                        // The start offset is non-zero only for playback mode 2.
                        if (playbackMode == 2) {
                            info.put("playback-start-offset-ms", playbackStartTime - this.startTime);
                        } else {
                            info.put("playback-start-offset-ms", 0);
                        }
                        info.put("playback-started-ms", playbackStartTime - this.startTime);
                    }

                    if (firstFrameTime != -9223372036854775807L) {
                        info.put("first-audio-frame-ms", firstFrameTime - this.startTime);
                    }

                    if (firstBufferTime != -9223372036854775807L) {
                        info.put("first-decoded-buffer-ms", firstBufferTime - this.startTime);
                    }

                    if (featureName != null && !featureName.isEmpty()) {
                        info.put("feature-name", featureName);
                    }
                    info.put("waitedForLease", isWaitingForLease);

                    if (streamSourceType == 3 ||
                            streamSourceType == 5) {
                        // Bytes are reported only for stream source 3 or 5, and an unset value of
                        // -1 becomes 0.
                        info.put("bytes-to-prepare-completed", bytesToPrepare != -1L ? bytesToPrepare : 0L);
                    } else {
                        info.put("bytes-to-prepare-completed", 0);
                    }

                    try {
                        if (playbackMode == 1) {
                            info.put("playback-trigger", "user-initiated");
                        } else if (playbackMode == 2) {
                            info.put("playback-trigger", "natural-transition");
                        } else if (playbackMode == 3) {
                            info.put("playback-trigger", "skip");
                        }
                    } catch (Exception e) {
                        e.toString();
                    }

                    addAssetType(info);

                    try {
                        if (assetQuality != null) {
                            info.put("asset-quality", assetQuality);
                        }
                    } catch (Exception e) {
                        e.toString();
                    }

                    addStreamSource(info);
                    info.toString();

                } catch (Exception e) {
                    e.toString();
                }

                Handler handler = (Handler) ((HandlerMetricsSink) metrics).handlerRef.get();
                // If the reference yields no handler, the map is dropped, but reset still runs
                // below.
                if (handler != null) {
                    handler.obtainMessage(22, info).sendToTarget();
                }

                // Reset clears active and sets sessionId to -1, so one session's metrics are sent
                // at most once.
                this.reset();
            }
        }
    }

    /**
     * The time is read here, before posting, so that delay on the handler queue is not counted.
     */
    public final void recordUriRequested(Uri uri) {
        Objects.toString(uri);
        if (uri != null && uri.toString() != null) {
            String uriString = uri.toString();
            long now = SystemClock.elapsedRealtime();
            runOnHandler(new MediaTaskRunnable(this, uriString, now, 3));
        }
    }

    /**
     * Uses the time given by the caller instead of reading the clock.
     */
    public final void recordAssetRequested(Uri uri, long startTime) {
        Objects.toString(uri);
        if (uri != null && uri.toString() != null) {
            String uriString = uri.toString();
            runOnHandler(new MediaTaskRunnable(this, uriString, startTime, 2));
        }
    }

    public final void recordAssetUriRequested(Uri uri) {
        Objects.toString(uri);
        if (uri != null && uri.toString() != null) {
            String uriString = uri.toString();
            long now = SystemClock.elapsedRealtime();
            runOnHandler(new MediaTaskRunnable(this, uriString, now, 1));
        }
    }

    public final void recordContentUri(Uri uri) {
        if (uri != null && uri.toString() != null) {
            String uriString = uri.toString();
            runOnHandler(new org.apache.tika.pipes.async.b_2(this, uriString, 13));
        }
    }

    public final void recordAssetRequest(Uri contentUri, long timestamp) {
        Objects.toString(contentUri);
        if (contentUri != null && contentUri.toString() != null) {
            String uriString = contentUri.toString();
            runOnHandler(new MediaTaskRunnable(this, timestamp, uriString));
        }
    }

    public final void setAssetRequestTime(long sessionId, long time) {
        if (this.sessionId != sessionId) return;

        this.assetRequestTime = time;
    }

    /**
     * A non-null lease clears the lease-wait flag that is sent as waitedForLease.
     */
    public final void setAssetRequestComplete(long sessionId, long time, PlaybackLease lease) {
        if (this.sessionId != sessionId) return;

        this.assetRequestCompleteTime = time;

        if (lease != null) {
            this.isWaitingForLease = false;
        }
    }

    /**
     * Matched by the asset URI stored in setAssetInfo rather than by session id.
     */
    public final void setBytesForAsset(String assetKey, long bytes) {
        if (this.assetKey != null &&
                this.assetKey.equals(assetKey)) {
            this.bytesDownloaded = bytes;
        }
    }

    public final void setPrepareCompleteTime(long sessionId, long time) {
        if (this.sessionId != sessionId) return;

        this.prepareCompleteTime = time;
        // Takes a snapshot of the bytes seen at prepare completion; later downloads do not change
        // the reported value.
        this.bytesToPrepare = this.bytesDownloaded;
    }

    /**
     * No session check: the value applies to whichever session is current.
     */
    public final void setPlaybackStartTime(long time) {
        this.playbackStartTime = time;
    }

    public final void setFirstFrameTime(long time) {
        this.firstFrameTime = time;
    }

    /**
     * Each first buffer triggers a send attempt for the current session.
     */
    public final void setFirstBufferTime(long time) {
        this.firstBufferTime = time;
        this.sendPlaybackMetrics(this.sessionId);
    }

    /**
     * Forces mode 2 (natural transition) and activates the session before trying to send.
     */
    public final void start(long sessionId) {
        this.sessionId = sessionId;
        this.playbackMode = 2;
        this.active = true;
        this.sendPlaybackMetrics(sessionId);
    }

    public final void recordPrepareStart(long sessionId) {
        long mctElapsedRealtime = SystemClock.elapsedRealtime();
        runOnHandler(new TimerStopTask(this, sessionId, mctElapsedRealtime, 0));
    }

    public final void recordFirstFrame(long sessionId) {
        runOnHandler(new PlayerCommandTask(this, sessionId, 1));
    }

    public final void recordDecodedBuffer(long sessionId) {
        long mctElapsedRealtime = SystemClock.elapsedRealtime();
        runOnHandler(new TimerStopTask(this, sessionId, mctElapsedRealtime, 1));
    }

    public final void recordPlaybackEnd() {
        long mctElapsedRealtime = SystemClock.elapsedRealtime();
        runOnHandler(new PlayerCommandTask(this, mctElapsedRealtime, 4));
    }

    public final void recordDownloadRequest(long sessionId, PlaybackLease lease) {
        long mctElapsedRealtime = SystemClock.elapsedRealtime();
        runOnHandler(new PlaybackCallbackTask(this, sessionId, mctElapsedRealtime, lease));
    }

    public final void recordRecovery() {
        long mctElapsedRealtime = SystemClock.elapsedRealtime();
        runOnHandler(new PlayerCommandTask(this, mctElapsedRealtime, 3));
    }

    public final void recordSeek() {
        long mctElapsedRealtime = SystemClock.elapsedRealtime();
        runOnHandler(new PlayerCommandTask(this, mctElapsedRealtime, 2));
    }

    public final void recordLatency(int eventType, long startTime, long endTime) {
        runOnHandler(new LatencyTask(this, startTime, endTime, eventType));
    }

    /**
     * The entry is built on the playback handler and replaces any earlier entry for the same URI.
     * queuedMct fills both the request and enqueue times, so enqueue-ms comes out as 0.
     */
    public final void addDownload(Uri downloadUri, int quality, String assetKey, long size,
                     long queuedMct, long prepareStartMct, long prepareEndMct) {
        Objects.toString(downloadUri);
        if (downloadUri != null && downloadUri.toString() != null) {
            String uriString = downloadUri.toString();
            runOnHandler(() -> {
                    DownloadMetrics state = new DownloadMetrics();
                    state.assetType = quality;
                    state.assetQuality = assetKey;
                    state.assetSize = size;
                    state.requestTime = queuedMct;
                    state.enqueueTime = queuedMct;
                    state.prepareStartTime = prepareStartMct;
                    state.prepareCompleteTime = prepareEndMct;
                    downloadStates.put(uriString, state);
                });
        }
    }

    /**
     * A key that is not in the map is ignored.
     */
    public final void setDownloadStartedTime(String assetKey, long startMct) {
        DownloadMetrics state = downloadStates.get(assetKey);
        if (state == null) return;

        state.downloadStartTime = startMct;
    }

    /**
     * Zero bytes turn stream source 5 into 6 and drop the download entry, so no download metric is
     * sent for it. A non-zero count fills the size only while it is unknown: addDownload with size
     * -1 followed by 5000 bytes gives 5000.
     */
    public final void setDownloadBytes(long totalBytes, String assetKey) {
        if (totalBytes == 0 && streamSourceType == 5) {
            streamSourceType = 6;
        }

        DownloadMetrics state = downloadStates.get(assetKey);

        if (state != null) {
            if (totalBytes == 0) {
                downloadStates.remove(assetKey);
           } else {
                if (state.assetSize <= 0) {
                    state.assetSize = totalBytes;
                }
            }
        }
    }

    /**
     * Durations are offsets from the entry's requestTime, and asset-size is left out while it is
     * -1. The entry is removed afterwards even when no handler was available.
     */
    public final void reportDownloadComplete(String uri, long completeMct) {
        DownloadMetrics state = downloadStates.get(uri);
        if (state == null) return;

        state.downloadCompleteTime = completeMct;
         MetricsSink metrics = this.metrics;
         HashMap<String, Object> info = new HashMap<>();

        try {
            info.put("download-trigger", "playback");

            int assetType = state.assetType;
            if (assetType == 1) {
                info.put("asset-type", "purchased");
            } else if (assetType == 2) {
                info.put("asset-type", "uploaded");
            } else if (assetType == 3) {
                info.put("asset-type", "catalog");
            }
            if (state.assetQuality != null) {
                info.put("asset-quality", state.assetQuality);
            }
            if (state.assetSize != -1L) {
                info.put("asset-size", state.assetSize);
            }

            info.put("enqueue-ms", state.enqueueTime - state.requestTime);
            info.put("prepare-started-ms", state.prepareStartTime - state.requestTime);
            info.put("prepare-completed-ms", state.prepareCompleteTime - state.requestTime);
            info.put("download-started-ms", state.downloadStartTime - state.requestTime);
            info.put("download-complete-ms", state.downloadCompleteTime - state.requestTime);
        } catch (Exception e) {
            e.toString();
        }

        Handler handler = (Handler) ((HandlerMetricsSink) metrics).handlerRef.get();
        if (handler != null) {
            handler.obtainMessage(23, info).sendToTarget();
        }

        downloadStates.remove(uri);
    }

    public final void removeDownload(String uri) {
        DownloadMetrics state = downloadStates.get(uri);
        if (state != null) {
            downloadStates.remove(uri);
        }
    }

    /**
     * Unset times use a sentinel value that every check compares against. downloadStates is left
     * intact, so downloads in flight survive a session change, and featureName keeps its value
     * until the next beginSession.
     */
    public final void reset() {
        this.sessionId = -1L;
        this.mediaItem = null;
        this.startTime = -9223372036854775807L;
        this.prepareCompleteTime = -9223372036854775807L;
        this.firstFrameTime = -9223372036854775807L;
        this.firstBufferTime = -9223372036854775807L;
        this.playbackStartTime = -9223372036854775807L;
        this.bytesDownloaded = -1L;
        this.bytesToPrepare = -1L;
        this.assetRequestTime = -9223372036854775807L;
        this.assetRequestCompleteTime = -9223372036854775807L;
        this.playbackMode = -1;
        this.streamSourceType = -1;
        this.assetQuality = null;
        this.assetKey = null;
        this.active = false;
        this.isWaitingForLease = false;
    }
}
