/*
 * Runs when a recording session's dispose finishes. On success it removes the session under its
 * key only while that key still maps to this token, so a newer session under the same key stays,
 * and reports success. On failure it reports a record_dispose error with message and stack trace.
 * The outcome always goes on to the next continuation.
 */
package app.download;

import channel.ResultHandler;

import kotlin.ExceptionsKt;

import functions.Continuation;

import result.Done;
import result.Outcome;

public final class DisposeStep implements Continuation {
	public final Continuation next;
	public final RecorderRegistry registry;
	public final String key;
	public final RecordPluginMediaSession token;
	public final ResultHandler recorder;
	
	public DisposeStep (Continuation next, RecorderRegistry registry, String key, RecordPluginMediaSession token, ResultHandler recorder ) {
		this.next = next ;
		this.registry = registry ;
		this.key = key ;
		this.token = token ;
		this.recorder = recorder ;
	}
	
	@Override
	public final Object invoke (Object obj ) {
		Outcome outcome = (Outcome ) obj ;
		Object value = outcome.value ;
		Throwable exceptionOrNull = Outcome.exceptionOrNull (value );
		ResultHandler recorder = this.recorder;
		if (exceptionOrNull == null ) {
			registry.sessions.remove (key , token);
			if (recorder != null ) {
				recorder.success(null);
			}
		}
		else if (recorder != null ) {
			recorder.error("record_dispose" , exceptionOrNull.getMessage () , ExceptionsKt.stackTraceToString (exceptionOrNull));
		}
		if (next != null ) {
			
			next.invoke (outcome );
		}
		return Done.INSTANCE;
	}
}
