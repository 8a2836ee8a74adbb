/*
 * Deferred call that unpacks its stored target, long value and argument when run, with type
 * choosing the call. Types 0 to 3 call a tl target with a String argument. Any other type treats
 * the target as a PlayerHolder and emits player analytics and listener events.
 */
package app.playback;

import app.media.common.SessionController;

import app.media.player.PlayerImpl;

import app.media.analytics.EventSnapshot;

import com.apple.android.music.playback.tl;

import app.media.events.EventRunnable;

import app.media.listeners.EventMarker;

import app.media.video.PlayerHolder;

public final class MediaTaskRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final long value;
    public final Object argument;

    /**
     * Shorthand for type 0, storing the fields as the type 0 branch expects.
     */
    public MediaTaskRunnable(tl listener, long amount, String key) {
        this.type = 0;
        this.target = listener;
        this.value = amount;
        this.argument = key;
    }

    public MediaTaskRunnable(Object target, Object argument, long value, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
        this.value = value;
    }

    @Override
    public final void run() {
        int type = this.type;
        long value = this.value;
        Object argument = this.argument;
        Object holder;
        switch (type) {
            // Types 0 and 1 call two a overloads that differ only in parameter order.
            case 0: {
                holder = this.target;
                ((tl) holder).a(value, ((String) argument));
                break;
            }
            case 1: {
                holder = this.target;
                ((tl) holder).a(((String) argument), value);
                break;
            }
            case 2: {
                holder = this.target;
                ((tl) holder).b(((String) argument), value);
                break;
            }
            case 3: {
                holder = this.target;
                ((tl) holder).c(((String) argument), value);
                break;
            }
            default: {
                String tag;
                PlayerImpl playerImpl = ((PlayerHolder) this.target).playerState.player;
                tag = SessionController.TAG;
                // A fresh snapshot goes with event 26 and an EventRunnable carrying the argument
                // and value.
                EventSnapshot snapshot = playerImpl.analytics.createEventSnapshot();
                playerImpl.analytics.sendEvent(snapshot, 26, new EventRunnable(snapshot, argument, value));
                // Identity comparison: the listener event fires only when the argument is the
                // player's current video output object, and 0x1A is the same number as the 26
                // above.
                if (playerImpl.videoOutput == argument) {
                    playerImpl.listeners.sendEvent(0x1A, new EventMarker(6));
                    break;
                }
                break;
            }
        }

    }
}
