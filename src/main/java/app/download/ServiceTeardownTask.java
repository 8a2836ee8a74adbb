/*
 * Step with four separate tasks chosen by kind. Kind 0 finishes a session stop: it forwards an
 * earlier failure to the session, or else clears the capture and runs the stop-capture, service,
 * primary and secondary teardown steps in that order, completing with the first error or Done.
 * Kind 1 reports whether the camera, from API 33, supports every requested stream use case. Kind 2
 * forgets a binder's owners and death recipient and refreshes owners; other kinds unregister a
 * contrast-change listener.
 */
package app.download;

import config.ConfigOption;
import config.StreamSpec;

import android.app.UiModeManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.IBinder;

import kotlin.ExceptionsKt;
import camera.pigeon.FailureFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.tasks.DeviceConfiguration;
import app.tasks.UseCaseConfig;

import camera.CharacteristicsCompat;

import app.platform2.ContrastChangeForwarder;
import app.platform2.DownloadCoordinator;

import kotlin.collections.CollectionsKt;

import functions.Step;

import result.Done;
import app.functional.Failure;
import result.Outcome;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceTeardownTask implements Step {
	public final int kind;
	public final Object first;
	public final Object second;
	
	public ServiceTeardownTask (Object obj , Object obj2 , int i ) {
		this.kind = i ;
		this.first = obj ;
		this.second = obj2 ;
	}
	
	@Override
	public final Object run () {
		Done unit = Done.INSTANCE;
		Object obj = this.first ;
		Object obj2 = this.second ;
		switch (this.kind )
		{
		case 0: {
			Outcome methodResult = (Outcome) obj;
			RecordPluginMediaSession recordPluginMediaSession = (RecordPluginMediaSession) obj2;
			Object b = methodResult.value;
			if (b instanceof Failure) {
				recordPluginMediaSession.complete(b);
			}
			else {
				recordPluginMediaSession.capture = null;
				// run every teardown step, keeping the first failure
				Exception exc = null;
				// Every step runs even when an earlier one throws, so the service is still unbound
				// and both handles are cleared if stopping capture fails. Later failures are
				// attached to the first as suppressed.
				for (Step step : (List<Step>) CollectionsKt.listOf(new Step[]{new ServiceStopStep(recordPluginMediaSession, 2),
						new ServiceStopStep(recordPluginMediaSession, 3), new ServiceStopStep(recordPluginMediaSession, 0),
						new ServiceStopStep(recordPluginMediaSession, 1)})) {
					try {
						step.run();
					} catch (Exception e) {
						if (exc == null) {
							exc = e;
							continue;
						}
						if (exc != e) {
							ExceptionsKt.addSuppressed(exc, e);
						}
					}
				}
				recordPluginMediaSession.complete(exc == null ? unit : FailureFactory.create(exc));
			}
			return unit ;
		}
		case 1: {
			DeviceConfiguration currentDeviceConfigurations = (DeviceConfiguration) obj;
			List list2 = (List) obj2;
			CharacteristicsCompat cameraCharacteristicsCompat = currentDeviceConfigurations.characteristics;
			ConfigOption option = UseCaseConfig.OPTION;
			Intrinsics.checkNotNullParameter(cameraCharacteristicsCompat, "characteristicsCompat");
			if (Build.VERSION.SDK_INT >= 33) {
				long[] useCases = (long[]) cameraCharacteristicsCompat.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
				// A null or empty list of available use cases counts as unsupported and yields
				// false.
				if (useCases != null && useCases.length != 0) {
					HashSet supported = new HashSet<>();
					for (long useCase : useCases) {
						supported.add(useCase);
					}
					// true only if every requested stream uses a supported use case
					Iterator it2 = list2.iterator();
					// Example: supported {1,3} with requested use cases 1 and 3 reaches the end
					// and returns true, while a request for 4 leaves the loop and returns false.
					// An empty request list returns true.
					do {
						if (!it2.hasNext()) {
							return true;
						}
					} while (supported.contains(((StreamSpec) it2.next()).useCase.value));
				}
			}
			return false;
		}
		case 2: {
			DownloadCoordinator downloadTaskQueue2 = (DownloadCoordinator) obj;
			IBinder binder = (IBinder) obj2;
			downloadTaskQueue2.ownersByBinder.remove(binder);
			IBinder.DeathRecipient recipient = (IBinder.DeathRecipient) downloadTaskQueue2.deathRecipients.remove(binder);
			// Throws only when a recipient was registered, unlinkToDeath reports failure, and the
			// binder is still alive; a dead binder needs no unlinking.
			if (recipient != null && !binder.unlinkToDeath(recipient, 0) && binder.isBinderAlive()) {
				throw new IllegalStateException("Download owner listener was lost");
			}
			downloadTaskQueue2.pruneOwners();
			downloadTaskQueue2.refreshOwners();
			return null;
		}
		default:
			((UiModeManager) obj).removeContrastChangeListener((ContrastChangeForwarder) obj2);
			return unit;
		}
	}
}
