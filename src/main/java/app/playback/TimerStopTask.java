/*
 * Deferred stop step that, by type, either passes its two longs to a tl target (a for 0, b for 1)
 * or, for any other type, stops a SessionTimer. The timer path works from the timer's state index.
 * It rejects released or unknown states, ignores some, and resets others to 1. For indices 1 and 2
 * it closes the recorded time range, then either finishes the stop at once or schedules a timeout.
 */
package app.playback;

import android.util.Range;

import app.encoder.SessionTimer;
import app.encoder.TimeoutTask;

import com.apple.android.music.playback.tl;

import app.core.TimeFormatter;
import app.core.SchedulerHolder;

import app.logging.Logger;

import java.util.concurrent.TimeUnit;

import app.common.StateHelper;

import app.states.ErrorLogger;

public final class TimerStopTask implements Runnable {
    public final int type;
    public final Object target;
    public final long stopTime;
    public final long fallbackTime;

    public TimerStopTask(Object o, long l, long l2, int n) {
        this.type = n;
        this.target = o;
        this.stopTime = l;
        this.fallbackTime = l2;
    }

    @Override
    public final void run() {
        // State the timer moves to when a stop begins.
        int n = 4;
        switch (this.type) {
            default: {
                final SessionTimer sessionTimer = (SessionTimer) this.target;
                final String tag = sessionTimer.tag;
                final int k = StateHelper.toIndex(sessionTimer.state);
                switch (k) {
                    default: {
                        throw new IllegalStateException("Unknown state: ".concat(ErrorLogger.describe(sessionTimer.state)));
                    }
                    case 6:
                    case 8: {
                        throw new IllegalStateException("Encoder is released");
                    }
                    case 0:
                    case 3:
                    // These indices leave the timer untouched.
                    case 7: {
                        break;
                    }
                    case 1:
                    case 2: {
                        // The raw state is captured before the change to 4, so the finish check
                        // below sees the earlier value.
                        final int state = sessionTimer.state;
                        sessionTimer.setState(n);
                        final Long lower = (Long) sessionTimer.range.getLower();
                        final long longValue = lower;
                        // Long.MAX_VALUE as the lower bound means no start was recorded.
                        if (longValue == Long.MAX_VALUE) {
                            throw new AssertionError((Object) "There should be a \"start\" before \"stop\"");
                        }
                        long stop = this.stopTime;
                        // -1 means no stop time was given. Example with start 1000 and fallback
                        // 1500: a stop time of 900 logs a warning and becomes 1500, -1 becomes
                        // 1500, and 1200 is kept.
                        if (stop != -1L) {
                            if (stop < longValue) {
                                Logger.warn(tag, "The expected stop time is less than the start time. Use current time as stop time.");
                                stop = this.fallbackTime;
                            }
                        } else {
                            stop = this.fallbackTime;
                        }
                        // This can still happen when the fallback itself precedes the start, e.g.
                        // fallback 800. The check also ensures Range.create never gets a lower
                        // bound above the upper one, which it would reject.
                        if (stop < longValue) {
                            throw new AssertionError((Object) "The start time should be before the stop time.");
                        }
                        sessionTimer.range = Range.create(lower, stop);
                        Logger.debug(tag, "Stop on ".concat(TimeFormatter.format(stop)));
                        // A raw state of 3 with a pending stop finishes now. Otherwise the stop is
                        // flagged, and a TimeoutTask runs on the shared scheduler after 1000 ms,
                        // with its future kept in stopFuture.
                        if (state == 3 && sessionTimer.pendingStop != null) {
                            sessionTimer.finishStop();
                        } else {
                            sessionTimer.stopRequested = true;
                            sessionTimer.stopFuture = SchedulerHolder.getScheduler().schedule((Runnable) new TimeoutTask(sessionTimer, 1), 1000L, TimeUnit.MILLISECONDS);
                        }
                        break;
                    }
                    case 4:
                    case 5: {
                        sessionTimer.setState(1);
                        break;
                    }
                }
                break;
            }
            case 1: {
                ((tl) this.target).b(this.stopTime, this.fallbackTime);
                break;
            }
            case 0: {
                ((tl) this.target).a(this.stopTime, this.fallbackTime);
            }
        }
    }
}
