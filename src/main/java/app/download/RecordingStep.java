/*
 * Continuation with two behaviours chosen by kind. Kind 0 collects results from several concurrent
 * cleanup jobs that share an AtomicInteger countdown and an AtomicReference holding the first
 * failure. The job that brings the count to zero drops the engine's registry from
 * RecordingHost.activeRegistries if none failed, or logs the failure otherwise. Any other kind
 * finishes a record call: on success it attaches the session's capture controller to the target
 * and answers null, and on failure it answers with a record error.
 */
package app.download;

import holders.RegistryRef;

import plugin.MethodResult;

import android.util.Log;

import kotlin.ExceptionsKt;
import camera.pigeon.FailureFactory;

import capture.CaptureController;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import functions.Continuation;

import media.RecordingTarget;

import recording.RecordingHost;

import result.Done;
import result.Outcome;

import kotlin.jvm.internal.Intrinsics;

public final class RecordingStep implements Continuation {
	public final int kind;
	public final Object first;
	public final Object second;
	public final Object third;
	
	public RecordingStep (Object obj , Object obj2 , Object obj3 , int i ) {
		this.kind = i ;
		this.first = obj ;
		this.second = obj2 ;
		this.third = obj3 ;
	}
	
	@Override
	public final Object invoke (Object obj ) {
		Done obj3 = Done.INSTANCE;
		Object obj4 = this.third ;
		Object obj5 = this.second ;
		Object obj6 = this.first ;
		switch (this.kind )
		{
		case 0: {
			AtomicInteger atomicInteger = (AtomicInteger ) obj6 ;
			AtomicReference atomicReference = (AtomicReference ) obj5 ;
			RegistryRef registryRef = (RegistryRef ) obj4 ;
			Throwable th1 = Outcome.exceptionOrNull (((Outcome ) obj ).value );
			// keep the first failure and attach later ones to it as suppressed
			record: {
				if (th1 != null ) {
					// The compare-and-set is retried only while the slot is still empty. Once
					// another thread has stored a failure, this one is attached to it as
					// suppressed, unless both are the same object.
					do {
						if (atomicReference.compareAndSet (null , th1 )) {
							break record;
						}
					}	while (atomicReference.get () == null ) ;
					Object current = atomicReference.get ();
					Intrinsics.checkNotNull (current );
					Throwable th2 = (Throwable ) current ;
					if (th2 != th1 ) {
						ExceptionsKt.addSuppressed (th2 , th1 );
					}
				}
			}
			// Only the caller whose decrement reaches zero finishes up. For example, with a count
			// of 3 the third result triggers the registry cleanup.
			if (atomicInteger.decrementAndGet () == 0 ) {
				Throwable th = (Throwable ) atomicReference.get ();
				Object outcome ;
				if (th == null ) {
					outcome = obj3 ;
				}
				else {
					outcome = FailureFactory.create (th );
				}
				RecorderRegistry registry = (RecorderRegistry ) registryRef.registry ;
				ConcurrentHashMap o = RecordingHost.activeRegistries ;
				Throwable failure = Outcome.exceptionOrNull (outcome );
				if (failure == null ) {
					o .remove (registry );
				}
				else {
					Log.e ("RecordPlugin" , "Engine detach recording cleanup failed" , failure );
				}
			}
			return obj3 ;
		}
		default: {
			RecordPluginMediaSession session = (RecordPluginMediaSession ) obj6 ;
			RecordingTarget target = (RecordingTarget ) obj5 ;
			MethodResult methodResult = (MethodResult ) obj4 ;
			Object value = ((Outcome ) obj ).value ;
			Throwable error = Outcome.exceptionOrNull (value );
			if (error == null) {
				CaptureController capture = session.capture;
				Intrinsics.checkNotNull(capture);
				capture.attach(target);
				methodResult.success(null);
			} else {
				methodResult.error("record", error.getMessage(), ExceptionsKt.stackTraceToString(error));
			}
			return obj3;
		}
		}
	}
}
