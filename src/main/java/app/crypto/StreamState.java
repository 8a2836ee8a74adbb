/*
 * Holds an availability check, a ready flag and a chunk that starts as null.
 */
package app.crypto;

public final class StreamState {
	public final AvailabilityCheck thread;
	public boolean ready;
	public StreamChunk chunk = null;

	public StreamState(AvailabilityCheck availabilityCheck) {
		this.thread = availabilityCheck;
	}
}
