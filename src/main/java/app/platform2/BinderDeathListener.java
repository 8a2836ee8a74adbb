/*
 * Reacts to the death of a remote binder by posting a DispatchTask of kind 5, with the coordinator
 * and dead binder, onto the coordinator's handler thread.
 */
package app.platform2;

import android.os.IBinder;

import app.tasks.DispatchTask;

public final class BinderDeathListener implements IBinder.DeathRecipient {
    public final DownloadCoordinator service;
    public final IBinder binder;

    public BinderDeathListener(DownloadCoordinator service, IBinder binder) {
        this.service = service;
        this.binder = binder;
    }

    @Override
    public final void binderDied() {
        DownloadCoordinator service = this.service;
        service.handler.post(new DispatchTask(service, binder, 5));
    }
}
