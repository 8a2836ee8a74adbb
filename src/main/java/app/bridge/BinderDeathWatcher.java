/*
 * Registered as a binder death recipient, it moves the death callback off the binder thread by
 * posting a b_2 task, built from the owner and the dead binder, onto the owner's handler.
 */
package app.bridge;

import android.os.IBinder;

public final class BinderDeathWatcher implements IBinder.DeathRecipient {
    public final BridgeHost owner;
    public final IBinder binder;

    public BinderDeathWatcher(BridgeHost owner, IBinder binder) {
        this.owner = owner;
        this.binder = binder;
    }

    @Override
    public void binderDied() {
        this.owner.handler.post(new org.apache.tika.pipes.async.b_2(this.owner, this.binder, 16));
    }
}
