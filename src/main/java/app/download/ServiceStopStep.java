/*
 * Performs one teardown action on a media session, chosen by kind. Kinds 0 and 1 call O(null) on
 * the primary or secondary handle if it is present and then clear it. Kind 2 stops capture. Any
 * other kind unbinds and stops the recording service, but only while it is bound; clearing the
 * flag makes a repeated call do nothing.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.t_2;

import functions.Step;

import result.Done;

import service.RecordingService;

public final class ServiceStopStep implements Step {
	public final int kind;
	public final RecordPluginMediaSession session;
	
	public ServiceStopStep (RecordPluginMediaSession session , int i ) {
		this.kind = i ;
		this.session = session ;
	}
	
	@Override
	public final Object run () {
		Done bVar = Done.INSTANCE;
		RecordPluginMediaSession mediaSession = session;
		switch (this.kind )
		{
		case 0: {
			t_2 handle = mediaSession.primarySession;
			if (handle != null) {
				handle.O(null);
			}
			mediaSession.primarySession = null;
			return bVar;
		}
		case 1: {
			t_2 handle = mediaSession.secondarySession;
			if (handle != null) {
				handle.O(null);
			}
			mediaSession.secondarySession = null;
			return bVar;
		}
		case 2:
			mediaSession.stopCapture();
			return bVar;
		default: {
			Context context = mediaSession.context;
			if (mediaSession.serviceBound) {
				context.unbindService(mediaSession.serviceConnection);
				Intent intent = new Intent(context, RecordingService.class);
				context.stopService(intent);
				mediaSession.serviceBound = false;
				return bVar;
			}
			return bVar;
		}
		}
	}
}
