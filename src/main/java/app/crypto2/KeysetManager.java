package app.crypto2;

import E3.d0_2;
import E3.g0_2;

import android.content.Context;
import android.preference.PreferenceManager;

import java.security.GeneralSecurityException;

import k.T0_2;
import app.fonts.a_2;
import app.crypto.c_2;

/**
 * Holds the keyset store passed in with the options and hands out its keyset.
 */
public final class KeysetManager
{
	public static final Object LOCK = new Object();
	
	public final c_2 keysetStore;
	
	/**
	 * Reads the context, keyset name and preference file name from options; a null keyset name
	 * throws IllegalArgumentException, and a null file name selects the default shared
	 * preferences.
	 */
	public KeysetManager(T0_2 options)
	{
		final Context context = (Context) options.r;
		final String keysetName = (String) options.s;
		final String prefFileName = (String) options.t;
		if (keysetName == null)
			throw new IllegalArgumentException("keysetName cannot be null");
		final Context appContext = context.getApplicationContext();
		if (prefFileName == null)
			PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		else
			appContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
		keysetStore = (c_2) options.x;
	}
	
	/**
	 * Returns the keyset handle built from the store's current keyset.
	 *
	 * @return The managed Keyset.
	 * @throws GeneralSecurityException If the keyset cannot be loaded.
	 */
	public final synchronized a_2 getKeysetHandle() throws GeneralSecurityException
	{
		final c_2 localKeysetStore = keysetStore;
		// Locks the store as well as this manager, so other code synchronizing on the store cannot
		// run while the keyset is read.
		synchronized (localKeysetStore)
		{
			return a_2.f((g0_2) ((d0_2) localKeysetStore.b).b());
		}
	}
}
