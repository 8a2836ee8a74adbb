/*
 * Turns transfer callbacks into a running throughput estimate. onTransferStart opens a timing
 * window when the first of any concurrent network transfers begins. onBytesTransferred adds bytes
 * and asks updateEstimate whether the window is long or full enough to close as a sample. Each
 * sample's bits-per-second rate goes into a SlidingPercentile, whose result becomes the estimate
 * read through getBitrateEstimate. Before any sample exists, the estimate is a per-network-type
 * default. Transfers flagged as non-network are ignored, and the transfer callbacks and the getter
 * share the instance lock.
 */
package com.apple.android.music.playback;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Estimates bandwidth by listening to network data transfers.
 */
public final class DefaultBandwidthMeter implements BandwidthEstimator, TransferListener {

    public static DefaultBandwidthMeter sharedInstance;

    public static final BandwidthMeterDefaults sharedFactory = new BandwidthMeterDefaults();

    public static final Map bitrateEstimates = BandwidthMeterDefaults.createDefaultEstimates();

    public static final long[] maxBitrates = {5700000L, 3500000L, 2000000L, 1100000L, 470000L};
    public static final long[] minBitrates = {200000L, 148000L, 132000L, 115000L, 95000L};
    public static final long[] wifiBitrates = {2200000L, 1300000L, 970000L, 810000L, 490000L};
    public static final long[] cellularBitrates = {5300000L, 3200000L, 2000000L, 1400000L, 690000L};

    /**
     * Network transfers started and not yet ended; while this is above zero, a new transfer joins
     * the open window instead of restarting it.
     */
    public int activeRequests;
    /**
     * Start of the current sample window in elapsed-realtime milliseconds. It is set by the first
     * concurrent transfer and moved to the sample time whenever a sample is taken.
     */
    public long sessionStartTime;
    /**
     * Bytes counted since the last sample. Bytes from a window that ended below both thresholds
     * stay here and count toward the next window.
     */
    public long bytesTransferred;
    /**
     * This field and bytesInSample copy the current window's duration and byte count during
     * updateEstimate, and both are zeroed again once a sample is taken.
     */
    public long elapsedMs;
    public long bytesInSample;
    /**
     * Last bitrate passed to notifyBitrate, used to tell whether a report with no time and no
     * bytes still carries a change.
     */
    public long lastReportedBitrate;

    public final Context appContext;

    public final SparseArray bitrateByNetworkType;

    public final BandwidthListenerList eventListeners;
    public final SlidingPercentile slidingPercentile;
    public final Clock clock;
    public int networkType;
    public long bitrateEstimate;

    /**
     * The application context is kept rather than the one passed in. With a null context the
     * network type is 0 and no observer registration happens. The starting estimate is the default
     * for whichever type was found, and registration with NetworkTypeObserver only happens when
     * resetOnNetworkTypeChange is true.
     */
    public DefaultBandwidthMeter(Context context, SparseArray bitrateByNetworkType, int maxWeight, SystemClockSource clock, boolean resetOnNetworkTypeChange) {
        this.appContext = context != null ? context.getApplicationContext() : null;
        this.bitrateByNetworkType = bitrateByNetworkType;
        this.eventListeners = new BandwidthListenerList();
        this.slidingPercentile = new SlidingPercentile(maxWeight);
        this.clock = clock;
        int networkType;
        if (context == null) {
            networkType = 0;
        } else {
            networkType = Util.getNetworkType(context);
        }

        this.networkType = networkType;
        this.bitrateEstimate = this.getDefaultBitrate(networkType);
        if (context != null && resetOnNetworkTypeChange) {
            NetworkTypeObserver observer = NetworkTypeObserver.Companion.getInstance(context);
            Intrinsics.checkNotNull(observer);
            observer.register(this);
        }

    }

    @Override
    public final synchronized long getBitrateEstimate() {
        return this.bitrateEstimate;
    }

    @Override
    public final TransferListener getTransferListener() {
        return this;
    }

    /**
     * Tries the entry for networkType, then the entry for key 0, then 1,000,000. For example, a
     * map holding only key 0 gives key 0's value for every type, and an empty map gives 1,000,000.
     */
    public final long getDefaultBitrate(int networkType) {
        Long bitrate = (Long) this.bitrateByNetworkType.get(networkType);
        if (bitrate == null) {
            bitrate = (Long) this.bitrateByNetworkType.get(0);
        }

        if (bitrate == null) {
            bitrate = 1000000L;
        }

        return bitrate.longValue();
    }

    @Override
    public final synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        // With isNetwork false, the call touches neither the active count nor the window start.
        if (!isNetwork) {
            return;
        }
        // A session start is recorded whenever a network transfer begins with no other network
        // transfer active. Concurrent transfers share that window.
        if (this.activeRequests == 0) {
            ((SystemClockSource) this.clock).getClass();
            this.sessionStartTime = SystemClock.elapsedRealtime();
        }
        ++this.activeRequests;
    }

    /**
     * Reports unless the call has zero time, zero bytes and an unchanged bitrate. Calls from
     * updateEstimate always pass a positive elapsed time, so they always get past this check.
     */
    public final void notifyBitrate(int elapsedMs, long bytesTransferred, long bitrate) {
        if (elapsedMs != 0 || bytesTransferred != 0L || bitrate != this.lastReportedBitrate) {
            this.lastReportedBitrate = bitrate;
            Iterator iterator = this.eventListeners.listeners.iterator();
            if (iterator.hasNext()) {
                throw ListenerStubs.unsupported(iterator);
            }
        }

    }

    public static final void throwNotSupported(int elapsedMs, long bytesTransferred, long bitrate, BandwidthSampleListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        throw null;
    }

    @Override
    public final synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        if (!isNetwork) {
            return;
        }
        // Every chunk triggers an estimate check, so a sample can close in the middle of a
        // transfer as soon as a threshold is crossed.
        this.bytesTransferred += (long) bytesTransferred;
        this.updateEstimate("ADD");
    }

    @Override
    public final synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        if (!isNetwork) {
            return;
        }
        // The estimate is checked before the count drops, so this transfer's last bytes are
        // weighed while the window still belongs to it; below both thresholds, they carry over.
        this.updateEstimate("END");
        --this.activeRequests;
    }

    @Override
    public final void onTransferInitializing(DataSource source, DataSpec dataSpec) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
    }

    /**
     * Called only from the synchronized transfer callbacks in this class, so it runs under the
     * instance lock. A negative elapsed time is clamped to zero, which skips the sample.
     */
    public final void updateEstimate(String reason) {
        long now = ((SystemClockSource) this.clock).elapsedRealtime();
        long elapsed = now - this.sessionStartTime;
        if (elapsed <= 0L) {
            elapsed = 0L;
        }

        this.elapsedMs = elapsed;
        long bytes = this.bytesTransferred;
        this.bytesInSample = bytes;
        // A sample needs positive elapsed time and either 2000 ms or 524288 bytes. Example: 524288
        // bytes in 1000 ms gives 524288 × 8000 / 1000 = 4,194,304 bits per second, added with
        // weight (int) sqrt(524288) = 724. Larger samples therefore weigh more, but not in
        // proportion to their size.
        if (elapsed > 0L && (elapsed >= 2000L || bytes >= 524288L)) {
            float bitsPerSecond = bytes * 8000.0F / elapsed;
            this.slidingPercentile.addSample(bitsPerSecond, (int) Math.sqrt(bytes));
            // The estimate becomes whatever slidingPercentile.getPercentile returns after the new
            // sample is added, truncated to a long.
            this.bitrateEstimate = (long) this.slidingPercentile.getPercentile();
            String formattedBytes = NumberFormat.getIntegerInstance().format(this.bytesInSample);
            Intrinsics.checkNotNullExpressionValue(formattedBytes, "format(...)");
            StringsKt.padStart(formattedBytes, 9, ' ');
            String formattedElapsed = NumberFormat.getIntegerInstance().format(this.elapsedMs);
            Intrinsics.checkNotNullExpressionValue(formattedElapsed, "format(...)");
            StringsKt.padStart(formattedElapsed, 6, ' ');
            String formattedBits = NumberFormat.getIntegerInstance().format(Float.valueOf(bitsPerSecond));
            Intrinsics.checkNotNullExpressionValue(formattedBits, "format(...)");
            StringsKt.padStart(formattedBits, 10, ' ');
            String formattedBytesPerSecond = NumberFormat.getIntegerInstance().format(Float.valueOf(bitsPerSecond / 8));
            Intrinsics.checkNotNullExpressionValue(formattedBytesPerSecond, "format(...)");
            StringsKt.padStart(formattedBytesPerSecond, 10, ' ');
            StringsKt.padStart(String.valueOf((int) Math.sqrt(this.bytesTransferred)), 4, ' ');
            String formattedSample = NumberFormat.getIntegerInstance().format(Float.valueOf(bitsPerSecond));
            Intrinsics.checkNotNullExpressionValue(formattedSample, "format(...)");
            StringsKt.padStart(formattedSample, 10, ' ');
            String formattedEstimate = NumberFormat.getIntegerInstance().format(this.bitrateEstimate);
            Intrinsics.checkNotNullExpressionValue(formattedEstimate, "format(...)");
            StringsKt.padStart(formattedEstimate, 10, ' ');
            String formattedEstimateBytes = NumberFormat.getIntegerInstance().format(this.bitrateEstimate / 8);
            Intrinsics.checkNotNullExpressionValue(formattedEstimateBytes, "format(...)");
            StringsKt.padStart(formattedEstimateBytes, 10, ' ');
            this.notifyBitrate((int) elapsed, this.bytesTransferred, this.bitrateEstimate);
            // The window restarts at the sample time with zero bytes, so the next sample measures
            // only traffic after this one.
            this.sessionStartTime = now;
            this.bytesTransferred = 0L;
            this.elapsedMs = 0L;
            this.bytesInSample = 0L;
        }
    }

}
