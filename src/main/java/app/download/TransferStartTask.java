/*
 * Step with three tasks chosen by kind; any throwable, checked ones included, propagates
 * unchanged. Kind 0 stops a recording: it unbinds and stops the recording service if bound, then
 * answers the Flutter result with the recorded string or a record error. Kind 1 applies a JSON
 * owner message, adding or removing the owner under the calling binder and watching that binder
 * for death. Other kinds start or resume a transfer under the task lock, by completing an
 * already-finished file, queueing it in process, starting a foreground service, or enqueuing a
 * scheduled job.
 */
package app.download;

import io.flutter.plugin.common.MethodChannel;

import engine.JobInfoCompat;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;

import kotlin.ExceptionsKt;
import camera.pigeon.FailureFactory;

import com.lordatix.ultrapod.SystemDownloadForegroundService;
import com.lordatix.ultrapod.SystemDownloadJobService;
import com.lordatix.ultrapod.SystemWifiDownloadForegroundService;

import app.platform2.BinderDeathListener;
import app.platform2.DownloadCoordinator;
import app.platform2.DownloadTask;
import app.platform2.NotificationFactory;
import app.platform2.TaskQueue;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONObject;

import functions.Step;

import result.Done;
import result.Outcome;

import service.RecordingService;

import kotlin.jvm.internal.Intrinsics;

public final class TransferStartTask implements Step {
	public final int kind;
	public final Object first;
	public final Object second;
	public final Object third;
	
	public TransferStartTask (Object obj , Object obj2 , Object obj3 , int i ) {
		this.kind = i ;
		this.first = obj ;
		this.second = obj2 ;
		this.third = obj3 ;
	}
	
	@Override
	public final Object run () {
		Object obj = this.first ;
		Object obj2 = this.second ;
		Object obj3 = this.third ;
		try {
		switch (kind )
		{
		case 0: {
			Outcome methodResult = (Outcome ) obj ;
			RecordPluginMediaSession recordPluginMediaSession = (RecordPluginMediaSession) obj2;
			MethodChannel.Result result = (MethodChannel.Result) obj3;
			Object value = methodResult.value;
			try {
				Context c = recordPluginMediaSession.context;
				if (recordPluginMediaSession.serviceBound) {
					c.unbindService(recordPluginMediaSession.serviceConnection);
					Intent intent = new Intent(c, RecordingService.class);
					c.stopService(intent);
					recordPluginMediaSession.serviceBound = false;
				}
			} catch (Exception e2) {
				// A failure already in the outcome takes precedence. An unbind or stop failure
				// becomes the outcome only when the earlier step succeeded; otherwise it is
				// suppressed under the earlier failure.
				Throwable previous = Outcome.exceptionOrNull(methodResult.value);
				if (previous == null) {
					value = FailureFactory.create(e2);
				} else if (previous != e2) {
					ExceptionsKt.addSuppressed(previous, e2);
				}
			}
			Throwable error = Outcome.exceptionOrNull (value );
			if (error == null ) {
				result.success((String) value );
			}
			else {
				result.error("record" , error.getMessage () , ExceptionsKt.stackTraceToString (error));
			}
			return Done.INSTANCE;
		}
		case 1: {
			JSONObject json = (JSONObject) obj;
			DownloadCoordinator downloadTaskQueue = (DownloadCoordinator) obj2;
			IBinder handler = (IBinder) obj3;
			String owner = json.getString("owner");
			if (json.getBoolean("active")) {
				LinkedHashMap owners = downloadTaskQueue.ownersByBinder;
				// The first active message from a binder links a death listener and creates an
				// empty owner set, so later messages from it only add names.
				if (!owners.containsKey (handler )) {
					BinderDeathListener listener = new BinderDeathListener(downloadTaskQueue, handler);
					handler.linkToDeath(listener, 0);
					downloadTaskQueue.deathRecipients.put (handler , listener );
					owners.put (handler , new LinkedHashSet<>() );
				}
				Object ownerSet = owners.get (handler );
				// A missing key throws, as a map getValue would; the put above ensures the key is
				// present for active messages.
				if (ownerSet == null && !owners.containsKey (handler ) ) {
					throw new NoSuchElementException ("Key " + handler + " is missing in the map." );
				}
				Set set = (Set) ownerSet;
				Intrinsics.checkNotNull (owner );
				set.add (owner );
			}
			else {
				// An inactive message from an unknown binder changes no set, but owners are still
				// refreshed.
				Set set = (Set) downloadTaskQueue.ownersByBinder.get (handler);
				if (set != null) {
					set.remove (owner);
				}
			}
			downloadTaskQueue.refreshOwners();
			return null;
		}
		default: {
			DownloadTask task = (DownloadTask ) obj ;
			String moduleState = (String ) obj2 ;
			DownloadCoordinator downloadTaskQueue = (DownloadCoordinator) obj3;
			synchronized(task.lock) {
				// Start requires state 0 and any other action, such as resume, requires state 48.
				// Otherwise the call throws, naming the action and the current state.
				if (task.getState() != (moduleState.equals("start") ? 0 : 48)) {
					String string2 = "Transfer cannot " + moduleState + " from " + task.getState();
					throw new IllegalStateException(string2.toString ());
				}
				// a resumed transfer whose file is already complete finishes at once
				if (moduleState.equals("resume") && task.worker == null
						&& task.json.getLong("processed") > 0L
						&& task.json.getLong("processed") == task.json.getLong("total")
						&& task.getFile().length() == task.json.getLong("total")) {
					task.pausePending = false;
					task.cancelPending = false;
					task.errorPending = false;
					task.setState(64);
					downloadTaskQueue.onTaskUpdated(task);
				} else {
					int id ;
					// Wi-Fi-only transfers use id 5591106 and all others 5591105. The same id
					// selects both the in-process queue and the scheduled job.
					if (task.json.getBoolean("wifiOnly")) {
						id = 5591106;
					} else {
						id = 5591105;
					}
					TaskQueue bucket = (TaskQueue ) downloadTaskQueue.queues.get (id );
					// When a queue exists for this id, the task is marked 16, queued there and
					// processed directly, with no service or job.
					if (bucket != null ) {
						task.setState(16);
						downloadTaskQueue.onTaskUpdated(task);
						bucket.pending.add(task);
						downloadTaskQueue.process(bucket);
					} else {
						int sdk = Build.VERSION.SDK_INT;
						// Below API 34 a foreground service is started. From 26 the start goes
						// as a foreground service; earlier versions use startService.
						if (sdk < 34) {
							Class serviceClass = task.json.getBoolean("wifiOnly") ? SystemWifiDownloadForegroundService.class
									: SystemDownloadForegroundService.class;
							Intent intent = new Intent (downloadTaskQueue.context , serviceClass );
							if (sdk >= 26) {
								downloadTaskQueue.context.startForegroundService(intent);
							}
							else {
								downloadTaskQueue.context.startService (intent );
							}
							task.setState(16);
							downloadTaskQueue.onTaskUpdated(task);
						} else {
							NetworkRequest.Builder addCapability = new NetworkRequest.Builder().addCapability(12);
							
							if (task.json.getBoolean("wifiOnly")) {
								addCapability.addTransportType(1);
							} else {
								addCapability.removeCapability(15);
							}
							
							// A pending job with the same id is reused as it stands, so the
							// network request built above is applied only to a new job.
							JobInfo pendingJob = downloadTaskQueue.jobScheduler.getPendingJob(id);
							JobInfo jobInfo = pendingJob == null
									? JobInfoCompat.configure(new JobInfo.Builder(id,
									new ComponentName(downloadTaskQueue.context, SystemDownloadJobService.class)))
									.setRequiredNetwork(addCapability.build()).build() : pendingJob;
							JobScheduler scheduler = downloadTaskQueue.jobScheduler;
							NotificationFactory.prepare();
							// The work item carries the transfer id in its transfer extra. Any
							// enqueue result other than 1 throws before the state changes to 16.
							int enqueue = scheduler.enqueue(jobInfo, NotificationFactory.createJobWorkItem(new Intent().putExtra("transfer", task.getId())));
							if (enqueue != 1) {
								throw new IllegalStateException("Android rejected user initiated transfer admission");
							}
							task.setState(16);
							downloadTaskQueue.onTaskUpdated(task);
						}
					}
				}
			}
			return null;
		}
		}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is rethrown unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
