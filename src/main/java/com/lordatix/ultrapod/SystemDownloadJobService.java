/*
 * Runs a download job that JobScheduler hands over. onStartJob posts an ongoing indeterminate
 * notification, promotes the job to the foreground, registers a JobTaskQueue in the shared
 * DownloadCoordinator under the job id and enqueues it. onStopJob looks that queue up by the same
 * id and asks the coordinator to stop it.
 */
package com.lordatix.ultrapod;

import compat.ForegroundNotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import app.platform2.JobTaskQueue;
import app.platform2.NotificationFactory;
import app.platform2.TaskQueue;
import app.platform2.DownloadCoordinator;

public final class SystemDownloadJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        final NotificationManager manager =
                getSystemService(NotificationManager.class);
        NotificationFactory.prepareChannel();
        manager.createNotificationChannel(NotificationFactory.createDownloadChannel());
        final Notification.Builder builder =
                NotificationFactory.createDownloadJobNotificationBuilder(this)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle("UltraPod")
                        .setOngoing(true)
                        .setProgress(0, 0, true);
        // A null launch intent only drops the tap action; the notification is still posted.
        final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            final int immutableFlag =
                    PendingIntent.FLAG_IMMUTABLE;
            builder
                    .setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ForegroundNotifier.start(this, params, params.getJobId(), builder.build());
        final DownloadCoordinator manager3 = DownloadCoordinator.Companion.getInstance(this);
        TaskQueue task = new JobTaskQueue(this, params);
        // put returns the previous mapping, so a non-null result means the id was already taken;
        // the new task has already replaced the old one in the map when the exception is thrown.
        if (manager3.queues.put(params.getJobId(), task) != null) {
            throw new IllegalStateException("System job already has an owner");
        }
        manager3.enqueue(task);
        // true tells JobScheduler the work goes on after this method returns.
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        final DownloadCoordinator manager = DownloadCoordinator.Companion.getInstance(this);
        final TaskQueue task = (TaskQueue) manager.queues.get(params.getJobId());
        // The identity check stops only the queue created for this exact JobParameters object.
        if (task != null &&
                task instanceof JobTaskQueue &&
                ((JobTaskQueue)task).jobParameters == params) {
            manager.stop(task, "Android stopped transfer: " + params.getStopReason());
        }
        // false asks JobScheduler not to reschedule the stopped job.
        return false;
    }
}
