/*
 * Abstract probe whose subclasses report whether something is available.
 */
package app.crypto;

public abstract class AvailabilityCheck {
	public abstract boolean isAvailable();
}
