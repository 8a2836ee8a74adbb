/*
 * Looks up a registered key-management client for a key URI, or throws GeneralSecurityException if
 * none matches.
 */
package app.crypto;

import app.crypto2.AndroidKeyStoreHelper;

import kotlin.jvm.internal.Intrinsics;

import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KmsClientRegistry {

	/**
	 * Iterating a CopyOnWriteArrayList walks a snapshot, so adding clients during a lookup cannot
	 * cause ConcurrentModificationException.
	 */
	public static final CopyOnWriteArrayList clients = new CopyOnWriteArrayList();

	public static AndroidKeyStoreHelper findKmsClient(String keyUri) throws GeneralSecurityException {
		Iterator it = clients.iterator();
		while (it.hasNext()) {
			AndroidKeyStoreHelper androidKeyStoreHelper = (AndroidKeyStoreHelper) it.next();
			androidKeyStoreHelper.getClass();
			// Locale.US keeps lowercasing independent of the device locale. The match depends only
			// on the URI, so the first registered client wins, and an empty list always throws.
			String lowerCase = keyUri.toLowerCase(Locale.US);
			if (lowerCase.startsWith("android-keystore://")) {
				return androidKeyStoreHelper;
			}
		}
		throw new GeneralSecurityException(Intrinsics.stringPlus("No KMS client does support: ", keyUri));
	}
}
